package com.oracle.pic.commons.client.http.auth;

import java.beans.ConstructorProperties;

import javax.ws.rs.client.Client;

import lombok.NonNull;

/**
 * Configures a JAX RS client to send a bearer token with each request.
 *
 * This registers a filter that adds the token from the config.
 */
public class BearerTokenConfigurator {

    @NonNull
    private final BearerTokenClientAuthenticationConfig config;

    /**
     * Registers the bearer token filter on the client.
     */
    public void customizeClient(Client client) {
        // The filter keeps the token string it is given here, so it is read from the config once,
        // at registration time.
        client.register(new BearerTokenClientFilter(config.getBearerToken()));
    }

    @ConstructorProperties("config")
    public BearerTokenConfigurator(@NonNull BearerTokenClientAuthenticationConfig config) {
        this.config = config;
    }
}
