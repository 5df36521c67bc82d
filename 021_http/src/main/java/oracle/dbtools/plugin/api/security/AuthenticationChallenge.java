package oracle.dbtools.plugin.api.security;

/**
 * How a client is asked to authenticate, e.g. a <code>WWW-Authenticate</code> header value.
 */
public interface AuthenticationChallenge {
	/**
	 * @return the value of the <code>WWW-Authenticate</code> header, or <code>null</code> when the
	 *         challenge sends none
	 */
	String authenticateHeader();
}
