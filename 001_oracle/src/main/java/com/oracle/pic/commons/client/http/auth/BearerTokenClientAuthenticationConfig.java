/*
 * Holds one bearer token for client authentication. Jackson builds it through the Lombok builder,
 * or it can be read from the BEARER_TOKEN environment variable.
 */
package com.oracle.pic.commons.client.http.auth;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.NonNull;

@JsonDeserialize(builder = BearerTokenClientAuthenticationConfig.Builder.class)
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
public class BearerTokenClientAuthenticationConfig {
    private static final String TOKEN_KEY = "BEARER_TOKEN";

    @JsonProperty
    @NonNull
    String bearerToken;

    public static BearerTokenClientAuthenticationConfig fromEnvironmentVariables() {
        String serverCaPemPathEnvVar = System.getenv(TOKEN_KEY);
        return BearerTokenClientAuthenticationConfig.builder()
                .bearerToken(serverCaPemPathEnvVar)
                .build();
    }

    public static boolean isBearerTokenEnvSetup() {
        return System.getenv(TOKEN_KEY) != null;
    }

    /**
     * The empty body lets Jackson use Lombok's builder setters, which carry no "with" prefix.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

    }
}
