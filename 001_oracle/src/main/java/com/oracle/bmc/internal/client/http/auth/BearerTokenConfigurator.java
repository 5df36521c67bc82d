/*
 * Attaches bearer-token authentication to a JAX-RS client: customizeClient registers a
 * BearerTokenClientFilter built from the configured token, while customizeBuilder leaves the
 * builder unchanged.
 */
package com.oracle.bmc.internal.client.http.auth;

import com.oracle.bmc.auth.bearer.BearerTokenClientAuthenticationConfig;
import com.oracle.bmc.auth.bearer.BearerTokenClientFilter;
import com.oracle.bmc.http.ClientConfigurator;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class BearerTokenConfigurator implements ClientConfigurator {
    @NonNull private final BearerTokenClientAuthenticationConfig config;

    @Override
    public void customizeClient(Client client) {
        client.register(new BearerTokenClientFilter(config.getBearerToken()));
    }

    @Override
    public void customizeBuilder(ClientBuilder builder) {

    }
}
