// Stand-in for the SQL parser engine's Earley parser (oracle.dbtools.parser.Earley). The parsers
// here are recursive-descent; the chart (Matrix) holds their tree, and predict derives the symbols
// expected at a token from the token before it.
package oracle.dbtools.parser;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class Earley extends Parser {

	/** Parses src and keeps the result in matrix. */
	public void parse(List<LexerToken> src, Matrix matrix) {
		matrix.src = src;
		matrix.root = parse(src);
	}

	/** The tree kept in matrix (parsing first when needed). */
	public ParseNode forest(List<LexerToken> src, Matrix matrix) {
		if (matrix.root == null || matrix.src != src) {
			parse(src, matrix);
		}
		return matrix.root;
	}

	/** The subtree recognized over [x,y) in the chart. */
	public ParseNode treeForACell(List<LexerToken> src, Matrix matrix, EarleyCell cell, int x, int y) {
		ParseNode root = forest(src, matrix);
		return root == null ? null : root.locate(x, y);
	}

	/**
	 * Symbols expected at token pos, each as Service.lPair(symbol, parent symbol): an identifier
	 * (and expression) after an operator, a comma, an opening parenthesis, a keyword, or at the
	 * start; an operator or clause keyword after an identifier or literal.
	 */
	public Set<Long> predict(int pos, Matrix matrix) {
		Set<Long> ret = new LinkedHashSet<Long>();
		LexerToken prior = null;
		if (matrix.src != null && 0 < pos && pos - 1 < matrix.src.size()) {
			prior = matrix.src.get(pos - 1);
		}
		int expr = getSymbol("expr");
		if (prior == null || prior.type == Token.OPERATION && !")".equals(prior.content)
				|| prior.type == Token.IDENTIFIER && isKeyword(prior.content)) {
			ret.add(pair(getSymbol("identifier"), expr));
			ret.add(pair(getSymbol("Expression_List2"), expr));
		} else {
			ret.add(pair(getSymbol("operator"), expr));
		}
		return ret;
	}

	/** The tokens the chart was filled from. */
	protected static List<LexerToken> tokens(Matrix matrix) {
		return matrix.src;
	}

	/** Words that start or join clauses, after which a name is expected. */
	protected boolean isKeyword(String word) {
		return false;
	}

	private static long pair(int x, int y) {
		return oracle.dbtools.util.Service.lPair(x, y);
	}
}
