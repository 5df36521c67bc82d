/*
 * Asks each Authenticator found through the instance locator, in the order the locator gives, to
 * authenticate a request, and stops at the first result whose status is not UNKNOWN.
 */
package oracle.dbtools.auth;

import jakarta.inject.Inject;

import java.util.Iterator;

import javax.security.auth.callback.CallbackHandler;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Iterates through all Authenticator instances and returns the first <i>non-{@link AuthenticationStatus#UNKNOWN unknown}</i> result.
 *
 */
@Provides
public class Authenticators {

    /**
     * Authenticates the given request
     * @param callbackHandler the callback handler 
     * @return the result
     */
    public AuthenticationResult authenticate(CallbackHandler callbackHandler){
        // The locator is queried on every call, so the set of authenticators is whatever it
        // returns at that moment.
        final Iterable<Authenticator> authenticators = services.select(PROVIDES_AUTHENTICATOR);
        // Stays as UNKNOWN with no challenge when no authenticator is found.
        AuthenticationResult result = AuthenticationResult.unknown();

        if (!NullOrEmpty.nullOrEmpty(authenticators)) {
            Iterator<Authenticator> iterator = authenticators.iterator();
            while (iterator.hasNext()) {
                Authenticator authenticator = iterator.next();
                result = authenticator.authenticate(callbackHandler);
                // Any other status ends the search. If every authenticator answers UNKNOWN, the
                // last one's result, with its challenge, is returned.
                if (!AuthenticationStatus.UNKNOWN.equals(result.status())) {
                    break;
                }
            }
        } else {
            log.warning("No Authenticator services available");
        }

        return result;
    }


    @Inject
    Authenticators(Log log, InstanceLocator services) {
        this.log = log;
        this.services = services;
    }


    private final Log log;
    private final InstanceLocator services;

    private static final TypeQualifier<Authenticator> PROVIDES_AUTHENTICATOR =
            TypeQualifier.provides(Authenticator.class);
}
