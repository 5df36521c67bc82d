/*
 * Turns one JDBC result set into text through a template method. format stores the connection,
 * stream and context and copies each column's label and java.sql.Types code into two lists. It
 * then calls start, then startRow, printColumn for each column and endRow for each row, then end,
 * and finally flushes the stream. Subclasses implement those hooks and emit text through write,
 * which encodes UTF-8 into the zip stream when one is set and otherwise into the plain stream. The
 * capability queries all answer false, zero or null here, so a subclass opts into a feature by
 * overriding them.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Base of the result formats (SET SQLFORMAT): format() reads a result set and calls start,
 * startRow, printColumn for each column, endRow and end; the subclasses write their form of the
 * rows through write(). Output goes to the stream given (or into a zip entry).
 */
public abstract class ResultsFormatter {
	protected final String _type;
	protected final String _description;
	protected final String _ext;
	protected OutputStream _out;
	protected ZipOutputStream _zipper;

	/**
	 * Set by each format call; while it is null, the NLS format getters and getValue fall back to
	 * defaults or null.
	 */
	private ScriptRunnerContext ctx;
	private Connection connection;
	/**
	 * Column labels and type codes of the current result, indexed from 0; both lists are cleared
	 * and refilled at the start of every format call.
	 */
	private final List<String> columnNames = new ArrayList<String>();
	private final List<Integer> dataTypes = new ArrayList<Integer>();
	/**
	 * One Wrapper per formatter; it reads the connection field at call time, so it always reflects
	 * the latest format call.
	 */
	private final Wrapper wrapper = new Wrapper();

	/** What the formatter reads from: the query's connection. */
	public final class Wrapper {
		public Connection getConnection() {
			return connection;
		}
	}

	protected ResultsFormatter(String type, String description, String ext) {
		this._type = type;
		this._description = description;
		this._ext = ext;
	}

	public String getType() {
		return _type;
	}

	/** Prints the rows of rs to out in this format. */
	public void format(ResultSet rs, Connection conn, OutputStream out, ScriptRunnerContext context)
			throws SQLException, IOException {
		// State is stored before any hook runs, so start and the protected getters already see
		// this call's connection, stream and context.
		this.ctx = context;
		this.connection = conn;
		this._out = out;
		// The context is pushed before start(), so a context-aware formatter can already use it
		// while writing its header.
		if (this instanceof IContextAwareFormatter) {
			((IContextAwareFormatter) this).setContext(context);
		}
		ResultSetMetaData md = rs.getMetaData();
		columnNames.clear();
		dataTypes.clear();
		// JDBC metadata is 1-based while the lists are 0-based: column i here is stored at index i
		// - 1.
		for (int i = 1; i <= md.getColumnCount(); i++) {
			columnNames.add(md.getColumnLabel(i));
			dataTypes.add(md.getColumnType(i));
		}
		start();
		while (rs.next()) {
			startRow();
			for (int i = 0; i < columnNames.size(); i++) {
				// The same 0-based index is passed as both view and model index, and the value is
				// fetched with the 1-based JDBC index; for example, the third column is read with
				// getObject(3) and printed as printColumn(value, 2, 2).
				printColumn(rs.getObject(i + 1), i, i);
			}
			endRow();
		}
		end();
		// Only the plain stream is flushed here, not _zipper.
		if (_out != null) {
			_out.flush();
		}
	}

	public abstract void start() throws IOException;

	public abstract void startRow() throws IOException;

	public abstract void printColumn(Object col, int viewIndex, int modelIndex) throws IOException;

	public abstract void endRow() throws IOException;

	public abstract void end() throws IOException;

	/** The table named in the output (e.g. of INSERT statements). */
	public abstract void setTableName(String tableName);

	public String cleanString(String s) {
		return s;
	}

	public Boolean getPromptForTable() {
		return false;
	}

	public boolean allowsLobs() {
		return false;
	}

	public boolean allowsVirtual() {
		return false;
	}

	public boolean isInternalOnly() {
		return false;
	}

	public boolean isLineTerminatorSupported() {
		return false;
	}

	public boolean isTableNameSupported() {
		return false;
	}

	public String getLineTerminatorConfigKey() {
		return null;
	}

	public boolean isTruncateSupported() {
		return false;
	}

	public boolean isTruncate() {
		return false;
	}

	public void isTruncate(boolean value) {
	}

	public boolean isCommitSupported() {
		return false;
	}

	public boolean isCommit() {
		return false;
	}

	public void isCommit(boolean value) {
	}

	public int getCommitRows() {
		return 0;
	}

	public void setCommitRows(int value) {
	}

	public String getCommitConfigKey() {
		return null;
	}

	public String getCommitRowsConfigKey() {
		return null;
	}

	/** True when SPOOL with a row limit applies to this format. */
	public Boolean isCandidateForSpoolMax() {
		return false;
	}

	protected int getColumnCount() {
		return columnNames.size();
	}

	protected String getColumnName(int i) {
		return columnNames.get(i);
	}

	/** The java.sql.Types code of column i. */
	protected int getDataType(int i) {
		return dataTypes.get(i);
	}

	protected Connection getConnection() {
		return connection;
	}

	protected Wrapper getWrapper() {
		return wrapper;
	}

	protected ScriptRunnerContext getScriptContext() {
		return ctx;
	}

	protected OutputStream getOutputStream() {
		return _out;
	}

	protected String getLineTerminator() {
		return System.lineSeparator();
	}

	/** NLS_DATE_FORMAT-like pattern for dates (null: as the driver gives them). */
	protected String getDateFormat() {
		// Null when there is no context or when the NLS map has no NLS_DATE_FORMAT entry.
		return ctx == null ? null : ctx.getNLSMap().get("NLS_DATE_FORMAT");
	}

	protected String getTimeStampFormat() {
		String f = ctx == null ? null : ctx.getNLSMap().get("NLS_TIMESTAMP_FORMAT");
		// Without a context or an NLS_TIMESTAMP_FORMAT entry, a fixed pattern with fractional
		// seconds is used.
		return f != null ? f : "YYYY-MM-DD HH24:MI:SS.FF";
	}

	protected String getTimeStampTZFormat() {
		String f = ctx == null ? null : ctx.getNLSMap().get("NLS_TIMESTAMP_TZ_FORMAT");
		// Same fallback as getTimeStampFormat, with the time zone hours and minutes appended.
		return f != null ? f : "YYYY-MM-DD HH24:MI:SS.FF TZH:TZM";
	}

	/** The value to print for col: the NULL setting for null. */
	protected Object getValue(Object col) {
		if (col == null) {
			// A null column shows the script.runner.setnull property; when that setting is unset
			// or empty the result is null, leaving the subclass to decide how null prints.
			// Non-null values pass through unchanged.
			Object n = ctx == null ? null : ctx.getProperty("script.runner.setnull");
			return n == null || n.toString().isEmpty() ? null : n;
		}
		return col;
	}

	/** Flushes what is written when the output is the console. */
	protected void checkAndFlush() throws IOException {
		if (_out != null) {
			_out.flush();
		}
	}

	protected void write(String s) throws IOException {
		// A null string writes nothing.
		if (s == null) {
			return;
		}
		// When a zip stream is set it receives all text and _out is bypassed; with neither set,
		// the text is dropped.
		OutputStream o = _zipper != null ? _zipper : _out;
		if (o != null) {
			// Always UTF-8, whatever the platform default charset is.
			o.write(s.getBytes(StandardCharsets.UTF_8));
		}
	}
}
