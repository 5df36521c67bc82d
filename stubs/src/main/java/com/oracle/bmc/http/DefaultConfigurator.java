// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.DefaultConfigurator: the client set-up every SDK client gets (JSON provider).
package com.oracle.bmc.http;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.oracle.bmc.http.internal.RestClientFactory;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

public class DefaultConfigurator implements ClientConfigurator {
    @Override
    public void customizeBuilder(ClientBuilder builder) {
        builder.register(new JacksonJsonProvider(RestClientFactory.getObjectMapper()));
        setSslContext(builder);
    }

    /** Uses the JVM's default TLS context (its trust store, e.g. javax.net.ssl.trustStore). */
    protected void setSslContext(ClientBuilder builder) {
        try {
            builder.sslContext(SSLContext.getDefault());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("No default TLS context", e);
        }
    }

    @Override
    public void customizeClient(Client client) {
    }
}
