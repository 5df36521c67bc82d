// Stand-in for the Arbori query engine's result row (oracle.dbtools.arbori.Tuple): one parse node
// per attribute of its predicate.
package oracle.dbtools.arbori;

import java.util.Arrays;

import oracle.dbtools.parser.ParseNode;

public class Tuple {
	final ParseNode[] values;

	Tuple(ParseNode[] values) {
		this.values = values;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Tuple && Arrays.equals(values, ((Tuple) o).values);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}

	@Override
	public String toString() {
		return Arrays.toString(values);
	}
}
