/*
 * Checked exception carrying only a message; JWTParser.parse declares it among its failures.
 */
package oracle.dbtools.oauth.jwt;

/**
 * The keys to verify a token with cannot be had, e.g. the key set could not be fetched.
 */
public class InvalidJWKStateException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidJWKStateException(String message) {
		super(message);
	}
}
