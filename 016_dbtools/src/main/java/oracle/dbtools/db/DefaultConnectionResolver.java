/*
 * Keeps a thread-safe registry of named connections, and classifies a connection by whether JDBC
 * unwrapping finds the driver's connection type behind it.
 */
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.jdbc.OracleConnection;

/**
 * Resolves connection names to connections registered under them, and tells a connection's kind.
 */
public class DefaultConnectionResolver extends ConnectionResolver {
	private final Map<String, Connection> named = new ConcurrentHashMap<String, Connection>();

	/** Registers a connection under a name. */
	public void putConnection(String name, Connection conn) {
		named.put(name, conn);
	}

	/** "Oracle" for connections of the Oracle driver, else "Generic". */
	public String getConnectionTypeImpl(Connection conn) {
		try {
			// isWrapperFor asks whether the connection is, or wraps, the driver's connection
			// interface; a null connection or an error counts as Generic.
			return conn != null && conn.isWrapperFor(OracleConnection.class) ? "Oracle" : "Generic";
		} catch (SQLException e) {
			return "Generic";
		}
	}

	/** The connection registered under name, or null. */
	public Connection getConnectionImpl(String name, boolean force) throws Exception {
		// Lookup is an exact, case-sensitive match on the registered name; ConcurrentHashMap
		// throws for a null name.
		return named.get(name);
	}

	/** s without one pair of surrounding c characters. */
	protected static String strip(String s, char c) {
		// strip("\"EMP\"", '"') gives EMP; a single character or unmatched ends leave s unchanged.
		return s.length() > 1 && s.charAt(0) == c && s.charAt(s.length() - 1) == c ? s.substring(1, s.length() - 1) : s;
	}
}
