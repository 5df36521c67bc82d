// Stand-in for the SQL parser engine's base parser (oracle.dbtools.parser.Parser): the symbol
// table (names by index and indexes by name) and the grammar rules a parser exposes.
package oracle.dbtools.parser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Parser {
	public String[] allSymbols = new String[0];
	public Map<String, Integer> symbolIndexes = new HashMap<String, Integer>();
	/** The rules seen in parse trees (head and the symbols of its parts), added as met. */
	public Tuple[] rules = new Tuple[0];
	private final Map<String, Integer> ruleIndexes = new HashMap<String, Integer>();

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

	/** Index of the rule head -> rhs, added when new. */
	public synchronized int getRule(int head, int[] rhs) {
		String key = head + ":" + java.util.Arrays.toString(rhs);
		Integer i = ruleIndexes.get(key);
		if (i == null) {
			i = rules.length;
			Tuple[] grown = java.util.Arrays.copyOf(rules, i + 1);
			grown[i] = new Tuple(head, rhs);
			rules = grown;
			ruleIndexes.put(key, i);
		}
		return i;
	}

	/**
	 * A grammar rule: head symbol and right-hand side symbols. Rules order by head, then by their
	 * right-hand sides, so the rules of one head sort together (a rule with an empty right-hand
	 * side first).
	 */
	public class Tuple implements Comparable<Tuple> {
		public int head;
		public int[] rhs;

		public Tuple(int head, int[] rhs) {
			this.head = head;
			this.rhs = rhs;
		}

		@Override
		public int compareTo(Tuple o) {
			if (head != o.head) {
				return Integer.compare(head, o.head);
			}
			return java.util.Arrays.compare(rhs, o.rhs);
		}

		/** head: rhs symbols */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(allSymbols[head]).append(':');
			for (int t : rhs) {
				sb.append(' ').append(allSymbols[t]);
			}
			return sb.toString();
		}
	}

	/** The rules recognized over one span of tokens, each with how much of it is recognized. */
	public static class EarleyCell {
		private final int[] rules;
		private final int[] positions;

		public EarleyCell(int[] rules, int[] positions) {
			this.rules = rules;
			this.positions = positions;
		}

		public int size() {
			return rules.length;
		}

		/** Index (in Parser.rules) of entry i. */
		public int getRule(int i) {
			return rules[i];
		}

		/** How many right-hand side symbols of entry i are recognized. */
		public int getPosition(int i) {
			return positions[i];
		}
	}
}
