/*
 * Contract for one connection subtype: it says which properties are secret, saved or file
 * locations, and turns a property set into JDBC properties, a URL, a driver class name and an open
 * Connection.
 */
package oracle.dbtools.connections.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Properties;

/**
 * Knows how to connect one subtype of database connection from its properties, and which of
 * them are secret, saved or file locations.
 */
public interface ConnectionCreator {
	boolean shouldEncrypt(String propName);

	boolean isPassword(String propName);

	/** True when the property names a file location (stored relative to the connections file). */
	boolean isPath(String propName);

	boolean shouldSave(String propName, DatabaseProvider provider);

	boolean shouldPromptForPassword(Properties props);

	Properties getJDBCProperties(Properties props) throws SQLException;

	Connection getConnection(Properties props) throws SQLException;

	String getConnectionURL(Properties props) throws SQLException;

	String getDriverClassName(Properties props) throws SQLException;

	Collection<String> listAllowedProperties();

	Collection<String> listRequiredProperties();

	/**
	 * Lists the parameters the driver accepts for the given connection properties, each wrapped as
	 * a JDBCParameterInfo.
	 */
	Collection<JDBCParameterInfo> listJDBCParameterInfos(Properties connProperties) throws SQLException;
}
