/*
 * Reads out values of an executed call by bind name. A name maps to the position of its first
 * occurrence in the bind list shared with BindableCall.
 */
package oracle.dbtools.common.stmt.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

/**
 * The out values of an executed call, by bind name.
 */
public final class BindableCallResults {
	private final CallableStatement call;
	private final List<String> binds;

	BindableCallResults(CallableStatement call, List<String> binds) {
		this.call = call;
		this.binds = binds;
	}

	/**
	 * @return the value of the first bind of that name
	 * @throws SQLException when the call has no such bind, or it is not an out bind
	 */
	public Object value(String name) throws SQLException {
		// Lower-casing matches the scanner's names. For binds [a, b, a] and name B, index is 1 and
		// the JDBC position is 2.
		int index = binds.indexOf(name.toLowerCase(Locale.ROOT));
		if (index < 0) {
			throw new SQLException("The call has no bind " + name);
		}
		// Adds one because JDBC positions start at 1.
		return call.getObject(index + 1);
	}

	/**
	 * @return the integer of the first bind of that name, <code>null</code> for SQL NULL
	 */
	public Integer intValue(String name) throws SQLException {
		int index = binds.indexOf(name.toLowerCase(Locale.ROOT));
		if (index < 0) {
			throw new SQLException("The call has no bind " + name);
		}
		int value = call.getInt(index + 1);
		// getInt returns 0 for SQL NULL, so wasNull tells a real 0 from NULL.
		return call.wasNull() ? null : value;
	}
}
