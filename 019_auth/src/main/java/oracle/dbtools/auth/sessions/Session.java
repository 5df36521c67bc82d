/*
 * Read-only view of an authenticated session, giving its token, its identity domain and its
 * principals with the user listed first.
 */
package oracle.dbtools.auth.sessions;

import java.security.Principal;

import oracle.dbtools.auth.domain.IdentityDomain;

/**
 * An authenticated session: who it is for and the token that proves it.
 */
public interface Session {
	SecurityToken token();

	IdentityDomain identityDomain();

	/**
	 * @return the user first, then the user's roles or scopes
	 */
	Iterable<Principal> principals();
}
