/*
 * Signals that a pool has no free connection. It tags the failure with ALL_CONNECTIONS_IN_USE and
 * names the pool in the message.
 */
package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.errors.ServiceUnavailableError;

/**
 * Every connection of a pool is in use.
 */
public class AllConnectionsInUseException extends ConnectionPoolException {
	private static final long serialVersionUID = 1L;

	public AllConnectionsInUseException(String pool, Throwable cause) {
		super(ServiceUnavailableError.ALL_CONNECTIONS_IN_USE, "All connections of the pool " + pool + " are in use", cause);
	}
}
