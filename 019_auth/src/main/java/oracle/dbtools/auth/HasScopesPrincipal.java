package oracle.dbtools.auth;

import java.security.Principal;

/**
 * Represents a logical association with scopes.
 */
public interface HasScopesPrincipal extends Principal {
    /**
     * Used by AuthenticationResult.Builder, which adds each scope as a principal after the
     * identity.
     */
    Iterable<String> scopes();
}
