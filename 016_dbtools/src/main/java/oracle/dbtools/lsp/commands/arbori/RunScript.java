/*
 * Runs the document as an Arbori script against the connected SQL document on a background thread,
 * and writes each resulting predicate to a CSV file. executeCommand refuses to start without a
 * connection, fills the script globals, then starts a thread that calls runArboriScript and
 * returns "OK" before the script finishes. runArboriScript is shared with RunDisconnected. It
 * compiles the text, evaluates it, and when output2file is set gathers every named predicate into
 * one file beside the last URL.
 */
package oracle.dbtools.lsp.commands.arbori;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import oracle.arbori.scripting.GlobalMap;
import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.ScriptException;
import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.LSP;
import oracle.dbtools.lsp.LanguageServer;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.lsp.features.Diagnostics;
import oracle.dbtools.lsp.features.Position;
import oracle.dbtools.lsp.features.Range;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.json.ResponseError;
import oracle.dbtools.parser.plsql.SqlEarley;

public class RunScript extends CodeLens {
	static final String normalTitle = "Run Script";

	public RunScript(BackgroundParser parser) {
		this(parser, normalTitle);
	}

	public RunScript(BackgroundParser parser, String title) {
		super(new ParseNode(0, 0, -1, null), title, parser);
	}
	
	public boolean output2file = true;
	@Override
	public Object executeCommand () {
		String conn = parser.getRegistry().fullConnString();
		if (conn == null) {
			Position start = new Position(0, 0);
			Position end = new Position(0, 3);
			Range range = new Range(start, end);
			String msg = "Not connected to SQL file";
			parser.diagnostics.add(new Diagnostics(range, msg));
			parser.documentBump();
			return new ResponseError(-32603, msg, "");
		}
		
		final GlobalMap _globals = parser.program.getGlobals();
		if (_globals != null) {
			_globals.put("parser", parser);
			_globals.put("thisCommand", this);
			_globals.put("lsp", parser.getLanguageServer().getLSP());
			_globals.put("server", parser.getLanguageServer());
			_globals.put("rootUri", parser.getLanguageServer().rootUri);
		}		

        // Errors inside the thread cannot reach the caller, so they are reported as diagnostics
        // and a window message.
        Thread t = new Thread() {
            public void run() {
                try {
        			runArboriScript(parser, output2file);
        		} catch (Throwable e) {
         			if (e instanceof ScriptException) {
        				e = processScriptException(e);
        			} else if (e instanceof javax.script.ScriptException) {
        				e = processScriptException(e);
        			} else {
        				e.printStackTrace();
        			}
        			parser.failedCommand(node, e);
					LSP.windowShowMessage("Script Error", 1);
	    			return;
				} finally {
					parser.documentBump();
					// The connected document is bumped too, and the cast needs the registry
					// connection to be a BackgroundParser.
					BackgroundParser other = (BackgroundParser) parser.getRegistry().getConnection();
					other.documentBump();
				}		
            }
        };
        t.start();		
		return "OK";
	}	
	
	// share with RunDisconnected
	public static void runArboriScript(BackgroundParser parser, boolean output2file) throws IOException, javax.script.ScriptException, AssertionError, ScriptException {
		LanguageServer server = parser.languageServer;
		Object other = parser.getRegistry().getConnection();
		
		Program r = new Program(SqlEarley.getInstance(),
				null,
				parser.program.getEngine(),
				parser.program.getGlobals(),
				true) {
			@Override
			public  Boolean getBoolBindVar(String name) {
				return true;
			}
		};
		
		r.compile(parser.text, null, true);
		r.setStruct(server);
		String conn = parser.getRegistry().fullConnString();
		// A null connection string is allowed here for the disconnected path, and the target file
		// name is then left unset.
		if (conn != null) {
			if (conn.charAt(0) == '"') {
				conn = conn.substring(1, conn.length()-1);
			}
			r.setTargetFileName(conn);
		}
		// Diagnostics are cleared right before eval, so compile problems are not kept and only
		// those from evaluation remain.
		parser.resetDiagnostics();
		Map<String, MaterializedPredicate> output = r.eval();
		
		if (output2file) {
			StringBuilder ret = new StringBuilder();
			Set<String> s = output.keySet();
			for (String t: s) {
				// Predicates whose names start with this prefix are left out of the file.
				if (t.startsWith("anonymous JS Block")) continue;
				// Each predicate block is its name, a separator line, the CSV from Query.render,
				// then a blank line.
				ret.append(t + ":\n");
				ret.append("===============\n");
				MaterializedPredicate p = output.get(t);
				ret.append(Query.render(p, (BackgroundParser) other));
				ret.append("\n");
			}
			String fileExt = ".output.csv";
			// As in Query, the last URL loses its first and last characters and gains the
			// .output.csv suffix.
			String uri = server.getLastUrl().substring(1,server.getLastUrl().length()-1) + fileExt;
			server.getLSP().createFile(uri, ret.toString());
		}
		// The finished message is shown whether or not a file was written.
		LSP.windowShowMessage("Script finished", 3);
	}	
}
