// Stand-in for the SQL parser engine's base parser (oracle.dbtools.parser.Parser): the symbol
// table (names by index and indexes by name) and the grammar rules a parser exposes.
package oracle.dbtools.parser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Parser {
	public String[] allSymbols = new String[0];
	public Map<String, Integer> symbolIndexes = new HashMap<String, Integer>();
	/** The grammar rules; the recursive-descent stand-ins have none. */
	public Tuple[] rules = new Tuple[0];

	public abstract ParseNode parse(List<LexerToken> src);

	/** Index of a symbol, added to the table when new. */
	public synchronized int getSymbol(String symbol) {
		Integer ii = symbolIndexes.get(symbol);
		if (ii == null) {
			ii = allSymbols.length;
			String[] grown = new String[ii + 1];
			System.arraycopy(allSymbols, 0, grown, 0, ii);
			grown[ii] = symbol;
			allSymbols = grown;
			symbolIndexes.put(symbol, ii);
		}
		return ii;
	}

	/** A grammar rule: head symbol and right-hand side symbols. */
	public static class Tuple {
		public int head;
		public int[] rhs;

		public Tuple(int head, int[] rhs) {
			this.head = head;
			this.rhs = rhs;
		}
	}

	/** The symbols recognized over one span of tokens. */
	public static class EarleyCell {
		private final int[] symbols;

		public EarleyCell(int[] symbols) {
			this.symbols = symbols;
		}

		public int size() {
			return symbols.length;
		}

		/** Index of the symbol recognized as entry i. */
		public int getRule(int i) {
			return symbols[i];
		}

		/** Recognized entries are complete: the position is past the whole right-hand side. */
		public int getPosition(int i) {
			return 1;
		}
	}
}
