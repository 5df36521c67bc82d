/*
 * Streams a ResultSet into a JSON array string, one object per row with members in column order;
 * names and string values pass through Util.sugarcoatText inside quotes, and jsCallback gets each
 * row's 1-based number first.
 */
package oracle.dbtools.lsp;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import oracle.dbtools.parser.json.Util;

/**
 * A JSON array with one object per row, keyed by column name; numbers and booleans as JSON values,
 * SQL NULL as null, everything else as strings.
 */
public class JsonRenderer extends TableRenderer {

	public JsonRenderer(BackgroundParser parser) {
		super(parser);
	}

	@Override
	public String render(ResultSet rs, Connection conn) throws Exception {
		ResultSetMetaData md = rs.getMetaData();
		int cols = md.getColumnCount();
		StringBuilder sb = new StringBuilder("[");
		int line = 0;
		while (rs.next()) {
			jsCallback(rs, conn, ++line);
			// The first object follows the bracket directly, later ones a comma; no rows give
			// "[\n]\n".
			sb.append(line == 1 ? "\n{" : ",\n{");
			for (int i = 1; i <= cols; i++) {
				Object v = rs.getObject(i);
				sb.append(i == 1 ? "" : ",").append('"').append(Util.sugarcoatText(md.getColumnName(i))).append("\":");
				if (v == null || v instanceof Number || v instanceof Boolean) {
					sb.append(v);
				} else {
					sb.append('"').append(Util.sugarcoatText(v.toString())).append('"');
				}
			}
			sb.append('}');
		}
		return sb.append("\n]\n").toString();
	}
}
