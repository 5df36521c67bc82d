/*
 * A read-only view of a map from each key to many values, as query parsing returns. get gives a
 * key's first value, values gives all of a key's values, and entries gives every pair in insertion
 * order.
 */
package oracle.dbtools.plugin.api.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A map that holds one or more values for each key, in the order they were added.
 */
public interface MultiMap<K, V> {
	/**
	 * @return the first value of the key, or <code>null</code>
	 */
	V get(K key);

	/**
	 * @return all values of the key, empty when it has none
	 */
	Collection<V> values(K key);

	/**
	 * @return each key and value pair, in the order added
	 */
	Collection<Map.Entry<K, V>> entries();

	Set<K> keySet();

	boolean isEmpty();
}
