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

	/** The rules recognized (completely) over tokens [x,y), or null. */
	public Parser.EarleyCell get(int x, int y) {
		if (root == null) {
			return null;
		}
		List<Integer> rules = new ArrayList<Integer>();
		List<Integer> positions = new ArrayList<Integer>();
		for (ParseNode n : root.descendants()) {
			if (n.from == x && n.to == y) {
				List<String> parts = n.flatten();
				int[] rhs = parts.stream().mapToInt(parser::getSymbol).toArray();
				for (int s = 0; s < parser.allSymbols.length; s++) {
					if (n.contains(s)) {
						int r = parser.getRule(s, rhs.length == 0 ? new int[] { s } : rhs);
						if (!rules.contains(r)) {
							rules.add(r);
							positions.add(Math.max(1, rhs.length));
						}
					}
				}
			}
		}
		return rules.isEmpty() ? null : new Parser.EarleyCell(rules.stream().mapToInt(Integer::intValue).toArray(),
				positions.stream().mapToInt(Integer::intValue).toArray());
	}
}
