package com.oracle.pic.commons.crypto;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;

/**
 * Looks up keys of type T by key id, with optional extra claims and issuer.
 */
public interface KeySupplier<T> {

    /**
     * Return the key associated with this keyId
     *
     * @param keyId  the key id to use
     * @return empty if the key could not be found
     */
    @Nonnull
    Optional<T> getKey(@Nonnull String keyId);

    /**
     * Return any extra claims for the token.  This is useful for
     * additional validation.
     *
     * @param keyId to ask for claims
     * @return never null.
     */
    default Map<String, String> getClaims(String keyId) {
        // A new map is returned on each call, so callers may modify it.
        return new HashMap<>();
    }

    /**
     * Optionally return an issuer for the token.  This is useful in the case of
     * backend to backend token exchanges.
     *
     * @param keyId the key to use
     * @return the optional issuer
     */
    default Optional<String> getIssuer(String keyId) {
        return Optional.empty();
    }


}
