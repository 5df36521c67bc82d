// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.DefaultConfigurator: the client set-up every SDK client gets (JSON provider).
package com.oracle.bmc.http;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.oracle.bmc.http.internal.RestClientFactory;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

public class DefaultConfigurator implements ClientConfigurator {
    @Override
    public void customizeBuilder(ClientBuilder builder) {
        builder.register(new JacksonJsonProvider(RestClientFactory.getObjectMapper()));
    }

    @Override
    public void customizeClient(Client client) {
    }
}
