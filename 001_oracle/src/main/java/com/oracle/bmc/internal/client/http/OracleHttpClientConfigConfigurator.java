/*
 * Applies an OracleHttpClientConfig to a JAX-RS ClientBuilder and Client backed by Jersey. The
 * single-argument constructor builds a DynamicSslContextProvider from the config at construction
 * time and fails fast if it cannot initialize. customizeBuilder chooses the connector, applies
 * proxy properties, adds static TLS when no dynamic provider exists, sets the hostname verifier
 * and installs the Jersey ClientConfig. customizeClient runs once the Client exists and registers
 * bearer-token auth, a Content-Length filter, a buffered-entity filter and a downstream request ID
 * filter. The static helpers take all their input as arguments.
 */
package com.oracle.bmc.internal.client.http;

import com.oracle.bmc.auth.bearer.BearerTokenClientAuthenticationConfig;
import com.oracle.bmc.auth.tls.TlsConfig;
import com.oracle.bmc.http.ClientConfigurator;
import com.oracle.bmc.http.internal.ContentLengthFilter;
import com.oracle.bmc.internal.client.http.auth.BearerTokenConfigurator;
import com.oracle.bmc.internal.client.http.auth.TlsConfigurator;
import com.oracle.bmc.internal.client.proxy.ClientProxyConfig;
import com.oracle.pic.commons.client.http.OracleConnectorProvider;
import com.oracle.pic.commons.ssl.DynamicSslContextProvider;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestFilter;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.RequestEntityProcessing;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

/**
 * {@link ClientConfigurator} implementation which uses configuration defined by
 * {@link OracleHttpClientConfig} to configure the {@link ClientBuilder} and {@link Client}.
 */
@AllArgsConstructor
@Slf4j
public class OracleHttpClientConfigConfigurator implements ClientConfigurator {

    private final OracleHttpClientConfig clientConfig;
    /**
     * Null when the config has no dynamic SSL settings; that null selects the Apache connector and
     * the static TLS fallback in customizeBuilder.
     */
    private final DynamicSslContextProvider dynamicSslContextProvider;

    /**
     * The Lombok all-args constructor accepts a ready provider, while this one creates it and
     * throws RuntimeException if initialization fails.
     */
    public OracleHttpClientConfigConfigurator(OracleHttpClientConfig clientConfig) {
        this.clientConfig = clientConfig;
        this.dynamicSslContextProvider = createSslContextProvider(clientConfig);
    }

    @Override
    public void customizeBuilder(ClientBuilder builder) {
        customizeBuilder(clientConfig, builder, dynamicSslContextProvider);
    }

    @Override
    public void customizeClient(Client client) {
        updateClient(clientConfig, client);
        // Registered after updateClient, so it comes after the auth, Content-Length and buffering
        // filters in registration order.
        client.register(new DownstreamRequestIdClientFilter());
    }

    static void customizeBuilder(
            OracleHttpClientConfig config,
            ClientBuilder builder,
            DynamicSslContextProvider dynamicSslContextProvider) {

        // A fresh Jersey ClientConfig with multipart support; auto-discovery is turned off, so
        // only explicitly registered features take part.
        ClientConfig clientConfig = new ClientConfig();
        clientConfig.register(MultiPartFeature.class);
        clientConfig.property("jersey.config.client.disableAutoDiscovery", true);

        // The connector choice and the later TLS fallback hinge on the same null check, so dynamic
        // SSL and static TLS are never both applied.
        if (dynamicSslContextProvider == null) {
            log.info("Using ApacheConnectorProvider");
            clientConfig.connectorProvider(new ApacheConnectorProvider());
        } else {
            log.info("Using OracleConnectorProvider");
            clientConfig.connectorProvider(new OracleConnectorProvider(dynamicSslContextProvider));
        }

        // Logs the whole proxy config through its toString, including when it is null.
        log.info("Using proxy config: {}", config.getProxyConfig());

        if (config.getProxyConfig() != null) {
            ClientProxyConfig proxyConfig = config.getProxyConfig();
            String proxyUri = proxyConfig.getProxyUri();
            String proxyUsername = proxyConfig.getProxyUsername();
            String proxyPassword = proxyConfig.getProxyPassword();

            // A non-blank proxy URI is set as given. Credentials are set only when both
            // username and password are non-blank, and take effect together with the URI.
            if (StringUtils.isNotBlank(proxyUri)) {
                clientConfig.property(ClientProperties.PROXY_URI, proxyUri);
            }
            if (StringUtils.isNotBlank(proxyUsername)
                    && StringUtils.isNotBlank(proxyPassword)) {
                clientConfig.property(ClientProperties.PROXY_USERNAME, proxyUsername);
                clientConfig.property(ClientProperties.PROXY_PASSWORD, proxyPassword);
            }
        }

        // Without a DynamicSslContextProvider, fall back to the supplied TlsConfig, or to the
        // TLS settings from the environment variables used by the SDK.
        if (dynamicSslContextProvider == null) {
            log.info(
                    "dynamicSslContextProvider is not configured. Attempting to use tlsConfig");
            // An explicit tlsConfig wins, and environment variables are consulted only when it is
            // null; TLS is set on the ClientBuilder, not on the Jersey ClientConfig.
            if (config.getTlsConfig() != null) {
                new TlsConfigurator(config.getTlsConfig())
                        .customizeBuilder(builder);
            } else if (TlsConfig.isTlsTrustConfiguredThroughEnvVars()) {
                new TlsConfigurator(
                                TlsConfig.fromEnvironmentVariables())
                        .customizeBuilder(builder);
            }
        }

        builder.hostnameVerifier(config.getHostnameVerifier());

        // Applied last, after the connector, auto-discovery and proxy properties have all been
        // placed on clientConfig.
        builder.withConfig(clientConfig);
    }

    static void updateClient(OracleHttpClientConfig config, Client client) {
        if (config.getBearerTokenConfig() != null) {
            // if present use from runtime supplied config
            new BearerTokenConfigurator(config.getBearerTokenConfig()).customizeClient(client);
        } else if (BearerTokenClientAuthenticationConfig.isBearerTokenEnvSetup()) {
            // otherwise, check if it is configured in the well know environment variables used by
            // the SDK
            new BearerTokenConfigurator(BearerTokenClientAuthenticationConfig.fromEnvironmentVariables()).customizeClient(client);
        }

        // Only an explicit TRUE disables removal; null and false both register
        // ContentLengthFilter(true).
        if ((config.getDisableRemovingContentLengthHeaderWhenItsValueIsZero() != null)
                && config.getDisableRemovingContentLengthHeaderWhenItsValueIsZero()) {
            ClientRequestFilter filter = new ContentLengthFilter(false);
            client.register(filter);
        } else {
            ClientRequestFilter filter = new ContentLengthFilter(true);
            client.register(client.register(filter));
        }

        // Enforce buffered request entity processing at the client level
        client.register(
                client.register(
                        (ClientRequestFilter)
                                req -> {
                                    // Only requests that carry a body get the property, so each
                                    // entity is buffered by Jersey and not streamed chunked;
                                    // body-less requests are left as they are.
                                    if (req.hasEntity()) {
                                        req.setProperty(
                                                ClientProperties.REQUEST_ENTITY_PROCESSING,
                                                RequestEntityProcessing.BUFFERED);
                                    }
                                }));
    }

    /**
     * Returns null when no dynamic SSL config is set. Any exception from initialize, checked or
     * unchecked, is wrapped in a RuntimeException that keeps the cause, so a failure surfaces when
     * the configurator is constructed rather than on the first request.
     */
    static DynamicSslContextProvider createSslContextProvider(OracleHttpClientConfig config) {
        if (config.getDynamicSslContextProviderConfig() != null) {
            DynamicSslContextProvider provider = new DynamicSslContextProvider();
            try {
                provider.initialize(config.getDynamicSslContextProviderConfig());
                log.info("DynamicSslContextProvider initialized");
                return provider;
            } catch (Exception e) {
                throw new RuntimeException(
                        "failed to initialize the DynamicSslContextProvider", e);
            }
        } else {
            return null;
        }
    }
}
