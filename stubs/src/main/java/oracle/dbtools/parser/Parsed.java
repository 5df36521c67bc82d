// Stand-in for the SQL parser engine's parse result (oracle.dbtools.parser.Parsed): input text,
// tokens, chart and tree.
package oracle.dbtools.parser;

import java.util.List;

import oracle.dbtools.parser.plsql.SyntaxError;

public class Parsed {
	private final String input;
	private final List<LexerToken> src;
	private final Earley earley;
	private final Matrix matrix;
	private final ParseNode root;

	public Parsed(String input, Earley earley, String rootSymbol) {
		this(input, LexerToken.parse(input), earley, rootSymbol);
	}

	public Parsed(String input, List<LexerToken> src, Earley earley, String rootSymbol) {
		this.input = input;
		this.src = src;
		this.earley = earley;
		this.matrix = new Matrix(earley);
		earley.parse(src, matrix);
		this.root = matrix.root;
		if (root != null && rootSymbol != null) {
			root.addContent(earley.getSymbol(rootSymbol));
		}
	}

	public String getInput() {
		return input;
	}

	public List<LexerToken> getSrc() {
		return src;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public ParseNode getRoot() {
		return root;
	}

	public Earley getEarley() {
		return earley;
	}

	/** The syntax error of the input, or null when it parsed. */
	public SyntaxError getSyntaxError() {
		return root == null ? new SyntaxError(input, src, src.size(), "no parse") : null;
	}
}
