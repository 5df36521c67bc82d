/*
 * Builds RqsIngestion clients for four kinds of authentication: a TLS client certificate, a bearer
 * token plus TLS, instance principals, or a caller-supplied BasicAuthenticationDetailsProvider.
 * The TLS and bearer-token paths share createClient, which puts a ClientConfigurator together with
 * the NoOp provider and signer factory on the client; the TLS-only path also routes that call
 * through DynamicSslContextClientBuilder, whose config comes from the same TlsConfig. The other
 * two paths construct RqsIngestionClient directly with an SDK provider. Every path returns a
 * synchronous client whose endpoint or region is already set.
 */
package com.oracle.pic.rqs.publishing.ingestion;

import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.InstancePrincipalsAuthenticationDetailsProvider;
import com.oracle.bmc.auth.bearer.BearerTokenClientAuthenticationConfig;
import com.oracle.bmc.auth.bearer.BearerTokenConfigurator;
import com.oracle.bmc.auth.tls.TlsConfig;
import com.oracle.bmc.auth.tls.TlsConfigurator;
import com.oracle.bmc.http.ClientConfigurator;
import com.oracle.bmc.http.CompositeClientConfigurator;
import com.oracle.pic.commons.ssl.DynamicSslContextClientBuilder;
import com.oracle.pic.commons.ssl.DynamicSslContextProviderConfig;
import com.oracle.pic.rqs.ingestion.RqsIngestion;
import com.oracle.pic.rqs.ingestion.RqsIngestionClient;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RqsIngestionClientFactory {

    public static RqsIngestion createSyncClient(@NonNull String endpoint, @NonNull TlsConfig tlsConfig) {
        ClientConfigurator clientConfigurator = new TlsConfigurator(tlsConfig);
        return createClientWithDynamicSslContext(endpoint,
                toDynamicSslContextProviderConfig(tlsConfig),
                clientConfigurator);
    }

    /**
     * Create a client for ingestion tier.
     *
     * @param rqsEndpoint        rqs endpoint to talk to, if empty, derived from the provider's region
     * @param federationEndpoint federation endpoint to be used for instance principal auth
     * @return a client for ingestion tier
     */
    public static RqsIngestion createSyncClient(Optional<String> rqsEndpoint, Optional<String> federationEndpoint) {
        InstancePrincipalsAuthenticationDetailsProvider provider;
        if (federationEndpoint.isPresent()) {
            provider = InstancePrincipalsAuthenticationDetailsProvider.builder()
                    .federationEndpoint(federationEndpoint.get())
                    .build();
        } else {
            provider = InstancePrincipalsAuthenticationDetailsProvider.builder().build();
        }
        RqsIngestion ingestionClient = new RqsIngestionClient(provider);

        // An explicit endpoint wins; otherwise the region reported by the instance principal
        // provider picks the endpoint, which is why the provider is built before the client.
        if (rqsEndpoint.isPresent()) {
            ingestionClient.setEndpoint(rqsEndpoint.get());
        } else {
            // rqsEndpoint is empty, so the endpoint is derived from the provider's region.
            ingestionClient.setRegion(provider.getRegion());
        }
        return ingestionClient;
    }

    public static RqsIngestion createSyncClient(@NonNull String endpoint,
                                                @NonNull TlsConfig tlsConfig,
                                                @NonNull BearerTokenClientAuthenticationConfig
                                                        bearerTokenClientAuthConfig) {
        // Both the bearer token and the TLS configurators reach the client through one composite.
        // This path skips the dynamic SSL builder, so no certificate or key path is checked here.
        ClientConfigurator clientConfigurator = new CompositeClientConfigurator(
                Arrays.asList(new ClientConfigurator[]{new BearerTokenConfigurator(bearerTokenClientAuthConfig),
                        new TlsConfigurator(tlsConfig)}));
        return createClient(endpoint, clientConfigurator);
    }

    public static RqsIngestion createSyncClient(@NonNull String endpoint,
                                                @NonNull
                                                        BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Requests are signed by the given provider, and no region is consulted: the endpoint is
        // always set explicitly.
        RqsIngestion client = new RqsIngestionClient(authenticationDetailsProvider);
        client.setEndpoint(endpoint);

        return client;
    }

    private static RqsIngestion createClientWithDynamicSslContext(
            String endpoint,
            DynamicSslContextProviderConfig dynamicSslContextProviderConfig,
            ClientConfigurator clientConfigurator) {
        // The factory lambda ignores the sslContext and config it receives and always calls
        // createClient with the captured endpoint and configurator.
        return DynamicSslContextClientBuilder.builder(dynamicSslContextProviderConfig)
                .build(RqsIngestion.class, (sslContext, dynamicSslContextConfig) ->
                        createClient(endpoint, clientConfigurator));
    }

    private static RqsIngestionClient createClient(
            String endpoint, ClientConfigurator clientConfigurator) {
        log.info("Creating a new RQS ingestion client...");
        // With the null second argument and the NoOp provider and signer factory, client identity
        // is left to the configurator passed in.
        RqsIngestionClient client = new RqsIngestionClient(
                new NoOpAuthenticationDetailsProvider(), null, clientConfigurator, new NoOpRequestSignerFactory());
        client.setEndpoint(endpoint);
        log.info("Done");
        return client;
    }


    private static DynamicSslContextProviderConfig toDynamicSslContextProviderConfig(TlsConfig activeTlsConfig) {
        // Certificate and private key paths are required and throw NullPointerException when null;
        // the intermediate certificate path and CA bundle pass through even when null, so a
        // TlsConfig with only cert and key paths yields a config holding two nulls.
        return new DynamicSslContextProviderConfig(
                Objects.requireNonNull(activeTlsConfig.getClientCertificatePath()),
                Objects.requireNonNull(activeTlsConfig.getPrivateKeyPath()),
                activeTlsConfig.getClientIntermediateCertificatePath(),
                activeTlsConfig.getCaBundle());
    }
}
