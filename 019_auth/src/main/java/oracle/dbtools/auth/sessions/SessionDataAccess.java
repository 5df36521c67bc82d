/*
 * Storage side of sessions: create returns a new token of the requested kind and duration for the
 * principals, and validate looks a token up and lets the caller's validator decide.
 */
package oracle.dbtools.auth.sessions;

import java.security.Principal;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.plugin.api.conf.TimeDuration;

/**
 * Stores sessions and finds them by their tokens.
 */
public interface SessionDataAccess {
	SecurityToken create(SecurityToken.Kind kind, IdentityDomain identityDomain, Iterable<Principal> principals,
			TimeDuration duration);

	/**
	 * @return the session of the token, or <code>null</code> when there is none or the validator refuses it
	 */
	Session validate(SecurityToken.Kind kind, CharSequence token, SecurityTokenValidator validator);
}
