/*
 * Keeps a weak map from connection to identifier, so repeated calls for the same connection return
 * the same object and entries go once the connection is garbage collected.
 */
package oracle.dbtools.db;

import java.sql.Connection;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands out one ConnectionIdentifier per connection.
 */
public final class DefaultConnectionIdentifier {
	private static final Map<Connection, ConnectionIdentifier> IDS = new WeakHashMap<Connection, ConnectionIdentifier>();

	private DefaultConnectionIdentifier() {
	}

	public static synchronized ConnectionIdentifier createIdentifier(Connection conn) {
		// Synchronized because WeakHashMap is not thread-safe; a null connection gives null.
		return conn == null ? null : IDS.computeIfAbsent(conn, ConnectionIdentifier::new);
	}
}
