package oracle.dbtools.auth;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Pseudo-service that depends on all available authenticators.
 */
@Provides
class AllAuthenticators {   
    /**
     * Taking every Authenticator as a constructor argument forces each one to be created when this
     * service is.
     */
    @Inject
    AllAuthenticators(Iterable<Authenticator> authenticators) {
        // Do Nothing
    }
}
