/*
 * Holds an encrypted value, usually as char[], and converts plain stored text into that form.
 */
package oracle.dbtools.connections.security;

import oracle.dbtools.connections.ReferencePair;
import oracle.dbtools.connections.StringReferencePair;

/**
 * An encrypted value of a stored connection, as stored.
 */
public class SecureReferencePair<T> extends ReferencePair<T> {
	private final T value;

	public SecureReferencePair(String key, T value) {
		super(key);
		this.value = value;
	}

	@Override
	public T getValue() {
		return value;
	}

	@Override
	public String getStoredValue() {
		// For a char[] value, toString would give the array's identity text, so the characters
		// themselves are written instead.
		return value instanceof char[] ? new String((char[]) value) : super.getStoredValue();
	}

	/** The stored text of a value that is encrypted. */
	public static SecureReferencePair<char[]> convertToSecureReference(StringReferencePair pair) {
		// A null value stays null, so reading it later gives an absent secret.
		return new SecureReferencePair<char[]>(pair.getKey(), pair.getValue() == null ? null : pair.getValue().toCharArray());
	}
}
