package com.oracle.pic.commons.client.http;

import com.oracle.pic.commons.ssl.DynamicSslContextProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;
import javax.ws.rs.client.Client;
import javax.ws.rs.core.Configuration;

import org.glassfish.jersey.client.ClientRequest;
import org.glassfish.jersey.client.ClientResponse;
import org.glassfish.jersey.client.HttpUrlConnectorProvider;
import org.glassfish.jersey.client.spi.AsyncConnectorCallback;
import org.glassfish.jersey.client.spi.Connector;

/**
 * A connector whose HTTPS connections always use the current SSL context of a
 * {@link DynamicSslContextProvider}, so reloaded certificates apply to the next connection.
 */
public class OracleApacheConnector implements Connector {

    private final Connector delegate;

    public OracleApacheConnector(DynamicSslContextProvider provider, Client client, Configuration runtimeConfig) {
        this.delegate = new HttpUrlConnectorProvider().connectionFactory(url -> {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(provider.getSslContext().getSocketFactory());
                if (client.getHostnameVerifier() != null) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(client.getHostnameVerifier());
                }
            }
            return connection;
        }).getConnector(client, runtimeConfig);
    }

    @Override
    public ClientResponse apply(ClientRequest request) {
        return delegate.apply(request);
    }

    @Override
    public Future<?> apply(ClientRequest request, AsyncConnectorCallback callback) {
        return delegate.apply(request, callback);
    }

    @Override
    public String getName() {
        return "Oracle dynamic-SSL connector (" + delegate.getName() + ")";
    }

    @Override
    public void close() {
        delegate.close();
    }
}
