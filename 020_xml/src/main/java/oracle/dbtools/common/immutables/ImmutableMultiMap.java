/*
 * A read-only multi map made by its Builder, which records each pair twice. Once under its key in
 * an insertion-ordered map of lists, and once in a flat list of pairs in the order added. Lookups
 * by key read the grouped lists, while entries and isEmpty use the flat list. Equality, hash code
 * and text depend only on the grouped lists.
 */
package oracle.dbtools.common.immutables;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * A multi map that cannot be modified.
 */
public final class ImmutableMultiMap<K, V> implements MultiMap<K, V> {
	/**
	 * Values per key in the order they were added; build makes each list unmodifiable.
	 */
	private final Map<K, List<V>> values;
	private final ImmutableCollection<Map.Entry<K, V>> entries;

	private ImmutableMultiMap(Map<K, List<V>> values, List<Map.Entry<K, V>> entries) {
		this.values = values;
		this.entries = new ImmutableCollection<>(entries);
	}

	@Override
	public V get(K key) {
		List<V> list = values.get(key);
		// Gives the first value added for the key, and null when the key is absent.
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	@Override
	public ImmutableCollection<V> values(K key) {
		List<V> list = values.get(key);
		// An unknown key gives an empty collection rather than null.
		return new ImmutableCollection<>(list == null ? Collections.emptyList() : list);
	}

	@Override
	public ImmutableCollection<Map.Entry<K, V>> entries() {
		return entries;
	}

	@Override
	public Set<K> keySet() {
		return Collections.unmodifiableSet(values.keySet());
	}

	@Override
	public boolean isEmpty() {
		return entries.isEmpty();
	}

	@Override
	public boolean equals(Object obj) {
		// Maps with the same values per key are equal even when their pairs were added in a
		// different interleaving. For example, (a,1),(b,2) equals (b,2),(a,1).
		return obj instanceof ImmutableMultiMap && ((ImmutableMultiMap<?, ?>) obj).values.equals(values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return values.toString();
	}

	/**
	 * Collects key and value pairs; a key may get several values.
	 */
	public static final class Builder<K, V> {
		private final LinkedHashMap<K, List<V>> values = new LinkedHashMap<>();
		private final List<Map.Entry<K, V>> entries = new ArrayList<>();

		Builder() {
		}

		public Builder<K, V> add(K key, V value) {
			// A key's list is created with its first value, so every key in the map has at least
			// one value.
			values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
			entries.add(new SimpleImmutableEntry<>(key, value));
			return this;
		}

		public Builder<K, V> add(MultiMap<? extends K, ? extends V> other) {
			// Replays the other map's pairs in their order, so every value of every key is kept,
			// after any already added.
			for (Map.Entry<? extends K, ? extends V> entry : other.entries()) {
				add(entry.getKey(), entry.getValue());
			}
			return this;
		}

		/**
		 * Adds the pair unless the key already has a value.
		 * @return whether the pair was added
		 */
		public boolean addIfAbsent(K key, V value) {
			// Only the key is checked, so a second value for an existing key is never added here.
			if (values.containsKey(key)) {
				return false;
			}
			add(key, value);
			return true;
		}

		/**
		 * @return the first value added for the key, or <code>null</code>
		 */
		public V get(K key) {
			List<V> list = values.get(key);
			// A key that is present always has a non-empty list, so get(0) cannot fail.
			return list == null ? null : list.get(0);
		}

		public boolean isEmpty() {
			return entries.isEmpty();
		}

		public ImmutableMultiMap<K, V> build() {
			LinkedHashMap<K, List<V>> copy = new LinkedHashMap<>();
			// Copies each list, so the built map does not change when the builder takes more
			// pairs.
			values.forEach((k, v) -> copy.put(k, Collections.unmodifiableList(new ArrayList<>(v))));
			return new ImmutableMultiMap<>(copy, new ArrayList<>(entries));
		}
	}
}
