/*
 * Holds an immutable key and value, such as a parameter name with its checked value; it defines no
 * equals or hashCode of its own.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.parser;

/**
 * A parameter name and its checked value.
 */
public class Pair<K, V> {
	private final K key;
	private final V value;

	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
