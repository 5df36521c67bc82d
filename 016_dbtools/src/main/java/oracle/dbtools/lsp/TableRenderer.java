/*
 * Defines the base for renderers that turn a JDBC result set into text, with the concrete subclass
 * picked by a case-insensitive type name in factory. Subclasses may call jsCallback for a row. It
 * copies the current row into a map keyed by column name, publishes it with the result set, line,
 * renderer, connection and parser in the program's globals, and evaluates the callback script with
 * them.
 */
package oracle.dbtools.lsp;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;

import oracle.arbori.scripting.GlobalMap;
import oracle.dbtools.parser.ParseNode;

public abstract class TableRenderer {
	protected BackgroundParser parser;
    public  ParseNode          jsNode ;
    public  boolean            isSilent = false;
    public  String             jsCallback = null;

	
	public TableRenderer (BackgroundParser parser) {
		this.parser = parser;
	}
	
	public abstract String render(ResultSet rs, Connection conn) throws Exception;

	// evaluates the JS callback with the current row exposed as "tuple"
	protected Object jsCallback (ResultSet rs, Connection conn, int line) {
		// With no callback, no script engine or no globals, the row is skipped and null is
		// returned.
		if (jsCallback == null) return null;
		if (parser.program.getEngine() == null) return null;
		GlobalMap _globals = parser.program.getGlobals();
		if (_globals == null) return null;
		
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			Map<String, Object> tuple = new HashMap<String, Object>();
			int cols = rsmd.getColumnCount();
			for (int i= 1; i <= cols; i++) {
				// Columns sharing a name collapse to one key, and the later column's value wins.
				tuple.put(rsmd.getColumnName(i), rs.getObject(i));
			}

			_globals.put("resultSet", rs);
			_globals.put("line", Integer.valueOf(line));
			_globals.put("tuple", tuple);
			_globals.put("renderer", this);
			_globals.put("connection", conn);
			_globals.put("parser", parser);
			
			return parser.program.getEngine().eval(jsCallback, _globals);
		} catch (Throwable e) {
			if (jsNode != null) {
				parser.failedCommand(jsNode, e);
			}
			if (!(e instanceof Exception)) e.printStackTrace();
			return null;
		}
	}

	public static TableRenderer factory(String type, BackgroundParser parser) {
		if ("html".equalsIgnoreCase(type) || "xml".equalsIgnoreCase(type))  return new HtmlRenderer(parser);
		if ("simple grid".equalsIgnoreCase(type))  return new GridRenderer(parser);
		if ("csv".equalsIgnoreCase(type))   return new CsvRenderer(parser);
		if ("json".equalsIgnoreCase(type))  return new JsonRenderer(parser);
		if ("insert".equalsIgnoreCase(type))   return new InsertRenderer(parser);
		// Unknown names end up here, and so does a null type, since equalsIgnoreCase(null) is
		// false.
		throw new AssertionError("VT: mismatching type: " + type);
	}
}
