/*
 * Offers the same operations as SessionDataAccess, but validate takes no validator, so the checks
 * applied to a token are up to the implementation.
 */
package oracle.dbtools.auth.sessions;

import java.security.Principal;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.plugin.api.conf.TimeDuration;

/**
 * Starts sessions and resumes them from their tokens.
 */
public interface Sessions {
	SecurityToken create(SecurityToken.Kind kind, IdentityDomain identityDomain, Iterable<Principal> principals,
			TimeDuration duration);

	Session validate(SecurityToken.Kind kind, CharSequence token);
}
