/*
 * Creates and validates session tokens by delegating to the first SessionDataAccess from the
 * injected sources. Refresh tokens are rejected in both operations with an
 * IllegalArgumentException whose message is the kind. Validation takes the current time once and
 * passes it to a TokenDurationValidator, which the data access layer uses to judge the token.
 */
package oracle.dbtools.auth.sessions;

import jakarta.inject.Inject;

import java.security.Principal;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class SessionsProvider implements Sessions {
    
    @Inject
    SessionsProvider(Iterable<SessionDataAccess> providers) {
	// Only the first source is kept, and any others are ignored.
	data = Iterables.first(providers);
    }

    @Override
    public SecurityToken create(SecurityToken.Kind sessionKind, IdentityDomain identityDomain, Iterable<Principal> principals, TimeDuration duration) {
	if (SecurityToken.Kind.REFRESH == sessionKind) {
	    throw new IllegalArgumentException (sessionKind.toString());
	}
	return data.create(sessionKind, identityDomain, principals, duration);
    }

    @Override
    public Session validate(SecurityToken.Kind tokenKind, CharSequence accessToken) {
	if (SecurityToken.Kind.REFRESH == tokenKind) {
	    throw new IllegalArgumentException (tokenKind.toString());
	}
	// The clock is read once here, so every duration check in this validation uses the same
	// instant.
	final SecurityTokenValidator validator = new TokenDurationValidator(tokenKind, System.currentTimeMillis());
	final Session session = data.validate(tokenKind, accessToken, validator);
	return session;
    }
    
    private final SessionDataAccess data;
}
