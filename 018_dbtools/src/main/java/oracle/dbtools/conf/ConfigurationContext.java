/*
 * Holds the configuration folder path injected under the name conf-folder and returns it unchanged
 * from folder().
 */
package oracle.dbtools.conf;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.nio.file.Path;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Where the configuration is.
 */
@Provides
public class ConfigurationContext {
	private final Path folder;

	@Inject
	public ConfigurationContext(@Named("conf-folder") Path folder) {
		this.folder = folder;
	}

	/**
	 * @return the configuration folder
	 */
	public Path folder() {
		return folder;
	}
}
