/*
 * Prepares a query whose named binds are rewritten to positions. Each position is bound from a
 * value map by name, then the query is run. A name that appears twice is set at each of its
 * positions.
 */
package oracle.dbtools.common.stmt.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;

/**
 * A query whose named binds are set from a map of values; a bind without value is bound to null.
 */
public final class BindableQuery implements AutoCloseable {
	private final PreparedStatement stmt;
	private final List<String> binds;

	BindableQuery(Connection conn, Statement statement) throws SQLException {
		StringBuilder positional = new StringBuilder();
		this.binds = Statements.binds(statement.sql(), positional);
		// Only the rewritten positional text is prepared; binds keeps the names in the order of
		// their ? markers.
		this.stmt = conn.prepareStatement(positional.toString());
	}

	/**
	 * @param values by parameter name (not case sensitive)
	 */
	public BindableQuery bind(Map<String, Object> values) throws SQLException {
		for (int i = 0; i < binds.size(); i++) {
			Object value = null;
			// Keys are compared lower-cased. If two keys differ only in case, the one iterated
			// last wins.
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				if (entry.getKey().toLowerCase(Locale.ROOT).equals(binds.get(i))) {
					value = entry.getValue();
				}
			}
			// A bind with no matching key is set to null. Binds [id, name] with {ID: 7} set 7 and
			// null.
			stmt.setObject(i + 1, value);
		}
		return this;
	}

	public ResultSet executeQuery() throws SQLException {
		return stmt.executeQuery();
	}

	@Override
	public void close() throws SQLException {
		stmt.close();
	}
}
