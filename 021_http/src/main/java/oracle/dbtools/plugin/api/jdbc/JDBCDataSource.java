/*
 * The database a request's host or path maps to. It checks database credentials, exposes the host
 * mapping and service name, and turns SQL exceptions into unchecked ones.
 */
package oracle.dbtools.plugin.api.jdbc;

import java.sql.SQLException;

import oracle.dbtools.plugin.api.conf.HostContext;

/**
 * The database a host or path is mapped to.
 */
public interface JDBCDataSource {
	/**
	 * @return whether the user name and password are those of a database user of this database
	 */
	boolean authenticate(String username, char[] password);

	/**
	 * @return the host mapping this data source was chosen by, <code>null</code> when none
	 */
	HostContext hostContext();

	/**
	 * @return the database service name
	 */
	String serviceID();

	/**
	 * @return the exception, unchecked, for code that cannot throw it
	 */
	static RuntimeException wrap(SQLException e) {
		// Keeps the SQL exception as the cause and reuses its message, so callers can write "throw
		// JDBCDataSource.wrap(e)" where checked exceptions are not allowed.
		return new IllegalStateException(e.getMessage(), e);
	}
}
