package com.oracle.pic.identity.authentication.signedRequest;

import com.oracle.pic.identity.authentication.Principal;

import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

/**
 * The outcome of verifying a signed request: the principal that signed it, or the error.
 */
@EqualsAndHashCode
@ToString
public final class VerifierResult {

    private final Principal principal;
    private final SigningError error;

    private VerifierResult(Principal principal, SigningError error) {
        this.principal = principal;
        this.error = error;
    }

    public static VerifierResult of(@NonNull Principal principal) {
        return new VerifierResult(principal, null);
    }

    public static VerifierResult of(@NonNull SigningError error) {
        return new VerifierResult(null, error);
    }

    public boolean isValid() {
        return principal != null;
    }

    public Optional<Principal> getPrincipal() {
        return Optional.ofNullable(principal);
    }

    public Optional<SigningError> getError() {
        return Optional.ofNullable(error);
    }
}
