/*
 * Immutable response holder read by Jackson, which ignores any unknown fields in the response.
 */
package com.oracle.pic.identity.authentication.entities;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Value;

/**
 * A token issued by the identity service: {"token": "..."}.
 */
@Value
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecurityToken {
    @JsonProperty("token")
    String token;

    /**
     * An explicit creator lets Jackson build this immutable object, which has no setters.
     */
    @JsonCreator
    public SecurityToken(@JsonProperty("token") String token) {
        this.token = token;
    }
}
