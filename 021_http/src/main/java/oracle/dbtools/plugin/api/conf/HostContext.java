/*
 * Exposes the host a request named, the path of the file that maps that host, and that file's last
 * change time in milliseconds.
 */
package oracle.dbtools.plugin.api.conf;

import java.nio.file.Path;

/**
 * The host name a request was made to and the configuration file that maps it to a database.
 */
public interface HostContext {
	String host();

	/**
	 * @return the file that maps the host, <code>null</code> when none does
	 */
	Path hostPath();

	/**
	 * @return when the mapping file was last changed, in milliseconds
	 */
	long lastModifiedTime();
}
