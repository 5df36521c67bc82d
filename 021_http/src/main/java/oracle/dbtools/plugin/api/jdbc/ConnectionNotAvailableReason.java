package oracle.dbtools.plugin.api.jdbc;

/**
 * Why a database connection could not be had.
 */
public enum ConnectionNotAvailableReason {
	/** the database or schema is unknown, or the user may not use it */
	NOT_AUTHORIZED_OR_NOT_FOUND,
	/** the database refused the connection */
	SERVER_REJECTED_CONNECTION,
	/** the database could not be reached */
	CLIENT_COULD_NOT_ESTABLISH_CONNECTION
}
