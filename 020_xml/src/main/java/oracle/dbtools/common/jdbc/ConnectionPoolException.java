/*
 * An unchecked exception for a pool that could not supply a connection. It carries a
 * ServiceUnavailableError that callers read through error() to tell kinds of failure apart.
 */
package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.errors.ServiceUnavailableError;

/**
 * A connection pool could not give a connection.
 */
public class ConnectionPoolException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final ServiceUnavailableError error;

	public ConnectionPoolException(ServiceUnavailableError error, String message, Throwable cause) {
		super(message, cause);
		this.error = error;
	}

	public ServiceUnavailableError error() {
		return error;
	}
}
