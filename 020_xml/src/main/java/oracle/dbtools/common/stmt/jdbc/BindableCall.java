/*
 * Prepares a callable statement from SQL with named binds. The constructor rewrites the binds to ?
 * and keeps their names in order. Callers set and register parameters by position through
 * statement(), then call execute. They read out values by name from the BindableCallResults that
 * execute returns. Closing this object closes the statement.
 */
package oracle.dbtools.common.stmt.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import oracle.dbtools.common.stmt.Statements;

/**
 * A call (a PL/SQL block) whose named binds have been turned into positional ones, for the caller
 * to set and register.
 */
public final class BindableCall implements AutoCloseable {
	private final CallableStatement call;
	private final List<String> binds;

	public BindableCall(Connection conn, String sql) throws SQLException {
		StringBuilder positional = new StringBuilder();
		this.binds = Statements.binds(sql, positional);
		// The driver is given the rewritten text with positional markers, never the named form.
		this.call = conn.prepareCall(positional.toString());
	}

	/**
	 * @return the bind names in order, in lower case; position i+1 is the i-th
	 */
	public List<String> binds() {
		return binds;
	}

	public CallableStatement statement() {
		return call;
	}

	public BindableCallResults execute() throws SQLException {
		call.execute();
		// The results share this call's statement, so they can be read only until close is called.
		return new BindableCallResults(call, binds);
	}

	@Override
	public void close() throws SQLException {
		call.close();
	}
}
