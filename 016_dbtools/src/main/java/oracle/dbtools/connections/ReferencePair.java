/*
 * Base of every keyed value in a connection reference: a subclass supplies the typed value, and
 * storage writes the value's text form under the key.
 */
package oracle.dbtools.connections;

/**
 * One named value of a stored connection.
 */
public abstract class ReferencePair<T> {
	private final String key;

	protected ReferencePair(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public abstract T getValue();

	/** The value as stored in the connections file. */
	public String getStoredValue() {
		// The text form is the value's toString; a null value stays null and never becomes the
		// text "null".
		Object v = getValue();
		return v == null ? null : v.toString();
	}
}
