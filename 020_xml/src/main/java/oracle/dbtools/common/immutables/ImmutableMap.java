/*
 * An insertion-ordered, read-only map filled through its Builder. The builder collects entries in
 * a LinkedHashMap, and build hands a fresh copy to the map. The map wraps that copy unmodifiable
 * and sends lookups and entry iteration to it.
 */
package oracle.dbtools.common.immutables;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that cannot be modified, keeping the order its keys were added in.
 */
public final class ImmutableMap<K, V> extends AbstractMap<K, V> {
	private final Map<K, V> entries;

	private ImmutableMap(Map<K, V> entries) {
		this.entries = Collections.unmodifiableMap(entries);
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return entries.entrySet();
	}

	@Override
	public V get(Object key) {
		return entries.get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return entries.containsKey(key);
	}

	/**
	 * Collects entries; a later value for a key replaces the earlier one.
	 */
	public static final class Builder<K, V> {
		private final LinkedHashMap<K, V> entries = new LinkedHashMap<>();

		Builder() {
		}

		public Builder<K, V> add(K key, V value) {
			entries.put(key, value);
			return this;
		}

		public Builder<K, V> add(Map<? extends K, ? extends V> values) {
			// A null map is ignored rather than rejected, so the call then adds nothing.
			if (values != null) {
				entries.putAll(values);
			}
			return this;
		}

		public ImmutableMap<K, V> build() {
			// Building from a copy lets the builder keep taking entries without changing any map
			// already built.
			return new ImmutableMap<>(new LinkedHashMap<>(entries));
		}
	}
}
