// Stand-in for the parser engine's suggestion of a grammar rule at a position
// (oracle.dbtools.parser.RecognizedRule): head, right-hand side, how far it is recognized, the span
// [X,Y) and a weight for ranking.
package oracle.dbtools.parser;

import java.util.Arrays;

public class RecognizedRule implements Comparable<RecognizedRule> {
	public String head;
	public String[] rhs;
	public int pos;
	public int X;
	public int Y;
	public long weight;

	public RecognizedRule(String head, String[] rhs, int pos, int x, int y, long weight) {
		this.head = head;
		this.rhs = rhs;
		this.pos = pos;
		this.X = x;
		this.Y = y;
		this.weight = weight;
	}

	/** The rule of input with another right-hand side (and head, when not null). */
	public RecognizedRule(RecognizedRule input, String[] rhs, String head) {
		this(head == null ? input.head : head, rhs, Math.min(input.pos, Math.max(0, rhs.length - 1)), input.X, input.Y,
				input.weight);
	}

	/** The rule of input replaced by a grammar rule given by symbol indexes. */
	public RecognizedRule(RecognizedRule input, int pos, int[] rhs, int head) {
		this(String.valueOf(head), Arrays.stream(rhs).mapToObj(String::valueOf).toArray(String[]::new), pos, input.X,
				input.Y, input.weight);
	}

	/** True when the symbol expected next is a keyword ('WORD'). */
	public boolean isKeyword() {
		return pos < rhs.length && rhs[pos].startsWith("'") && rhs[pos].length() > 2
				&& Character.isLetter(rhs[pos].charAt(1));
	}

	@Override
	public int compareTo(RecognizedRule o) {
		if (weight != o.weight) {
			return Long.compare(o.weight, weight);
		}
		return toString().compareTo(o.toString());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RecognizedRule && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return head + ": " + String.join(" ", rhs) + " @" + pos;
	}
}
