/*
 * Wraps one connection and turns named-bind SQL into JDBC prepared statements: prepare rewrites
 * each :NAME into '?' using the lexer's tokens and binds the values in order of appearance. The
 * execute methods reset lastException on entry, store any SQLException instead of throwing it, and
 * report failure through their return value, so getLastException describes only the most recent
 * call. Each call prepares and closes its own statement, except executeQuery, whose statement
 * closes with its result set.
 */
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.util.Service;

/**
 * Runs SQL with named binds (:NAME) on one connection and keeps the last error instead of
 * throwing it.
 */
public class DBUtil {
	private final Connection conn;
	private SQLException lastException;

	private DBUtil(Connection conn) {
		this.conn = conn;
	}

	public static DBUtil getInstance(Connection conn) {
		return new DBUtil(conn);
	}

	/** The error of the last call, or null when it succeeded. */
	public SQLException getLastException() {
		return lastException;
	}

	/** Runs the statement; false when it failed (see getLastException). */
	public boolean execute(String sql, Map<String, ?> binds) {
		lastException = null;
		// try-with-resources closes the statement even when execute fails.
		try (PreparedStatement ps = prepare(sql, binds)) {
			ps.execute();
			return true;
		} catch (SQLException e) {
			lastException = e;
			return false;
		}
	}

	/** The first column of the first row of a query without binds; null when none or it failed. */
	public String executeReturnOneCol(String sql) {
		return executeReturnOneCol(sql, null);
	}

	/** The first column of the first row as text; null when there is no row or it failed. */
	public String executeReturnOneCol(String sql, Map<String, ?> binds) {
		lastException = null;
		try (PreparedStatement ps = prepare(sql, binds); ResultSet rs = ps.executeQuery()) {
			// Only the first row is read; rs.getString gives any column type as text.
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			lastException = e;
			return null;
		}
	}

	/** The column names, then each row's values, of a query with named binds; empty when it failed. */
	public List<List<?>> executeReturnListofList(String sql, Map<String, ?> binds) {
		lastException = null;
		List<List<?>> ret = new ArrayList<List<?>>();
		try (PreparedStatement ps = prepare(sql, binds); ResultSet rs = ps.executeQuery()) {
			// The first list holds the column labels, aliases where given, so data rows start at
			// index 1. A failure midway returns whatever was gathered before it.
			int n = rs.getMetaData().getColumnCount();
			List<String> header = new ArrayList<String>();
			for (int i = 1; i <= n; i++) {
				header.add(rs.getMetaData().getColumnLabel(i));
			}
			ret.add(header);
			while (rs.next()) {
				List<Object> row = new ArrayList<Object>();
				for (int i = 1; i <= n; i++) {
					row.add(rs.getObject(i));
				}
				ret.add(row);
			}
		} catch (SQLException e) {
			lastException = e;
		}
		return ret;
	}

	/** Runs a query with positional binds; null when it failed (see getLastException). */
	public ResultSet executeQuery(String sql, List<?> binds) {
		lastException = null;
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int i = 0; binds != null && i < binds.size(); i++) {
				ps.setObject(i + 1, binds.get(i));
			}
			// closeOnCompletion closes the statement once the caller closes the returned result
			// set, e.g. through closeResultSet, because it is not closed here.
			ps.closeOnCompletion();
			return ps.executeQuery();
		} catch (SQLException e) {
			lastException = e;
			return null;
		}
	}

	/** Replaces the named binds by '?' and sets them from the map (by name, any case). */
	public PreparedStatement prepare(String sql, Map<String, ?> binds) throws SQLException {
		List<LexerToken> src = Lexer.parse(sql);
		StringBuilder text = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		int last = 0;
		// A ':' token directly followed, with no gap, by the next token marks a bind. For example,
		// "where id = :ID" becomes "where id = ?" with binds.get("ID") as value 1. With a null map
		// nothing is rewritten.
		for (int i = 0; i + 1 < src.size(); i++) {
			LexerToken t = src.get(i);
			LexerToken name = src.get(i + 1);
			if (":".equals(t.content) && t.end == name.begin && binds != null) {
				text.append(sql, last, t.begin).append('?');
				last = name.end;
				Object v = binds.get(name.content);
				// An exact-name match wins. Otherwise a case-insensitive search takes the last
				// matching entry, and a name with no match binds null.
				if (v == null) {
					for (Map.Entry<String, ?> e : binds.entrySet()) {
						if (e.getKey().equalsIgnoreCase(name.content)) {
							v = e.getValue();
						}
					}
				}
				values.add(v);
				// Skips the name token so it is not examined again as a possible ':'.
				i++;
			}
		}
		// The text after the last bind is copied unchanged.
		text.append(sql.substring(last));
		PreparedStatement ps = conn.prepareStatement(text.toString());
		for (int i = 0; i < values.size(); i++) {
			ps.setObject(i + 1, values.get(i));
		}
		return ps;
	}

	public static void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				// already closed
			}
		}
	}

	/** The name quoted when it would otherwise change (lower or mixed case, special characters). */
	public static String addDoubleQuote(String name) {
		return name == null ? null : Service.addDoubleQuote(name);
	}

	/** True when the connection answers. */
	public static boolean isOracleConnectionAlive(Connection conn) {
		try {
			// isValid waits at most 5 seconds for an answer; a null connection counts as not
			// alive.
			return conn != null && conn.isValid(5);
		} catch (SQLException e) {
			return false;
		}
	}
}
