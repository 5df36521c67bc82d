/*
 * Immutable authentication result that holds either a principal or an error, never both. The two
 * factories are the only way to build one, and success is derived from whether a principal is
 * present.
 */
package com.oracle.pic.identity.authentication;

import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

/**
 * A successful or failed authentication.
 */
@EqualsAndHashCode
@ToString
public final class SecurityContextImpl implements SecurityContext {

    private final Principal principal;
    private final AuthenticatorError error;

    /**
     * Private, so the factories' null checks guarantee that exactly one field is set.
     */
    private SecurityContextImpl(Principal principal, AuthenticatorError error) {
        this.principal = principal;
        this.error = error;
    }

    public static SecurityContext success(@NonNull Principal principal) {
        return new SecurityContextImpl(principal, null);
    }

    public static SecurityContext error(@NonNull AuthenticatorError error) {
        return new SecurityContextImpl(null, error);
    }

    @Override
    public boolean isSuccess() {
        // A failed context has no principal, so this is false exactly when error() is present.
        return principal != null;
    }

    @Override
    public Optional<Principal> principal() {
        return Optional.ofNullable(principal);
    }

    @Override
    public Optional<AuthenticatorError> error() {
        return Optional.ofNullable(error);
    }
}
