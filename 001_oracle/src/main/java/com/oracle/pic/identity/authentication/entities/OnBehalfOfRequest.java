/*
 * Immutable Jackson request body for a token exchange. Null fields are left out of the JSON, so a
 * request carries only the fields the builder set.
 */
package com.oracle.pic.identity.authentication.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Builder;
import lombok.Value;

/**
 * Asks the identity service for a token to call target services on behalf of a principal (OBO) or
 * as its delegate: the headers the principal signed, its OBO token if it has one, the targets and
 * the token's lifetime.
 */
@Value
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OnBehalfOfRequest {

    /**
     * The kind of token asked for.
     */
    public enum RequestType {
        OBO,
        DELEGATION
    }

    /**
     * The headers as the principal signed them, with each name mapped to all its values.
     */
    @JsonProperty("requestHeaders")
    Map<String, List<String>> requestHeaders;

    @JsonProperty("oboToken")
    String oboToken;

    @JsonProperty("targetServiceNames")
    Set<String> targetServiceNames;

    @JsonProperty("delegateGroups")
    Set<String> delegateGroups;

    @JsonProperty("matchingRules")
    Set<String> matchingRules;

    /**
     * Lifetime of the requested token; its JSON form depends on how the mapper serializes
     * Duration.
     */
    @JsonProperty("expiration")
    Duration expiration;

    @JsonProperty("requestType")
    RequestType requestType;
}
