/*
 * Chooses the provider subclass by unwrapping the connection.
 */
package oracle.dbtools.raptor.nls;

import java.sql.Connection;

import oracle.jdbc.OracleConnection;

/**
 * Picks the NLS provider for a connection.
 */
public final class NLSProvider {

	private NLSProvider() {
	}

	public static DefaultNLSProvider getProvider(Connection conn) {
		try {
			// A null connection, or an SQLException from isWrapperFor, falls through to the
			// default provider.
			if (conn != null && conn.isWrapperFor(OracleConnection.class)) {
				return new OracleNLSProvider(conn);
			}
		} catch (java.sql.SQLException e) {
			// not an Oracle connection
		}
		return new DefaultNLSProvider(conn);
	}
}
