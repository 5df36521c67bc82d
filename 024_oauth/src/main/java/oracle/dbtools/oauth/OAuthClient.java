package oracle.dbtools.oauth;

/**
 * A client application registered for OAuth.
 */
public interface OAuthClient {
	/**
	 * @return the client's identifier (<code>client_id</code>)
	 */
	String identifier();
}
