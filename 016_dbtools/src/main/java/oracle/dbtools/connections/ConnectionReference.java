/*
 * Built only through ReferenceBuilder, which collects pairs in order and hands the private
 * constructor a copy, so later builder calls do not change references already built.
 */
package oracle.dbtools.connections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * What is stored of a connection: the class that rebuilds it and its named values.
 */
public final class ConnectionReference implements Iterable<ReferencePair> {
	private final String className;
	private final List<ReferencePair> values;

	private ConnectionReference(String className, List<ReferencePair> values) {
		this.className = className;
		// Read-only view, so iterator() cannot remove values.
		this.values = Collections.unmodifiableList(values);
	}

	public String getClassName() {
		return className;
	}

	/** The value named key, or null. */
	public ReferencePair get(String key) {
		// Linear search in insertion order; with duplicate keys the first one added wins.
		for (ReferencePair p : values) {
			if (p.getKey().equals(key)) {
				return p;
			}
		}
		return null;
	}

	@Override
	public Iterator<ReferencePair> iterator() {
		return values.iterator();
	}

	public static class ReferenceBuilder {
		private final String className;
		private final List<ReferencePair> values = new ArrayList<ReferencePair>();

		public ReferenceBuilder(String className) {
			this.className = className;
		}

		public ReferenceBuilder addValue(ReferencePair<?> pair) {
			values.add(pair);
			return this;
		}

		public ConnectionReference build() {
			// The copy keeps this builder reusable: values added after build go only into later
			// references.
			return new ConnectionReference(className, new ArrayList<ReferencePair>(values));
		}
	}
}
