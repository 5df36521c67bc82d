/*
 * Gets a bearer token from the callback handler through an AccessTokenCallback and, when one is
 * present, passes it to the subclass's verify. A handler that fails, cannot handle the callback,
 * or supplies a null or empty token yields an unknown result, so verify only ever sees a non-empty
 * token. Subclasses use invalidTokenChallenge to attach the injected invalid-token challenge to a
 * failing result.
 */
package oracle.dbtools.auth;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * The base of authenticators of bearer access tokens: asks the callback handler for the token of
 * the request and verifies it; a request without token is {@link AuthenticationStatus#UNKNOWN}.
 */
public abstract class AccessTokenAuthenticatorBase implements Authenticator {
	private final Challenges challenges;

	protected AccessTokenAuthenticatorBase(Challenges challenges) {
		this.challenges = challenges;
	}

	@Override
	public AuthenticationResult authenticate(CallbackHandler callbackHandler) {
		AccessTokenCallback token = new AccessTokenCallback();
		try {
			callbackHandler.handle(new Callback[] { token });
		} catch (IOException | UnsupportedCallbackException e) {
			return AuthenticationResult.unknown();
		}
		if (token.token() == null || token.token().isEmpty()) {
			return AuthenticationResult.unknown();
		}
		return verify(token.token());
	}

	/**
	 * @return the outcome of checking the token
	 */
	protected abstract AuthenticationResult verify(String token);

	protected AuthenticationChallenge invalidTokenChallenge() {
		return challenges.invalidToken();
	}

	/**
	 * Asks for the bearer token of the request, <code>null</code> when it has none.
	 */
	public static final class AccessTokenCallback implements Callback {
		/**
		 * Stays null unless the handler calls token(String) while handling the callback.
		 */
		private String token;

		public String token() {
			return token;
		}

		public void token(String token) {
			this.token = token;
		}
	}
}
