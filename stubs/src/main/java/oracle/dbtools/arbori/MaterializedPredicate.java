// Stand-in for the Arbori query engine's materialized relation
// (oracle.dbtools.arbori.MaterializedPredicate): named attributes and the tuples of parse nodes.
package oracle.dbtools.arbori;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.ParseNode;

public class MaterializedPredicate {
	private final List<String> attributes;
	private final Set<Tuple> tuples = new LinkedHashSet<Tuple>();

	MaterializedPredicate(List<String> attributes) {
		this.attributes = new ArrayList<String>(attributes);
	}

	void add(ParseNode[] values) {
		tuples.add(new Tuple(values));
	}

	List<String> attributes() {
		return attributes;
	}

	public int arity() {
		return attributes.size();
	}

	public int cardinality() {
		return tuples.size();
	}

	public Set<Tuple> getTuples() {
		return tuples;
	}

	/** Position of the attribute, or null when the predicate has none of that name. */
	public Integer getAttribute(String name) {
		int i = attributes.indexOf(name);
		return i < 0 ? null : i;
	}

	public String getAttribute(int i) {
		return attributes.get(i);
	}

	/** The node of the tuple for the attribute, or null. */
	public ParseNode getAttribute(Tuple t, String name) {
		Integer i = getAttribute(name);
		return i == null ? null : t.values[i];
	}

	@Override
	public String toString() {
		return attributes + " " + tuples;
	}
}
