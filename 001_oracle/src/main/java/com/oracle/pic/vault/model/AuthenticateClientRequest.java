/*
 * Immutable body with one property. Jackson builds it with the nested builder, whose empty
 * withPrefix lets the JSON key request_headers reach the builder method requestHeaders that
 * @JsonProperty names.
 */
package com.oracle.pic.vault.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.List;
import java.util.Map;

/**
 * Login with a signed request: the headers of a request the client signed, which the vault checks with the identity service. Jackson reads it through its Lombok builder; absent keys stay null.
 */
@lombok.Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = AuthenticateClientRequest.Builder.class)
public class AuthenticateClientRequest {

    /**
     * Each header name maps to all of its values, so a repeated header keeps every value; null
     * when the key is absent.
     */
    @JsonProperty("request_headers")
    Map<String, List<String>> requestHeaders;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
