/*
 * Holds GrantType; the private constructor prevents instances, so only the nested enum is used.
 */
package oracle.dbtools.oauth;

/**
 * The OAuth token endpoint's vocabulary.
 */
public final class OAuthTokenEndpoint {
	private OAuthTokenEndpoint() {
	}

	/**
	 * The <code>grant_type</code>s a token may be requested with.
	 */
	public enum GrantType {
		AUTHORIZATION_CODE, CLIENT_CREDENTIALS, PASSWORD, REFRESH_TOKEN
	}
}
