/*
 * Caches tenant mappings in a ConcurrentHashMap, filling misses through the loader. With load
 * false, a lookup only reads the cache and never calls the loader.
 */
package oracle.dbtools.url.mapping.tenant;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * The tenant mappings loaded so far, by key; a key without mapping is not remembered.
 */
public final class TenantMappingCache<K, V> {
	private final Function<Object, Optional<V>> loader;
	private final ConcurrentHashMap<K, V> mappings = new ConcurrentHashMap<>();

	TenantMappingCache(Function<Object, Optional<V>> loader) {
		this.loader = loader;
	}

	/**
	 * @param load whether to load a mapping that is not cached yet
	 */
	public Optional<V> mapping(K key, boolean load) {
		// A null key throws NullPointerException from the ConcurrentHashMap.
		V cached = mappings.get(key);
		if (cached != null || !load) {
			return Optional.ofNullable(cached);
		}
		Optional<V> loaded = loader.apply(key);
		// Two threads may load the same key at once. putIfAbsent keeps the first value stored and
		// both threads return that value, so callers share one instance per key.
		loaded.ifPresent(v -> mappings.putIfAbsent(key, v));
		return loaded.map(v -> mappings.getOrDefault(key, v));
	}

	/**
	 * Loads the mapping again in place of the given one.
	 */
	public Optional<V> refresh(K key, V existing) {
		// The entry is removed only if it still holds the given mapping. A mapping that another
		// thread has already refreshed stays cached and is returned.
		mappings.remove(key, existing);
		return mapping(key, true);
	}
}
