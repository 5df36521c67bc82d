/*
 * Classifies pool failures with two flags. One says whether the target is missing and is set only
 * for DOES_NOT_EXIST. The other says whether configuration may be outdated and is set only for
 * INVALID_CREDENTIALS.
 */
package oracle.dbtools.common.errors;

/**
 * Why a connection pool could not give a connection.
 */
public enum ServiceUnavailableError {
	/** the database, user or schema does not exist */
	DOES_NOT_EXIST(true, false),
	/** the pool user may not connect as the schema */
	PROXY_FORBIDDEN(false, false),
	/** the schema may not be connected to through the pool */
	PROXY_NOT_AUTHORIZED(false, false),
	/** the database refused the credentials, which may have changed since they were read */
	INVALID_CREDENTIALS(false, true),
	/** every connection of the pool is in use */
	ALL_CONNECTIONS_IN_USE(false, false),
	/** the database could not be reached */
	UNREACHABLE(false, false);

	/**
	 * Each constant fixes both flags in its declaration, and no constant sets both.
	 */
	private final boolean doesNotExist;
	private final boolean staleMetadata;

	/**
	 * The arguments come in the order doesNotExist, staleMetadata, as in DOES_NOT_EXIST(true,
	 * false).
	 */
	ServiceUnavailableError(boolean doesNotExist, boolean staleMetadata) {
		this.doesNotExist = doesNotExist;
		this.staleMetadata = staleMetadata;
	}

	public boolean isDoesNotExist() {
		return doesNotExist;
	}

	/**
	 * @return whether the failure may come from configuration that changed since it was read
	 */
	public boolean mayHaveStaleMetadata() {
		return staleMetadata;
	}
}
