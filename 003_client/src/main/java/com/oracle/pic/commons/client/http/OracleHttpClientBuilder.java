/*
 * buildHttpClient works in a fixed order. Properties go into a Jersey ClientConfig, TLS and
 * hostname settings go on the ClientBuilder, and the client is built. Authentication, the bearer
 * token and the zero content-length filter are then added to the built client. TLS comes from the
 * first source present: a dynamic SSL provider, an explicit TlsConfig, or trust settings from
 * environment variables; the bearer token likewise falls back to environment variables. Each call
 * builds a new client and mapper.
 */
package com.oracle.pic.commons.client.http;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.oracle.pic.commons.client.http.auth.BearerTokenClientAuthenticationConfig;
import com.oracle.pic.commons.client.http.auth.BearerTokenConfigurator;
import com.oracle.pic.commons.client.http.auth.TlsConfig;
import com.oracle.pic.commons.client.http.auth.TlsConfigurator;
import com.oracle.pic.commons.client.proxy.ClientProxyConfig;
import com.oracle.pic.commons.ssl.DynamicSslContextProvider;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.HttpHeaders;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.CommonProperties;
import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.RequestEntityProcessing;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

/**
 * Builds the JAX-RS client an {@link OracleHttpClientConfig} describes: timeouts, JSON, TLS (a
 * reloading SSL context, or a trust store / client key store), proxy, authentication, bearer token.
 */
public final class OracleHttpClientBuilder {

    private OracleHttpClientBuilder() {
    }

    public static Client buildHttpClient(@NonNull OracleHttpClientConfig config) {
        ClientConfig clientConfig = new ClientConfig();
        clientConfig.register(MultiPartFeature.class);
        clientConfig.register(new JacksonJsonProvider(objectMapper()));
        // Without this, Jersey's auto-discovered Jackson feature reads and writes JSON with its own mapper
        // (which loads every Jackson module on the class path) instead of the one registered above.
        clientConfig.property(CommonProperties.FEATURE_AUTO_DISCOVERY_DISABLE_CLIENT, true);
        clientConfig.property(ClientProperties.CONNECT_TIMEOUT, config.getConnectTimeoutInMilliseconds());
        clientConfig.property(ClientProperties.READ_TIMEOUT, config.getReadTimeoutInMilliseconds());
        // Math.max keeps the async pool at one thread or more, so a zero or negative setting still
        // gives a working pool.
        clientConfig.property(ClientProperties.ASYNC_THREADPOOL_SIZE, Math.max(1, config.getAsyncThreadPoolSize()));
        // The Apache connector would send bodies chunked, without the content-length the request signer signed.
        clientConfig.property(ClientProperties.REQUEST_ENTITY_PROCESSING, RequestEntityProcessing.BUFFERED);

        ClientProxyConfig proxyConfig = config.getProxyConfig();
        // A proxy is set only with a non-blank URI, and credentials only with a non-blank user
        // name; the password is passed as given.
        if (proxyConfig != null && StringUtils.isNotBlank(proxyConfig.getProxyUri())) {
            clientConfig.property(ClientProperties.PROXY_URI, proxyConfig.getProxyUri());
            if (StringUtils.isNotBlank(proxyConfig.getProxyUsername())) {
                clientConfig.property(ClientProperties.PROXY_USERNAME, proxyConfig.getProxyUsername());
                clientConfig.property(ClientProperties.PROXY_PASSWORD, proxyConfig.getProxyPassword());
            }
        }

        // Jersey's Apache connector honours PROXY_URI (its plain HttpURLConnection connector does not).
        clientConfig.connectorProvider(new ApacheConnectorProvider());
        ClientBuilder builder = ClientBuilder.newBuilder();
        // The branches are exclusive. With a dynamic SSL provider, this second connectorProvider
        // call replaces the Apache one set above, and TlsConfig and the environment trust settings
        // are not read.
        if (config.getDynamicSslContextProviderConfig() != null) {
            DynamicSslContextProvider provider = new DynamicSslContextProvider();
            provider.initialize(config.getDynamicSslContextProviderConfig());
            clientConfig.connectorProvider(new OracleConnectorProvider(provider));
        } else if (config.getTlsConfig() != null) {
            new TlsConfigurator(config.getTlsConfig()).customizeBuilder(builder);
        } else if (TlsConfig.isTlsTrustConfiguredThroughEnvVars()) {
            new TlsConfigurator(TlsConfig.fromEnvironmentVariables()).customizeBuilder(builder);
        }
        // The verifier is set on the builder for every branch; OracleApacheConnector reads it from
        // the client each time it makes a socket.
        if (config.getHostnameVerifier() != null) {
            builder.hostnameVerifier(config.getHostnameVerifier());
        }
        if (config.getClientBuilderConfig() != null) {
            // The caller's builder hook runs last, so it can override the TLS and hostname
            // settings made above.
            config.getClientBuilderConfig().configure(builder);
        }
        // withConfig hands over the whole ClientConfig, including the connector provider chosen
        // above.
        Client client = builder.withConfig(clientConfig).build();

        if (config.getAuthenticationConfig() != null) {
            // Authentication and the bearer token are registered on the built client, after its
            // configuration is fixed.
            config.getAuthenticationConfig().configure(client);
        }
        if (config.getBearerTokenConfig() != null) {
            new BearerTokenConfigurator(config.getBearerTokenConfig()).customizeClient(client);
        } else if (BearerTokenClientAuthenticationConfig.isBearerTokenEnvSetup()) {
            new BearerTokenConfigurator(BearerTokenClientAuthenticationConfig.fromEnvironmentVariables())
                    .customizeClient(client);
        }
        // The filter is on by default and is skipped only when the flag is exactly true; null
        // keeps it on.
        if (!Boolean.TRUE.equals(config.getDisableRemovingContentLengthHeaderWhenItsValueIsZero())) {
            client.register((ClientRequestFilter) req -> {
                Object length = req.getHeaders().getFirst(HttpHeaders.CONTENT_LENGTH);
                // Example: a request carrying Content-Length 0 is sent without that header; a
                // length of 10, or no header at all, passes unchanged.
                if (length != null && "0".equals(length.toString())) {
                    req.getHeaders().remove(HttpHeaders.CONTENT_LENGTH);
                }
            });
        }
        return client;
    }

    private static ObjectMapper objectMapper() {
        // The mapper skips unknown JSON keys and writes dates as ISO text rather than numbers;
        // Jdk8Module and JavaTimeModule add Optional and java.time support.
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(new Jdk8Module());
        mapper.registerModule(new JavaTimeModule());
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        return mapper;
    }
}
