package oracle.dbtools.oauth;

import javax.servlet.http.HttpServletRequest;

/**
 * The store of OAuth clients and tokens.
 */
public interface OAuthProvider {
	/**
	 * @throws oracle.dbtools.http.errors.ServletResponseException when the OAuth store cannot be used
	 */
	void checkORDSAvailable();

	/**
	 * @return the client of the identifier, as the request's user authenticated
	 * @throws OAuthException when there is no such client
	 */
	OAuthClient getClientFromIdentifier(String identifier, HttpServletRequest request);

	/**
	 * Revokes a token of the requesting client; with {@link OAuthTokenResetEndpoint.RevokePolicy#CASCADE}
	 * the tokens issued with it go too.
	 */
	void revokeToken(OAuthTokenResetEndpoint.TokenRequest request, String token,
			OAuthTokenResetEndpoint.TokenHint hint, OAuthTokenResetEndpoint.RevokePolicy policy) throws OAuthException;
}
