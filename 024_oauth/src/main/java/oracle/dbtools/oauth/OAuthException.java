/*
 * Builds OAuth error responses through two factories: 403 access_denied and 400 invalid_request.
 * Each one logs at FINE and keeps its error code both in the Reason and in a field for error().
 */
package oracle.dbtools.oauth;

import java.util.logging.Level;

import oracle.dbtools.common.Translatables;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServletResponseException;

/**
 * An OAuth error (RFC 6749 section 5.2), answered with its HTTP status.
 */
public class OAuthException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	private final String error;

	private OAuthException(int status, String error, String description, Throwable cause) {
		// The description is marked not translatable, so it is sent as written.
		super(status, Level.FINE, cause, Reason.reason(error, Translatables.notTranslatable(description)));
		this.error = error;
	}

	/**
	 * @return the OAuth error code, e.g. <code>invalid_request</code>
	 */
	public String error() {
		return error;
	}

	/**
	 * The client or user may not do what it asked.
	 */
	public static OAuthException accessDenied() {
		return new OAuthException(403, "access_denied", "Access denied", null);
	}

	/**
	 * The request misses or misuses a parameter.
	 */
	public static OAuthException invalidRequest(Throwable cause, String field) {
		// The message names the parameter, e.g. field "client_id" gives "The parameter client_id
		// is missing or not valid".
		return new OAuthException(400, "invalid_request", "The parameter " + field + " is missing or not valid", cause);
	}
}
