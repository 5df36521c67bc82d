/*
 * How a database pool's configuration is found. It gives the pool's name, an identifier for
 * messages, its settings and whether its configuration exists. Locators found through a host can
 * also report that mapping.
 */
package oracle.dbtools.jdbc.pools;

import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.HostContext;

/**
 * Finds the configuration of a database pool.
 */
public interface JDBCPoolLocator {
	/**
	 * @return the pool's name
	 */
	String name();

	/**
	 * @return what identifies the pool in messages
	 */
	String id();

	/**
	 * @return the pool's settings, with its secrets
	 */
	Configuration conf();

	/**
	 * @return whether the pool's configuration exists
	 */
	boolean isPoolFolder();

	/**
	 * @return the host mapping the pool was found by, <code>null</code> when none
	 */
	default HostContext hostContext() {
		// By default no host mapping is reported, so only locators chosen by host need to override
		// this.
		return null;
	}
}
