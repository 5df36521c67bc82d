/*
 * Wraps a connection as a key object; only code in this package can create one, and
 * DefaultConnectionIdentifier hands out one per connection.
 */
package oracle.dbtools.db;

import java.sql.Connection;

/**
 * Names one open connection, so what is learnt about it (its version) can be kept per connection.
 */
public class ConnectionIdentifier {
	private final Connection connection;

	ConnectionIdentifier(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}
}
