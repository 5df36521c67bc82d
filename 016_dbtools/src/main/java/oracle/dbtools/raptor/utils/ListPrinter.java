/*
 * Prints rows as a fixed-width text table in two passes: the first finds each column's widest
 * text, the second pads cells to those widths. Output is built in memory, then written once as
 * UTF-8 and flushed.
 */
package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Prints rows as aligned columns: the header, a line of dashes, then the rows; numeric columns
 * right-aligned; nulls as nullDisplay. With the context property ILISTPRINTER_MUTE_NEWLINE the
 * blank line after the table is left out.
 */
public class ListPrinter implements IListPrinter {
	private ScriptRunnerContext ctx;

	@Override
	public void setScriptContext(ScriptRunnerContext ctx) {
		this.ctx = ctx;
	}

	@Override
	public void print(OutputStream out, Connection conn, List<List<?>> data, int pagesize, String nullDisplay,
			List<Boolean> numberColumns) throws IOException {
		// A header with no rows, or no data at all, prints nothing, not even the trailing blank
		// line.
		if (data.size() <= 1) {
			return;
		}
		// The header's size fixes the column count: extra cells in longer rows are ignored, and
		// short rows get blank cells.
		int n = data.get(0).size();
		int[] w = new int[n];
		for (List<?> row : data) {
			for (int i = 0; i < n && i < row.size(); i++) {
				// Header texts count too, so a column is at least as wide as its name.
				w[i] = Math.max(w[i], text(row.get(i), nullDisplay).length());
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < data.size(); r++) {
			List<?> row = data.get(r);
			for (int i = 0; i < n; i++) {
				String t = i < row.size() ? text(row.get(i), nullDisplay) : "";
				// The header row is never right-aligned, even over numeric columns.
				boolean right = r > 0 && i < numberColumns.size() && Boolean.TRUE.equals(numberColumns.get(i));
				if (i > 0) {
					sb.append("   ");
				}
				// The last column is not padded, so lines carry no trailing blanks unless that
				// column is right-aligned. Example: header [ID, NAME], row [7, x], numeric [true,
				// false] prints "ID   NAME", "--   ----", " 7   x".
				sb.append(right ? String.format("%" + w[i] + "s", t) : i == n - 1 ? t : String.format("%-" + w[i] + "s", t));
			}
			sb.append('\n');
			if (r == 0) {
				for (int i = 0; i < n; i++) {
					sb.append(i > 0 ? "   " : "").append("-".repeat(w[i]));
				}
				sb.append('\n');
			}
		}
		// Any value of the property mutes the blank line; without a context it is always written.
		if (ctx == null || ctx.getProperty("ILISTPRINTER_MUTE_NEWLINE") == null) {
			sb.append('\n');
		}
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private static String text(Object o, String nullDisplay) {
		return o == null ? (nullDisplay == null ? "" : nullDisplay) : o.toString();
	}
}
