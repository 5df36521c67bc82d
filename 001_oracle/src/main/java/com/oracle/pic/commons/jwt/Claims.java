/*
 * Read access to a token's claim set; every registered claim is optional, and the audience is
 * available singly or as a list.
 */
package com.oracle.pic.commons.jwt;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The claims of a token: the registered ones and any other by name.
 */
public interface Claims {

    Optional<String> getIssuer();

    Optional<String> getSubject();

    Optional<String> getAudience();

    List<String> getAudiences();

    Optional<String> getTokenId();

    Optional<Date> getExpiration();

    Optional<Date> getIssueAt();

    Optional<Date> getNotBefore();

    /**
     * Looks a claim up by name as text; getObjectClaim gives the raw value.
     */
    Optional<String> getClaim(String name);

    Optional<Object> getObjectClaim(String name);

    /**
     * All non-null claims as text (dates as epoch seconds).
     */
    Map<String, String> getClaims();
}
