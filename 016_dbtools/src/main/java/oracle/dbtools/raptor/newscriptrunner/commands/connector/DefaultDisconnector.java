/*
 * Ends a session by closing the JDBC connection it was given; with a null connection disconnect
 * does nothing.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.Disconnector;

/**
 * Disconnects by closing the connection (rolling back what is not committed is the driver's job).
 */
public class DefaultDisconnector implements Disconnector {
	private final Connection connection;

	public DefaultDisconnector(Connection connection) {
		this.connection = connection;
	}

	@Override
	public void disconnect() {
		if (connection != null) {
			// A SQLException from close is dropped here, so disconnect never throws it.
			try {
				connection.close();
			} catch (SQLException e) {
				// already closed
			}
		}
	}
}
