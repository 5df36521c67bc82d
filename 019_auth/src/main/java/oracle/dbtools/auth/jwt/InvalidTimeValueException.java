/*
 * Checked exception that carries only a message, so callers checking token time claims must catch
 * or declare it.
 */
package oracle.dbtools.auth.jwt;

/**
 * A token's time claim (expiry, not-before, issued-at) rules it out.
 */
public class InvalidTimeValueException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidTimeValueException(String message) {
		super(message);
	}
}
