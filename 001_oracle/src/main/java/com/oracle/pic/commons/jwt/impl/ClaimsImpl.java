/*
 * Wraps a nimbus claims set and exposes its registered claims as Optionals that are empty when the
 * claim is absent. Custom claims come back as strings or as raw objects. getClaims() flattens all
 * non-null claims into a string map.
 */
package com.oracle.pic.commons.jwt.impl;

import com.nimbusds.jwt.JWTClaimsSet;
import com.oracle.pic.commons.jwt.Claims;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import static com.oracle.pic.commons.jwt.impl.Utils.checkArgument;
import static com.oracle.pic.commons.jwt.impl.Utils.checkNotNull;
import static com.oracle.pic.commons.jwt.impl.Utils.stringIsNullOrEmpty;

class ClaimsImpl implements Claims {
    private final JWTClaimsSet claimsSet;

    ClaimsImpl(JWTClaimsSet claimsSet) {
        checkNotNull(claimsSet);
        this.claimsSet = claimsSet;
    }

    @Override
    public Optional<String> getIssuer() {
        return Optional.ofNullable(claimsSet.getIssuer());
    }

    @Override
    public Optional<String> getSubject() {
        return Optional.ofNullable(claimsSet.getSubject());
    }

    @Override
    public Optional<String> getAudience() {
        // The emptiness check lets get(0) run only when at least one audience exists. With the
        // audiences ["a", "b"], the result is "a".
        List<String> audiences = claimsSet.getAudience();
        if (audiences.isEmpty()) {
            return Optional.empty();
        }
        return Optional.ofNullable(audiences.get(0));
    }

    @Override
    public List<String> getAudiences() {
        return claimsSet.getAudience();
    }

    @Override
    public Optional<String> getTokenId() {
        return Optional.ofNullable(claimsSet.getJWTID());
    }

    @Override
    public Optional<Date> getExpiration() {
        return Optional.ofNullable(claimsSet.getExpirationTime());
    }

    @Override
    public Optional<Date> getIssueAt() {
        return Optional.ofNullable(claimsSet.getIssueTime());
    }

    @Override
    public Optional<Date> getNotBefore() {
        return Optional.ofNullable(claimsSet.getNotBeforeTime());
    }

    @Override
    public Optional<String> getClaim(String name) {
        // A null or empty name throws IllegalArgumentException. A claim that is present but is not
        // a string makes getStringClaim throw ParseException, which becomes an empty result
        // instead of an error.
        checkArgument(!stringIsNullOrEmpty(name));
        try {
            return Optional.ofNullable(claimsSet.getStringClaim(name));
        } catch (ParseException e) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<Object> getObjectClaim(String name){
        checkArgument(!stringIsNullOrEmpty(name));
        return Optional.ofNullable(claimsSet.getClaim(name));
    }

    @Override
    public Map<String, String> getClaims() {
        // Copies the claims into a mutable map, so null values can be removed without touching the
        // wrapped claims set.
        Map<String, Object> nonNullValueMap = new HashMap<>(claimsSet.getClaims());
        // Instead of checking for null before insertion, we remove null values all at once.
        nonNullValueMap.values().removeIf(Objects::isNull);

        Map<String, String> transformedMap = new HashMap<>();
        for (Map.Entry<String, Object> entity : nonNullValueMap.entrySet()) {
            // The aud claim holds a list, so its first element is stored instead of the list's
            // text form.
            if ("aud".equals(entity.getKey())) {
                // Only the first audience is kept in this map.
                transformedMap.put(entity.getKey(), claimsSet.getAudience().get(0));
            } else if (entity.getValue() instanceof Date) {
                // Dates become whole seconds since the epoch, with the remainder dropped. For
                // example, 1500999 ms is stored as "1500".
                transformedMap.put(entity.getKey(), Long.toString(((Date) entity.getValue()).getTime() / 1000));
            } else {
                // Every other value uses its toString(), so numbers and lists keep their default
                // text form.
                transformedMap.put(entity.getKey(), entity.getValue().toString());
            }
        }
        return transformedMap;
    }
}
