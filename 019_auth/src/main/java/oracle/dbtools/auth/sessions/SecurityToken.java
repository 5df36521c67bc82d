/*
 * Describes a token by its kind and expiry time, with toString giving the text the client
 * receives.
 */
package oracle.dbtools.auth.sessions;

/**
 * A token a client presents to resume an authenticated session.
 */
public interface SecurityToken {
	enum Kind {
		/** proves a session, for a short time */
		ACCESS,
		/** gets a new access token, for a long time */
		REFRESH,
		/** the cookie of a browser session */
		SESSION
	}

	Kind kind();

	/**
	 * @return when the token stops being valid, in milliseconds
	 */
	long expires();

	/**
	 * @return the token as sent to the client
	 */
	@Override
	String toString();
}
