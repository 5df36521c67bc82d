/*
 * Immutable claim triple that Jackson can read from JSON; Lombok's @Value supplies getters, equals
 * and hashCode.
 */
package com.oracle.pic.identity.authentication;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Value;

/**
 * A claim of a principal: its name, value and who asserted it (e.g. "h" for a signed header).
 */
@Value
public class Claim {
    String key;
    String value;
    String issuer;

    /**
     * The explicit creator lets Jackson fill the final fields; equal triples compare equal, so a
     * set of claims keeps only one copy.
     */
    @JsonCreator
    public Claim(@JsonProperty("key") String key, @JsonProperty("value") String value,
            @JsonProperty("issuer") String issuer) {
        this.key = key;
        this.value = value;
        this.issuer = issuer;
    }
}
