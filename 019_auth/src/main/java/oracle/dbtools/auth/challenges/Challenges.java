/*
 * Supplies fixed authentication challenges, each a small object that returns its authenticate
 * header text. The injectable instance holds no state, and invalidToken always returns the shared
 * INVALID_TOKEN constant.
 */
package oracle.dbtools.auth.challenges;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * The challenges clients are sent.
 */
@Provides
public class Challenges {
	@Inject
	public Challenges() {
	}

	/**
	 * @return the challenge sent with a bearer token that is not valid
	 */
	public AuthenticationChallenge invalidToken() {
		return INVALID_TOKEN;
	}

	/** asks for nothing */
	public static final AuthenticationChallenge NO_CHALLENGE = challenge(null);

	/** asks for HTTP basic credentials */
	public static final AuthenticationChallenge BASIC = challenge("Basic realm=\"Restricted\"");

	/** tells the client its bearer token is not valid */
	public static final AuthenticationChallenge INVALID_TOKEN = challenge("Bearer error=\"invalid_token\"");

	/**
	 * A null header, as in NO_CHALLENGE, is returned as is and shown as none by toString.
	 */
	private static AuthenticationChallenge challenge(String header) {
		return new AuthenticationChallenge() {
			@Override
			public String authenticateHeader() {
				return header;
			}

			@Override
			public String toString() {
				return header == null ? "none" : header;
			}
		};
	}
}
