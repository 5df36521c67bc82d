/*
 * Converts between a connection and its "user@url" name with static helpers: getConnectionName
 * builds the name from JDBC metadata, and getConnectionInfo splits it back.
 */
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Names connections for messages: user@URL of the connection.
 */
public class ConnectionResolver {

	/** The user and url of a connection name ("user@url"); empty for null. */
	public static java.util.Properties getConnectionInfo(String name) {
		java.util.Properties p = new java.util.Properties();
		if (name != null) {
			int at = name.indexOf('@');
			// The split is at the first '@'. "u@h:1" gives user u and url h:1; without an '@' the
			// user is empty and the whole name is the url.
			p.setProperty("user", at < 0 ? "" : name.substring(0, at));
			p.setProperty("url", name.substring(at + 1));
		}
		return p;
	}

	/** "user@url" of the connection; null for no connection. */
	public static String getConnectionName(Connection conn) {
		if (conn == null) {
			return null;
		}
		try {
			DatabaseMetaData md = conn.getMetaData();
			return md.getUserName() + "@" + md.getURL();
		} catch (SQLException e) {
			// Metadata errors give null, the same as no connection.
			return null;
		}
	}
}
