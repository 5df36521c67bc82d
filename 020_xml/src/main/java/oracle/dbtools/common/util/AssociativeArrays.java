/*
 * Builder for read-only maps that iterate in insertion order.
 */
package oracle.dbtools.common.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds maps that keep the order of their keys.
 */
public final class AssociativeArrays {
	private AssociativeArrays() {
	}

	public static <K, V> Builder<K, V> builder() {
		return new Builder<>();
	}

	public static final class Builder<K, V> {
		private final Map<K, V> entries = new LinkedHashMap<>();

		public Builder<K, V> add(K key, V value) {
			// Adding a key again replaces its value but keeps its first position.
			entries.put(key, value);
			return this;
		}

		public Map<K, V> build() {
			// The copy keeps built maps unchanged by later add calls on the same builder.
			return Collections.unmodifiableMap(new LinkedHashMap<>(entries));
		}
	}
}
