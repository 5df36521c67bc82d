/*
 * Renders a whole ResultSet as CSV text with '\n' line ends, calling jsCallback with a 1-based row
 * count before each row's values are read.
 */
package oracle.dbtools.lsp;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * Comma-separated values: a header of column names, then one line per row; values holding a comma,
 * quote or line break are quoted with inner quotes doubled, SQL NULL is empty.
 */
public class CsvRenderer extends TableRenderer {

	public CsvRenderer(BackgroundParser parser) {
		super(parser);
	}

	@Override
	public String render(ResultSet rs, Connection conn) throws Exception {
		ResultSetMetaData md = rs.getMetaData();
		int cols = md.getColumnCount();
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= cols; i++) {
			sb.append(i == 1 ? "" : ",").append(csv(md.getColumnName(i)));
		}
		sb.append('\n');
		int line = 0;
		while (rs.next()) {
			jsCallback(rs, conn, ++line);
			for (int i = 1; i <= cols; i++) {
				Object v = rs.getObject(i);
				sb.append(i == 1 ? "" : ",").append(v == null ? "" : csv(v.toString()));
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	static String csv(String v) {
		// Quotes only when needed: a,"b" becomes "a,""b""" while plain text passes unchanged, so
		// an empty string and NULL both come out empty.
		if (v.indexOf(',') < 0 && v.indexOf('"') < 0 && v.indexOf('\n') < 0 && v.indexOf('\r') < 0) {
			return v;
		}
		return "\"" + v.replace("\"", "\"\"") + "\"";
	}
}
