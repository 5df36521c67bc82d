/*
 * Checked exception with a message only, declared by JWTParser.parse.
 */
package oracle.dbtools.oauth.jwt;

/**
 * A token is not a well formed JSON web token.
 */
public class InvalidJWTException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidJWTException(String message) {
		super(message);
	}
}
