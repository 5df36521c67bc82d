// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.bearer.BearerTokenConfigurator: registers the bearer-token filter on a client.
package com.oracle.bmc.auth.bearer;

import com.oracle.bmc.http.ClientConfigurator;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

public class BearerTokenConfigurator implements ClientConfigurator {
    private final BearerTokenClientAuthenticationConfig config;

    public BearerTokenConfigurator(BearerTokenClientAuthenticationConfig config) {
        this.config = config;
    }

    @Override
    public void customizeBuilder(ClientBuilder builder) {
    }

    @Override
    public void customizeClient(Client client) {
        client.register(new BearerTokenClientFilter(config.getBearerToken()));
    }
}
