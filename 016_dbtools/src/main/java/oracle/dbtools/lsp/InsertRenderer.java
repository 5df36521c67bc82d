/*
 * Writes one INSERT line per row, building the column list once from the metadata and the value
 * list per row; jsCallback gets each row's 1-based number first, and an empty result gives an
 * empty string.
 */
package oracle.dbtools.lsp;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * One INSERT statement per row into the table of the first column's result (or "table" when the
 * driver does not tell): numbers as they are, SQL NULL as NULL, other values quoted.
 */
public class InsertRenderer extends TableRenderer {

	public InsertRenderer(BackgroundParser parser) {
		super(parser);
	}

	@Override
	public String render(ResultSet rs, Connection conn) throws Exception {
		ResultSetMetaData md = rs.getMetaData();
		int cols = md.getColumnCount();
		String table = cols == 0 || md.getTableName(1) == null || md.getTableName(1).isEmpty() ? "table" : md.getTableName(1);
		StringBuilder names = new StringBuilder();
		for (int i = 1; i <= cols; i++) {
			// Column names are written as the driver reports them, unquoted.
			names.append(i == 1 ? "" : ",").append(md.getColumnName(i));
		}
		StringBuilder sb = new StringBuilder();
		int line = 0;
		while (rs.next()) {
			jsCallback(rs, conn, ++line);
			sb.append("INSERT INTO ").append(table).append(" (").append(names).append(") VALUES (");
			for (int i = 1; i <= cols; i++) {
				Object v = rs.getObject(i);
				sb.append(i == 1 ? "" : ",");
				if (v == null || v instanceof Number) {
					sb.append(v == null ? "NULL" : v.toString());
				} else {
					// Dates and other non-numbers go through toString() and are quoted with single
					// quotes doubled: O'Brien becomes 'O''Brien'.
					sb.append('\'').append(v.toString().replace("'", "''")).append('\'');
				}
			}
			sb.append(");\n");
		}
		return sb.toString();
	}
}
