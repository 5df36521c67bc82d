/*
 * Wraps the connector that Jersey's ApacheConnectorProvider creates and forwards every call to it.
 * The only change is the connection manager, whose https socket factory is rebuilt for every
 * socket, so it picks up the provider's SSL context at that moment; plain http uses the stock
 * factory. Client properties from runtimeConfig are copied into a fresh ClientConfig before the
 * manager is added, so they still reach the Apache connector.
 */
package com.oracle.pic.commons.client.http;

import com.oracle.pic.commons.ssl.DynamicSslContextProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Future;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.Configuration;

import org.apache.http.HttpHost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.glassfish.jersey.apache.connector.ApacheClientProperties;
import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientRequest;
import org.glassfish.jersey.client.ClientResponse;
import org.glassfish.jersey.client.spi.AsyncConnectorCallback;
import org.glassfish.jersey.client.spi.Connector;

/**
 * Jersey's Apache HttpClient connector (proxy, timeouts and the other client properties as it
 * reads them) whose HTTPS connections always use the current SSL context of a
 * {@link DynamicSslContextProvider}, so reloaded certificates apply to the next connection.
 */
public class OracleApacheConnector implements Connector {

    private final Connector delegate;

    public OracleApacheConnector(DynamicSslContextProvider provider, Client client, Configuration runtimeConfig) {
        LayeredConnectionSocketFactory https = new LayeredConnectionSocketFactory() {
            // A new SSLConnectionSocketFactory per call means no earlier SSL context is kept. The
            // client's hostname verifier is used when one is set, otherwise the factory's default.
            private SSLConnectionSocketFactory current() {
                return client.getHostnameVerifier() != null
                        ? new SSLConnectionSocketFactory(provider.getSslContext(), client.getHostnameVerifier())
                        : new SSLConnectionSocketFactory(provider.getSslContext());
            }

            @Override
            public Socket createSocket(HttpContext context) throws IOException {
                return current().createSocket(context);
            }

            @Override
            public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host, InetSocketAddress remoteAddress,
                    InetSocketAddress localAddress, HttpContext context) throws IOException {
                // Each of these methods fetches the context again, so a reload takes effect on the
                // next socket, while sockets already open keep the context they were made with.
                return current().connectSocket(connectTimeout, sock, host, remoteAddress, localAddress, context);
            }

            @Override
            public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                    throws IOException {
                return current().createLayeredSocket(socket, target, port, context);
            }
        };
        // Pooled connections opened before a reload are reused with their old context until the
        // pool drops them.
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", https)
                        .build());
        // Setting CONNECTION_MANAGER makes the Apache connector use this pool instead of building
        // its own.
        this.delegate = new ApacheConnectorProvider().getConnector(client,
                new ClientConfig().loadFrom(runtimeConfig).property(ApacheClientProperties.CONNECTION_MANAGER, connections));
    }

    @Override
    public ClientResponse apply(ClientRequest request) {
        // Both apply methods pass straight through; all request handling, including proxy and
        // timeouts, is done by the delegate.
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
        // Closes only the delegate; the anonymous https factory holds no resources of its own.
        delegate.close();
    }
}
