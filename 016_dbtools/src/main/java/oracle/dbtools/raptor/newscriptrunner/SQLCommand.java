/*
 * Plain ISQLCommand implementation produced by ScriptParser. The text can be rewritten through
 * setSql while the original text, kind and start line stay fixed. A per-command property map
 * carries extra data between listeners.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.util.HashMap;
import java.util.Map;

/**
 * A command of a script: its text, where it starts, and its kind.
 */
public class SQLCommand implements ISQLCommand {

	/** Kinds of commands the runner tells apart. */
	public enum StmtSubType {
		G_S_SELECT, G_S_DML, G_S_DDL, G_S_PLSQL, G_S_CONNECT, G_S_AT, G_S_ATNESTED, G_S_START,
		G_S_SET_PARAMETERPOLICY, G_S_SQLPLUS, G_S_UNKNOWN
	}

	/**
	 * The text at construction; setSql never changes it.
	 */
	private final String orig;
	private String sql;
	private final StmtSubType subType;
	private final int startLine;
	/**
	 * A plain HashMap: null keys and values are accepted, and a later put replaces an earlier
	 * value.
	 */
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public SQLCommand(String sql, StmtSubType subType, int startLine) {
		this.orig = sql;
		this.sql = sql;
		this.subType = subType;
		this.startLine = startLine;
	}

	@Override
	public String getSql() {
		return sql;
	}

	@Override
	public void setSql(String sql) {
		this.sql = sql;
	}

	@Override
	public String getSQLOrig() {
		return orig;
	}

	@Override
	public String getLoweredTrimmedSQL() {
		// Computed on every call from the current text, lower-cased with the default locale.
		return sql.trim().toLowerCase();
	}

	@Override
	public String getLoweredTrimmedNoWhitespaceSQL() {
		// For example, "SELECT *" and " FROM t" on two lines become "select*fromt".
		return sql.replaceAll("\\s+", "").toLowerCase();
	}

	@Override
	public StmtSubType getStmtSubType() {
		return subType;
	}

	@Override
	public int getStartLine() {
		return startLine;
	}

	@Override
	public Object getProperty(String key) {
		return properties.get(key);
	}

	@Override
	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	@Override
	public String toString() {
		return sql;
	}
}
