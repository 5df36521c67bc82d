// Stand-in for the SQL parser engine's syntax error (oracle.dbtools.parser.plsql.SyntaxError):
// where the input stops parsing, with the line marked.
package oracle.dbtools.parser.plsql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.RecognizedRule;

public class SyntaxError extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final String input;
	/** Character offset where the error is. */
	public int end;
	private final String marker;
	private Earley earley;
	private List<LexerToken> src;
	private Matrix matrix;
	private int tokenPos;

	public SyntaxError(String input, List<LexerToken> src, int tokenPos, String message) {
		this(input, src, tokenPos, message, "^");
	}

	private SyntaxError(String input, List<LexerToken> src, int tokenPos, String message, String marker) {
		super(message);
		this.input = input;
		this.marker = marker;
		this.end = tokenPos < src.size() ? src.get(tokenPos).begin : input.length();
	}

	/**
	 * Parses src and returns the error found, or null. An error is a parenthesis that does not
	 * match, or an input no statement could be made of.
	 */
	public static SyntaxError checkSyntax(String input, String[] roots, List<LexerToken> src, Earley earley,
			Matrix matrix, String marker, String messageKey) {
		int depth = 0;
		for (int i = 0; i < src.size(); i++) {
			String t = src.get(i).content;
			if ("(".equals(t)) {
				depth++;
			} else if (")".equals(t) && --depth < 0) {
				return withChart(new SyntaxError(input, src, i, "Unmatched ')'", marker), earley, src, matrix, i);
			}
		}
		if (0 < depth) {
			return withChart(new SyntaxError(input, src, src.size(), "Missing ')'", marker), earley, src, matrix, src.size());
		}
		ParseNode root = earley.forest(src, matrix);
		if (root == null && !src.isEmpty()) {
			return withChart(new SyntaxError(input, src, 0, "No statement recognized", marker), earley, src, matrix, 0);
		}
		return null;
	}

	private static SyntaxError withChart(SyntaxError e, Earley earley, List<LexerToken> src, Matrix matrix, int pos) {
		e.earley = earley;
		e.src = src;
		e.matrix = matrix;
		e.tokenPos = pos;
		return e;
	}

	/**
	 * Up to n suggestions of what may come at the error: the symbols the parser expects there,
	 * keywords first; with a prefix only keywords starting with it.
	 */
	public List<RecognizedRule> topNrules(int n, boolean all, String prefix) {
		List<RecognizedRule> ret = new ArrayList<RecognizedRule>();
		if (earley == null) {
			return ret;
		}
		for (long p : earley.predict(tokenPos, matrix)) {
			String sym = earley.allSymbols[(int) (p >> 32)];
			String parent = earley.allSymbols[(int) p];
			if (prefix != null && !sym.toUpperCase().startsWith("'" + prefix.toUpperCase())) {
				continue;
			}
			RecognizedRule r = new RecognizedRule(parent, new String[] { sym }, 0, tokenPos, tokenPos, sym.startsWith("'") ? 2 : 1);
			if (!ret.contains(r)) {
				ret.add(r);
			}
		}
		Collections.sort(ret);
		return ret.size() > n ? ret.subList(0, n) : ret;
	}

	/** The message with the offending line and a marker under the error position. */
	public String getDetailedMessage() {
		int lineStart = input.lastIndexOf('\n', Math.max(0, end - 1)) + 1;
		int lineEnd = input.indexOf('\n', end);
		String line = input.substring(lineStart, lineEnd < 0 ? input.length() : lineEnd);
		StringBuilder sb = new StringBuilder(getMessage()).append('\n').append(line).append('\n');
		for (int i = lineStart; i < end; i++) {
			sb.append(' ');
		}
		return sb.append(marker).toString();
	}
}
