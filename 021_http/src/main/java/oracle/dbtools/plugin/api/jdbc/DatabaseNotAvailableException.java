/*
 * A checked SQL exception raised when no connection to a host's database can be had. It carries
 * the reason so callers can tell refusal, unreachability and missing authorization apart.
 */
package oracle.dbtools.plugin.api.jdbc;

import java.sql.SQLException;

/**
 * No connection to the database of a host can be had.
 */
public class DatabaseNotAvailableException extends SQLException {
	private static final long serialVersionUID = 1L;

	private final ConnectionNotAvailableReason reason;

	public DatabaseNotAvailableException(String host, ConnectionNotAvailableReason reason, Throwable cause) {
		// The message names the host and the reason's constant name, for example "The database of
		// h1 is not available: SERVER_REJECTED_CONNECTION".
		super("The database of " + host + " is not available: " + reason, cause);
		this.reason = reason;
	}

	public ConnectionNotAvailableReason reason() {
		return reason;
	}
}
