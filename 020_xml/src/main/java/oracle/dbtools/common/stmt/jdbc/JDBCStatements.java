/*
 * Keeps no state: each query call passes the connection and statement to a new BindableQuery, so
 * one injected instance can serve every caller.
 */
package oracle.dbtools.common.stmt.jdbc;

import jakarta.inject.Inject;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Runs statements over JDBC.
 */
@Provides
public class JDBCStatements {
	/**
	 * Takes no arguments so the injector can build it.
	 */
	@Inject
	public JDBCStatements() {
	}

	/**
	 * @return the statement prepared on the connection, its named binds turned into positional ones
	 */
	public BindableQuery query(Connection conn, Statement statement) throws SQLException {
		return new BindableQuery(conn, statement);
	}
}
