/*
 * Builds an HTML table string from a ResultSet in one pass, escaping both column names and values;
 * jsCallback receives each row's 1-based number before its cells are read.
 */
package oracle.dbtools.lsp;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * An HTML (and XML well-formed) table: a header row of column names, one row per result row, text
 * escaped.
 */
public class HtmlRenderer extends TableRenderer {

	public HtmlRenderer(BackgroundParser parser) {
		super(parser);
	}

	@Override
	public String render(ResultSet rs, Connection conn) throws Exception {
		ResultSetMetaData md = rs.getMetaData();
		int cols = md.getColumnCount();
		StringBuilder sb = new StringBuilder("<table>\n<tr>");
		for (int i = 1; i <= cols; i++) {
			sb.append("<th>").append(escape(md.getColumnName(i))).append("</th>");
		}
		sb.append("</tr>\n");
		int line = 0;
		while (rs.next()) {
			jsCallback(rs, conn, ++line);
			sb.append("<tr>");
			for (int i = 1; i <= cols; i++) {
				Object v = rs.getObject(i);
				sb.append("<td>").append(v == null ? "" : escape(v.toString())).append("</td>");
			}
			sb.append("</tr>\n");
		}
		return sb.append("</table>\n").toString();
	}

	static String escape(String s) {
		// & is replaced first so the & of entities added after it is not escaped again: a<b&c
		// becomes a&lt;b&amp;c.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
