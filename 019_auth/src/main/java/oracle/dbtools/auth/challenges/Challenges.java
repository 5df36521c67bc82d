package oracle.dbtools.auth.challenges;

import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * The challenges clients are sent.
 */
public final class Challenges {
	private Challenges() {
	}

	/** asks for nothing */
	public static final AuthenticationChallenge NO_CHALLENGE = challenge(null);

	/** asks for HTTP basic credentials */
	public static final AuthenticationChallenge BASIC = challenge("Basic realm=\"Restricted\"");

	/** asks for an OAuth bearer token */
	public static final AuthenticationChallenge BEARER = challenge("Bearer");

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
