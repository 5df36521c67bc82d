/*
 * Buffers a whole result set as strings to learn each column's width, then builds the full text in
 * memory and writes it in a single UTF-8 write. The NULL text and column separator come from
 * script runner context properties. The optional progress updater lets a cancelled task end the
 * row loop early, in which case the rows read so far are printed.
 */
package oracle.dbtools.db;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Prints query results as SQL*Plus does: a header of column names, a line of dashes, then the
 * rows; each column as wide as its widest value or name. The column separator is COLSEP; NULL
 * values print as the NULL setting.
 */
public class ResultSetFormatter {
	private final ScriptRunnerContext ctx;
	private IRaptorTaskProgressUpdater progress;

	public ResultSetFormatter(ScriptRunnerContext ctx) {
		this.ctx = ctx;
	}

	/** Checked between rows, so a cancelled background task stops the listing. */
	public void setProgressUpdater(IRaptorTaskProgressUpdater progress) {
		this.progress = progress;
	}

	/** Reads all rows, then prints them with columns shrunk to their content. */
	public void rset2sqlplusShrinkToSize(ResultSet rs, Connection conn, OutputStream out) throws SQLException, IOException {
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		int[] width = new int[n];
		String[] names = new String[n];
		for (int i = 0; i < n; i++) {
			names[i] = md.getColumnLabel(i + 1);
			// Widths start at the label lengths, so a column is never narrower than its heading.
			width[i] = names[i].length();
		}
		Object nullText = ctx.getProperty("script.runner.setnull");
		List<String[]> rows = new ArrayList<String[]>();
		while (rs.next()) {
			if (progress != null) {
				try {
					// checkCanProceed throwing ExecutionException ends reading; the rows gathered
					// so far are still printed.
					progress.checkCanProceed();
				} catch (ExecutionException e) {
					break;
				}
			}
			String[] row = new String[n];
			for (int i = 0; i < n; i++) {
				String v = rs.getString(i + 1);
				// When no NULL text is set, nulls print as empty; the substituted text counts
				// toward the width.
				row[i] = v == null ? (nullText == null ? "" : nullText.toString()) : v;
				width[i] = Math.max(width[i], row[i].length());
			}
			rows.add(row);
		}
		Object sep = ctx.getProperty("script.runner.setcolsep");
		// The default separator is one space.
		String colsep = sep == null ? " " : sep.toString();
		StringBuilder sb = new StringBuilder();
		line(sb, names, width, colsep);
		String[] dashes = new String[n];
		for (int i = 0; i < n; i++) {
			// A column whose label is 2 characters long and whose longest value has 10 gets 10
			// dashes.
			dashes[i] = "-".repeat(width[i]);
		}
		line(sb, dashes, width, colsep);
		for (String[] r : rows) {
			line(sb, r, width, colsep);
		}
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private static void line(StringBuilder sb, String[] values, int[] width, String colsep) {
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(colsep);
			}
			// The last column is not padded, so lines carry no trailing blanks; the other columns
			// are left-aligned and padded to their width.
			sb.append(i == values.length - 1 ? values[i] : String.format("%-" + width[i] + "s", values[i]));
		}
		sb.append('\n');
	}
}
