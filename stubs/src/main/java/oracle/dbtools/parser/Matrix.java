// Stand-in for the SQL parser engine's recognition chart (oracle.dbtools.parser.Matrix): filled by
// Earley.parse, it keeps the parse tree and answers which symbols were recognized over a span.
package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.List;

public class Matrix {
	final Parser parser;
	ParseNode root;
	List<LexerToken> src;

	public Matrix(Parser parser) {
		this.parser = parser;
	}

	/** The symbols recognized over tokens [x,y), or null. */
	public Parser.EarleyCell get(int x, int y) {
		if (root == null) {
			return null;
		}
		List<Integer> found = new ArrayList<Integer>();
		for (ParseNode n : root.descendants()) {
			if (n.from == x && n.to == y) {
				for (int s = 0; s < parser.allSymbols.length; s++) {
					if (n.contains(s) && !found.contains(s)) {
						found.add(s);
					}
				}
			}
		}
		return found.isEmpty() ? null : new Parser.EarleyCell(found.stream().mapToInt(Integer::intValue).toArray());
	}
}
