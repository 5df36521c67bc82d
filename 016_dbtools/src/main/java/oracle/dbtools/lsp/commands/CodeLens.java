package oracle.dbtools.lsp.commands;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.lsp.features.Diagnostics;
import oracle.dbtools.lsp.features.Position;
import oracle.dbtools.lsp.features.Range;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.json.Jsonable;
import oracle.dbtools.parser.json.Util;

/**
 * A command shown above a span of a document (node covers tokens [from,to) of parser.src). The
 * client runs it through workspace/executeCommand with the command "codeLens" and the arguments
 * document URI and the lens' index among the document's lenses.
 */
public abstract class CodeLens implements Jsonable {
	public static final String COMMAND = "codeLens";

	protected final ParseNode node;
	protected final String title;
	protected final BackgroundParser parser;
	/** Index among the lenses of the document. */
	public int index;

	public CodeLens(ParseNode node, String title, BackgroundParser parser) {
		this.node = node;
		this.title = title;
		this.parser = parser;
	}

	/** Runs the command; the answer is "OK", a ResponseError or null. */
	public abstract Object executeCommand();

	private static final Pattern AT_OFFSET = Pattern.compile(" at (\\d+)$");

	/**
	 * Reports an error of the rule program at the place it names (a message ending in "at
	 * offset" or a script error with a line) as a diagnostic of this document; returns the error.
	 */
	protected Throwable processScriptException(Throwable e) {
		String msg = e.getMessage() == null ? e.toString() : e.getMessage();
		Matcher m = AT_OFFSET.matcher(msg);
		int offset = -1;
		if (m.find()) {
			offset = Math.min(Integer.parseInt(m.group(1)), parser.text.length());
		} else if (e instanceof javax.script.ScriptException && 0 < ((javax.script.ScriptException) e).getLineNumber()) {
			offset = parser.lineNo2CharPos1(((javax.script.ScriptException) e).getLineNumber());
		}
		if (0 <= offset) {
			int line = parser.charPos2LineNo0(offset);
			Position p = new Position(line, offset - parser.lineNo2CharPos0(line));
			parser.diagnostics.add(new Diagnostics(new Range(p, new Position(p.line, p.character + 1)), msg));
		}
		return e;
	}

	@Override
	public String toJson() {
		return "{\"range\":" + parser.range(node.from, node.to).toJson() + ",\"command\":{\"title\":\""
				+ Util.sugarcoatText(title) + "\",\"command\":\"" + COMMAND + "\",\"arguments\":[" + parser.docUrl + ","
				+ index + "]}}";
	}
}
