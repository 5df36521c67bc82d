package oracle.dbtools.conf.rest;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.common.zip.ZipBuilder;

/**
 * Reads and writes one kind of configuration as entries of a zip archive.
 */
public interface ConfigurationSerializer {
	/**
	 * Adds the configuration this serializer handles to the archive.
	 */
	void retrieveConfiguration(ZipBuilder zip) throws IOException;

	/**
	 * Starts storing a new configuration.
	 */
	Updater startUpdate() throws IOException;

	/**
	 * Stores the entries of an archive.
	 */
	interface Updater {
		/**
		 * @return whether the entry is one this updater handles and has stored
		 */
		boolean storeConfigurationResource(String name, InputStream content) throws IOException;

		/**
		 * Ends the update.
		 */
		void finish() throws IOException;
	}
}
