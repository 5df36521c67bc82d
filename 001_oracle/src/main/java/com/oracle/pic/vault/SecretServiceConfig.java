/*
 * Holds the settings a Vault client is built from: endpoint, TLS, cache, retry and an optional
 * certificate reload interval. Lombok generates getters, setters, copying with-methods and a
 * builder, and Jackson uses that builder to read the object from JSON.
 */
package com.oracle.pic.vault;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.pic.commons.client.http.auth.TlsConfig;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Wither;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration for the secret service client
 */
@Getter
@Setter
@Wither
@lombok.Builder(toBuilder = true, builderClassName = "Builder")
@JsonDeserialize(builder = SecretServiceConfig.Builder.class)
public class SecretServiceConfig {

    private static final Logger log = LoggerFactory.getLogger(SecretServiceConfig.class);

    /**
     * Lombok's NonNull makes the builder, constructor and setters throw on null for this and the
     * next three fields.
     */
    @NonNull
    String endpoint;

    @NonNull
    TlsConfig tlsConfig;

    @NonNull
    CacheConfig cacheConfig;

    @NonNull
    private RetryConfig retryConfig;

    /**
     * Nullable; there is no null check and no default.
     */
    private Long autoReloadCertsIntervalSeconds;

    /**
     * An empty prefix lets Jackson match JSON property names directly to the builder's methods.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
