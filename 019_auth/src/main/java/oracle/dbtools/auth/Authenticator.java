package oracle.dbtools.auth;

import javax.security.auth.callback.CallbackHandler;

/**
 * Checks the credentials a request carries.
 */
public interface Authenticator {
	/**
	 * @param callbackHandler gives the credentials and the request
	 * @return the outcome; {@link AuthenticationStatus#UNKNOWN} when no credentials of this
	 *         authenticator's kind were given
	 */
	AuthenticationResult authenticate(CallbackHandler callbackHandler);
}
