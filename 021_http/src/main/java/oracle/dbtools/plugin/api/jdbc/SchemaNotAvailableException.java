/*
 * A checked SQL exception raised when a schema cannot be connected to. It keeps the reason, so
 * callers can branch on it without parsing the message.
 */
package oracle.dbtools.plugin.api.jdbc;

import java.sql.SQLException;

/**
 * No connection to a database schema can be had.
 */
public class SchemaNotAvailableException extends SQLException {
	private static final long serialVersionUID = 1L;

	private final ConnectionNotAvailableReason reason;

	public SchemaNotAvailableException(String schema, ConnectionNotAvailableReason reason, Throwable cause) {
		// For schema "HR" and reason NOT_AUTHORIZED_OR_NOT_FOUND, the message is "The schema HR is
		// not available: NOT_AUTHORIZED_OR_NOT_FOUND".
		super("The schema " + schema + " is not available: " + reason, cause);
		this.reason = reason;
	}

	public ConnectionNotAvailableReason reason() {
		return reason;
	}
}
