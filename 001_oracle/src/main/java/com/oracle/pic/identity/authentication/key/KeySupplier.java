/*
 * Looks up keys by id and may also report claims and an issuer for that id; an implementer need
 * provide only getKey.
 */
package com.oracle.pic.identity.authentication.key;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;

/**
 * Supplies the key of a key id (public keys to verify, private keys to sign), and the claims the
 * key's owner carries.
 */
public interface KeySupplier<T> {

    @Nonnull
    Optional<T> getKey(@Nonnull String keyId);

    /**
     * Claims known from the key itself (for example from its certificate), by claim name.
     */
    default Map<String, List<String>> getClaims(String keyId) {
        // By default there are no claims and no issuer, so callers must cope with empty results.
        return Collections.emptyMap();
    }

    /**
     * The issuer of the key id's key, when known.
     */
    default Optional<String> getIssuer(String keyId) {
        return Optional.empty();
    }
}
