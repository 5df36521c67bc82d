/*
 * Runs a code lens command that compiles the whole document text as an Arbori program over the SQL
 * grammar and evaluates it against the connected document. When the lens node contains a "rule",
 * the predicate named by its first token is written as CSV next to the last URL the server saw.
 * render builds that CSV: a header row of attribute names, then one row per tuple, where each cell
 * holds the node's interval and a link into the connected document's tree view.
 */
package oracle.dbtools.lsp.commands.arbori;

import java.util.Map;

import oracle.arbori.scripting.GlobalMap;
import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.ScriptException;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.LSP;
import oracle.dbtools.lsp.LanguageServer;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.json.Util;
import oracle.dbtools.parser.plsql.SqlEarley;

public class Query extends CodeLens {
	static final String normalTitle = "Query:";
	
	public Query(ParseNode node, BackgroundParser parser) {
		this(node, parser, normalTitle);
	}
	
	public Query(ParseNode node, BackgroundParser parser, String title) {
		super(node, title, parser);
	}
	
	
	@Override
	public Object executeCommand () {
		parser.text.substring(
				parser.src.get(node.from).begin,
				parser.src.get(node.to-1).end);
		
		LanguageServer server = parser.languageServer;
		// This connection object is cast to BackgroundParser in render and in the finally block,
		// so it must be a parser there.
		Object other = parser.getRegistry().getConnection();
		
		try {
			GlobalMap _globals = parser.program.getGlobals();
			if (_globals != null) {
				_globals.put("parser", parser);
			}

			Program r = new Program(SqlEarley.getInstance(),
					null,
					parser.program.getEngine(),
					_globals,
					true) {
				// Every boolean bind variable the program asks for resolves to true.
				@Override
				public  Boolean getBoolBindVar(String name) {
					return true;
				}
			};
			
			r.compile(this.parser.text, null, true);
			r.setStruct(server);
			
			String conn = parser.getRegistry().fullConnString();
			// Surrounding quotes are stripped, so "\"a.sql\"" becomes a.sql. The string must be
			// non-empty because charAt(0) is read.
			if (conn.charAt(0) == '"') {
				conn = conn.substring(1, conn.length()-1);
			}
			r.setTargetFileName(conn);
			parser.resetDiagnostics();
			Map<String, MaterializedPredicate> output = r.eval();

			if (node.contains("rule")) {
				String content = parser.src.get(node.from).content;
				// Output is keyed by predicate name, which is the text of the lens node's first
				// token.
				MaterializedPredicate p = output.get(content);
				String fileExt = ".output.csv";
				// The first and last characters of the last URL are dropped before the suffix is
				// added, so "\"x.arbori\"" becomes x.arbori.output.csv.
				String uri = server.getLastUrl().substring(1,server.getLastUrl().length()-1) + fileExt;
				server.getLSP().createFile(uri, render(p, (BackgroundParser) other));
			}
			LSP.windowShowMessage("Query finished", 3);
			return "OK";
		} catch (Throwable e) {
			if (e instanceof ScriptException) {
				e = processScriptException(e);
			} else {
				e.printStackTrace();
			}
			// -32603 is the JSON-RPC internal error code.
			return new ResponseError(-32603, Util.sugarcoatText(e.getMessage()), "");
		} finally {
			// Both documents are bumped on success and on failure alike.
			parser.documentBump();
			((BackgroundParser) other).documentBump();
		}
	}
	
	static String render(MaterializedPredicate rs, BackgroundParser p) {
		StringBuilder ret = new StringBuilder();
		int cols = rs.arity();
		for (int i=0; i<cols; i++) {
			// Commas go only before columns after the first, so there is no trailing comma.
			if (0 < i) ret.append(",");
			ret.append(rs.getAttribute(i));		
		}
		ret.append("\n");
		
		String conn = p.docUrl;
		if (conn.charAt(0) == '"') {
			conn = conn.substring(1, conn.length()-1);
		}
    	
		for (Tuple tu: rs.getTuples()) {
			for (int i=0; i<cols; i++) {
				final String attr = rs.getAttribute(i);
				final ParseNode pn = rs.getAttribute(tu, attr); 				
				if (0 < i) ret.append(",");
				if (pn != null) {
					// Tree-view line numbers are offset past the source token count. For example,
					// rowNo 5 with 100 tokens gives L108.
					int line = pn.rowNo() + p.src.size() + 3;
					ret.append("\"" +
							pn.interval() + "  " +
							conn + ".tree#L" + line + "\"");		
				} else {
					// A tuple with no node for an attribute gets "?" in that cell.
					ret.append("?");		
				}
			}
			ret.append("\n");
		}
		return ret.toString();
	}	
}
