package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Names connections for messages: user@URL of the connection.
 */
public class ConnectionResolver {

	/** "user@url" of the connection; null for no connection. */
	public static String getConnectionName(Connection conn) {
		if (conn == null) {
			return null;
		}
		try {
			DatabaseMetaData md = conn.getMetaData();
			return md.getUserName() + "@" + md.getURL();
		} catch (SQLException e) {
			return null;
		}
	}
}
