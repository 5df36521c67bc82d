/*
 * Renders a ResultSet as fixed-width text in two passes: rows are first read into memory as
 * strings while each column's width grows to its longest value, then header, dashes and rows are
 * written padded to those widths. jsCallback gets each row's 1-based number before its values are
 * read.
 */
package oracle.dbtools.lsp;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain text grid: columns padded to their widest value, a dashed line under the header; SQL NULL
 * shows as "(null)".
 */
public class GridRenderer extends TableRenderer {

	public GridRenderer(BackgroundParser parser) {
		super(parser);
	}

	@Override
	public String render(ResultSet rs, Connection conn) throws Exception {
		ResultSetMetaData md = rs.getMetaData();
		int cols = md.getColumnCount();
		List<String[]> rows = new ArrayList<String[]>();
		String[] header = new String[cols];
		int[] width = new int[cols];
		for (int i = 0; i < cols; i++) {
			header[i] = md.getColumnName(i + 1);
			width[i] = header[i].length();
		}
		int line = 0;
		while (rs.next()) {
			jsCallback(rs, conn, ++line);
			String[] row = new String[cols];
			for (int i = 0; i < cols; i++) {
				Object v = rs.getObject(i + 1);
				row[i] = v == null ? "(null)" : v.toString();
				width[i] = Math.max(width[i], row[i].length());
			}
			rows.add(row);
		}
		StringBuilder sb = new StringBuilder();
		append(sb, header, width);
		for (int i = 0; i < cols; i++) {
			// Dashes match each column's final width, so the rule lines up with the padded cells.
			sb.append(i == 0 ? "" : " ").append("-".repeat(width[i]));
		}
		sb.append('\n');
		for (String[] row : rows) {
			append(sb, row, width);
		}
		return sb.toString();
	}

	private static void append(StringBuilder sb, String[] values, int[] width) {
		for (int i = 0; i < values.length; i++) {
			// Every column is padded, the last one too, and joined by one space: with widths 4 and
			// 2, values "a" and "b" give "a    b ".
			sb.append(i == 0 ? "" : " ").append(values[i]).append(" ".repeat(width[i] - values[i].length()));
		}
		sb.append('\n');
	}
}
