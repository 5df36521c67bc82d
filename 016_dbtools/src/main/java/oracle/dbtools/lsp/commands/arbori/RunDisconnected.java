/*
 * Runs the whole document on a background thread as a code lens command whose node spans every
 * source token, and needs no database connection. If the parse tree has a js_block, the full text
 * is evaluated by the script engine. Otherwise it runs as an Arbori script through
 * RunScript.runArboriScript with file output turned off. The command returns "OK" at once, and the
 * outcome reaches the user only through window messages, diagnostics and the document bump.
 */
package oracle.dbtools.lsp.commands.arbori;

import oracle.arbori.scripting.GlobalMap;
import oracle.dbtools.arbori.ScriptException;
import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.LSP;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.parser.ParseNode;

public class RunDisconnected extends CodeLens {
	static final String normalTitle = "Run Script";

	public RunDisconnected(BackgroundParser parser) {
		this(parser, normalTitle);
	}

	public RunDisconnected(BackgroundParser parser, String title) {
		super( new ParseNode(0, parser.src.size()   - 0, -1, null), title, parser);
	}
	
	@Override
	public Object executeCommand () {
		parser.resetDiagnostics();		
		final GlobalMap _globals = parser.program.getGlobals();

		// Globals are filled before the thread starts, so the script can reach the parser, this
		// command, the LSP, the server and the root URI.
		if (_globals != null) {
			_globals.put("parser", parser);
			_globals.put("thisCommand", this);
			_globals.put("lsp", parser.getLanguageServer().getLSP());
			_globals.put("server", parser.getLanguageServer());
			_globals.put("rootUri", parser.getLanguageServer().rootUri);
		}
        Thread t = new Thread() {
            public void run() {
        		try {
        			if (parser.root.contains("js_block")) {
        				parser.program.getEngine().eval(parser.text, _globals);
                        LSP lsp = parser.languageServer.getLSP();
    					lsp.windowShowMessage("Script finished", 3);
        			} else {
        				// With output2file false, Query.render is never called, so the connection
        				// object is not cast on this path.
        				RunScript.runArboriScript(parser, false);
        			}
        		} catch (Throwable e) {
         			if (e instanceof ScriptException) {
        				e = processScriptException(e);
        			} else if (e instanceof javax.script.ScriptException) {
        				e = processScriptException(e);
        			} else {
        				e.printStackTrace();
        			}
        			// The failure is recorded against the node spanning the whole document.
        			parser.failedCommand(node, e);
                    LSP lsp = parser.languageServer.getLSP();
					lsp.windowShowMessage("Script Error", 1);
	    			return;
				} finally {
					// This still runs after the return in the catch block.
					parser.documentBump();
				}		
            }
        };
        t.start();		
		return "OK";
	}	
}
