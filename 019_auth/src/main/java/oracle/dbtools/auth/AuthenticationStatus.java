package oracle.dbtools.auth;

/**
 * The outcome of authenticating a request.
 */
public enum AuthenticationStatus {
	/** the credentials were checked and are good */
	VALID,
	/** the credentials were checked and are wrong */
	INVALID,
	/** the user is known but may not access the resource */
	NOT_AUTHORIZED,
	/** the resource needs no credentials */
	PUBLIC,
	/** no credentials this authenticator understands were given */
	UNKNOWN
}
