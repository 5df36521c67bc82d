package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.Region;
import com.oracle.bmc.Service;
import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.Services;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.ProvidesClientConfigurators;
import com.oracle.bmc.auth.RegionProvider;
import com.oracle.bmc.circuitbreaker.CircuitBreakerConfiguration;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.ApacheUtils;
import com.oracle.bmc.http.ClientConfigurator;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.RestClientFactory;
import com.oracle.bmc.http.internal.RestClientFactoryBuilder;
import com.oracle.bmc.http.internal.RetryUtils;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory;
import com.oracle.bmc.internal.GuavaUtils;
import com.oracle.bmc.retrier.Retriers;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.retrier.TokenRefreshRetrier;
import com.oracle.bmc.util.CircuitBreakerUtils;
import com.oracle.bmc.util.RealmSpecificEndpointTemplateUtils;
import com.oracle.pic.telemetry.dianoga.internal.http.PublicSummarizeMetricsDataConverter;
import com.oracle.pic.telemetry.dianoga.requests.PublicSummarizeMetricsDataRequest;
import com.oracle.pic.telemetry.dianoga.responses.PublicSummarizeMetricsDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Public Query APIs
 */
public class PublicQueryClient implements PublicQuery {
    /**
     * Service instance for PublicQuery.
     */
    public static final Service SERVICE = Services.serviceBuilder()
        .serviceName("PUBLICQUERY")
        .serviceEndpointPrefix("telemetry-api")
        .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
        .endpointServiceName("Dianoga service")
        .build();

    // Maximum number of retries when using Instance Principals authentication.
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    private static final Logger LOG = LoggerFactory.getLogger(PublicQueryClient.class);

    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    private final RetryConfiguration retryConfiguration;
    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;
    private final RestClientFactory restClientFactory;

    private final RequestSignerFactory defaultRequestSignerFactory;
    private final Map<SigningStrategy, RequestSignerFactory>
            signingStrategyRequestSignerFactories;

    private final boolean isNonBufferingApacheClient;
    private final ClientConfiguration clientConfigurationToUse;
    private final CircuitBreakerConfiguration circuitBreakerConfiguration;

    private String regionId;

    /**
     * Returns whichever client is current, which refreshClient may replace at any time; callers
     * should not cache it across refreshes.
     */
    RestClient getClient() {
        return client;
    }

    private final Object clientUpdate = new Object();

    /**
     * Volatile so request threads see a client swapped in by refreshClient without taking the
     * clientUpdate lock; writes still go through that lock.
     */
    private volatile com.oracle.bmc.http.internal.RestClient client;

    /**
     * Last endpoint passed to setEndpoint, kept so refreshClient can reapply it to each new
     * client; null until an endpoint is set.
     */
    private volatile String overrideEndpoint = null;

    /**
     * Prefer constructing the client using PublicQueryClient.builder()
     * @param authenticationDetailsProvider The authentication provider to use when signing requests
     */
    public PublicQueryClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    /**
     * Prefer constructing the client using PublicQueryClient.builder()
     * @param authenticationDetailsProvider The authentication provider to use when signing requests
     * @param configuration The client configuration to use (can be null)
     */
    public PublicQueryClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Prefer constructing the client using PublicQueryClient.builder()
     * @param authenticationDetailsProvider The authentication provider to use when signing requests
     * @param configuration The client configuration to use (can be null)
     * @param clientConfigurator Client configurator (can be null)
     */
    public PublicQueryClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Prefer constructing the client using {@link PublicQueryClient#builder}
     * @param authenticationDetailsProvider The authentication provider to use when signing requests
     * @param configuration The client configuration to use (can be null)
     * @param clientConfigurator Client configurator (can be null)
     * @param defaultRequestSignerFactory RequestSignerFactory to use for making the client send requests
     */
    public PublicQueryClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration,
                             ClientConfigurator clientConfigurator,
                             RequestSignerFactory defaultRequestSignerFactory) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, new ArrayList<>());
    }

    /**
     * Prefer constructing the client using PublicQueryClient.builder()
     * @param authenticationDetailsProvider The authentication provider to use when signing requests
     * @param configuration The client configuration to use (can be null)
     * @param clientConfigurator Client configurator (can be null)
     * @param defaultRequestSignerFactory RequestSignerFactory to use for making the client send requests
     * @param additionalClientConfigurators Additional client configurators to apply (in order)
     */
    public PublicQueryClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration,
                             ClientConfigurator clientConfigurator,
                             RequestSignerFactory defaultRequestSignerFactory,
                             List<ClientConfigurator> additionalClientConfigurators) {
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                defaultRequestSignerFactory, additionalClientConfigurators, null);
    }

    /**
     * Prefer constructing the client using PublicQueryClient.builder()
     * @param authenticationDetailsProvider The authentication provider to use when signing requests
     * @param configuration The client configuration to use (can be null)
     * @param clientConfigurator Client configurator (can be null)
     * @param defaultRequestSignerFactory RequestSignerFactory to use for making the client send requests
     * @param additionalClientConfigurators Additional client configurators to apply (in order)
     * @param endpoint The service endpoint to send requests to
     */
    public PublicQueryClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration,
                             ClientConfigurator clientConfigurator,
                             RequestSignerFactory defaultRequestSignerFactory,
                             List<ClientConfigurator> additionalClientConfigurators,
                             String endpoint) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators, endpoint);
    }

    /**
     * Prefer constructing the client using PublicQueryClient.builder()
     * @param authenticationDetailsProvider The authentication provider to use when signing requests
     * @param configuration The client configuration to use (can be null)
     * @param clientConfigurator Client configurator (can be null)
     * @param defaultRequestSignerFactory RequestSignerFactory to use for making the client send requests
     * @param signingStrategyRequestSignerFactories A map of the signing strategy -&gt; request signer factory to override
     *                                              the default factories. When a client is required to be pass the signing
     *                                              strategy, the value from the factory map will be sent to the RequestSignerFactory
     * @param additionalClientConfigurators Additional client configurators to apply (in order)
     * @param endpoint The service endpoint to send requests to
     */
    public PublicQueryClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration,
                             ClientConfigurator clientConfigurator,
                             RequestSignerFactory defaultRequestSignerFactory,
                             Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                             List<ClientConfigurator> additionalClientConfigurators,
                             String endpoint) {
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                defaultRequestSignerFactory, signingStrategyRequestSignerFactories,
                additionalClientConfigurators, endpoint, RestClientFactoryBuilder.builder());
    }

    /**
     * Prefer constructing the client using PublicQueryClient.builder()
     * @param authenticationDetailsProvider The authentication provider to use when signing requests
     * @param configuration The client configuration to use (can be null)
     * @param clientConfigurator Client configurator (can be null)
     * @param defaultRequestSignerFactory RequestSignerFactory to use for making the client send requests
     * @param signingStrategyRequestSignerFactories A map of the signing strategy -&gt; request signer factory to override
     *                                              the default factories. When a client is required to be pass the signing
     *                                              strategy, the value from the factory map will be sent to the RequestSignerFactory
     * @param additionalClientConfigurators Additional client configurators to apply (in order)
     * @param endpoint The service endpoint to send requests to
     * @param restClientFactoryBuilder Custom RestClientFactoryBuilder.
     */
    protected PublicQueryClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration,
                             ClientConfigurator clientConfigurator,
                             RequestSignerFactory defaultRequestSignerFactory,
                             Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                             List<ClientConfigurator> additionalClientConfigurators,
                             String endpoint,
                             RestClientFactoryBuilder restClientFactoryBuilder) {

        this.authenticationDetailsProvider = authenticationDetailsProvider;

        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators());
        }

        // Explicit additional configurators are applied first and the provider's own configurators
        // after them, so on conflicting settings the provider's configurators run last.
        List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);

        this.restClientFactory = restClientFactoryBuilder
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(allConfigurators)
                .build();

        this.isNonBufferingApacheClient = ApacheUtils.isNonBufferingClientConfigurator(restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy = ApacheUtils.getApacheConnectionClosingStrategy(restClientFactory.getClientConfigurator());

        // A null configuration falls back to builder defaults, so retryConfiguration below is read
        // from a non-null object. The circuit breaker lookup still gets the raw possibly-null
        // configuration so it can tell "none given" from "defaults".
        this.clientConfigurationToUse = (configuration != null ? configuration : ClientConfiguration.builder().build());
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;
        this.retryConfiguration = this.clientConfigurationToUse.getRetryConfiguration();
        CircuitBreakerConfiguration userCircuitBreakerConfiguration = CircuitBreakerUtils.getUserDefinedCircuitBreakerConfiguration(configuration);
        // No user circuit breaker setting means the shared library default is used, not "no
        // circuit breaker".
        if (userCircuitBreakerConfiguration == null) {
            circuitBreakerConfiguration = CircuitBreakerUtils.DEFAULT_CIRCUIT_BREAKER_CONFIGURATION;
        } else {
            circuitBreakerConfiguration = userCircuitBreakerConfiguration;
        }
        // Build the first client before any endpoint or region is applied, because setEndpoint and
        // setRegion below call client.setEndpoint and would throw NullPointerException on a null
        // client.
        this.refreshClient();

        // A region from the authentication details provider sets the endpoint; an explicitly given
        // endpoint overrides it afterwards.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // regionId is recorded here as well as inside setRegion, so
                // useRealmSpecificEndpointTemplate has a region even if setRegion throws for a
                // region with no known endpoint.
                this.regionId = provider.getRegion().getRegionId();
                this.setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. " +
                            "Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }

        // Runs after the region block, so an explicit endpoint always replaces the region-derived
        // one; with both present, the log line above reports the override.
        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }

    /**
     * Create a new builder for building an instance.
     * @return builder instance
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /**
     * Builder class for this client.
     */
    public static class Builder
            extends RegionalClientBuilder<Builder, PublicQueryClient> {

        private Builder(Service service) {
            super(service);
            // The builder defaults to STANDARD signing, matching the constructors that take a
            // BasicAuthenticationDetailsProvider.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        /**
         * Internal. Builds an instance of PublicQueryClient based on the
         * current builder configuration.
         *
         * @param authenticationDetailsProvider
         *   the authentication provider to use when signing requests.
         * @return an instance of the client
         */
        @Override
        public PublicQueryClient build(
                @Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Explicit check because @Nonnull alone is not enforced at runtime; fails before any
            // client state is created.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException(
                        "authenticationDetailsProvider is marked non-null but is null");
            }

            return new PublicQueryClient(
                    authenticationDetailsProvider,
                    this.configuration,
                    this.clientConfigurator,
                    this.requestSignerFactory,
                    this.signingStrategyRequestSignerFactories,
                    this.additionalClientConfigurators,
                    this.endpoint);
        }
    }

    @Override
    public void refreshClient() {
        LOG.info("Refreshing client '{}'.", client != null ? client.getClass() : null);
        RequestSigner defaultRequestSigner = this.defaultRequestSignerFactory.createRequestSigner(
                SERVICE, this.authenticationDetailsProvider);

        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Per-strategy signers are built only for BasicAuthenticationDetailsProvider instances;
        // other providers get an empty map and rely on the default signer alone. Every
        // SigningStrategy value must have an entry in the factory map, or get(s) returns null and
        // this loop throws.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, this.signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE,
                        this.authenticationDetailsProvider));
            }
        }

        RestClient refreshedClient = this.restClientFactory.create(
                defaultRequestSigner,
                requestSigners,
                this.clientConfigurationToUse,
                this.isNonBufferingApacheClient,
                null,
                this.circuitBreakerConfiguration);
        // Swapping the client and reapplying the override happen under the same lock as
        // setEndpoint. A concurrent setEndpoint therefore lands either on the old client before
        // the swap, where it is copied forward, or on the new one after it, and is never lost.
        synchronized (clientUpdate) {
            // A refreshed client starts with no endpoint of its own, so the last endpoint set
            // through setEndpoint is copied onto it here; otherwise a token or signer refresh
            // would reset where requests go.
            if (this.overrideEndpoint != null) {
                refreshedClient.setEndpoint(this.overrideEndpoint);
            }
            client = refreshedClient;
        }
        LOG.info("Refreshed client '{}'.", client != null ? client.getClass() : null);
    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        synchronized (clientUpdate) {
            this.overrideEndpoint = endpoint;
            client.setEndpoint(endpoint);
        }
    }

    @Override
    public String getEndpoint() {
        String endpoint = null;
        // Reads the endpoint back from the live client rather than overrideEndpoint, so it also
        // reflects an endpoint set by setRegion; returns null if the client has no base URI.
        java.net.URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    @Override
    public void setRegion(com.oracle.bmc.Region region) {
        // regionId is updated before the endpoint lookup, so it changes even when this method then
        // throws for an unknown service endpoint.
        this.regionId = region.getRegionId();

        Optional<String> endpoint = GuavaUtils.adaptFromGuava(
                region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            this.setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region "
                + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Region ids are lowercased with a fixed locale so the result does not depend on the JVM
        // default locale; for example "US-ASHBURN-1" becomes "us-ashburn-1".
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;

        try {
            final com.oracle.bmc.Region region = com.oracle.bmc.Region.fromRegionId(regionId);
            this.setRegion(region);
        } catch (IllegalArgumentException e) {
            // The region is not known; fall back to the default endpoint format.
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // An unrecognised region still gets an endpoint built from the default format instead
            // of an error, so new region ids can be used before Region knows them.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            this.setEndpoint(endpoint);
        }
    }

    @Override
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled){
        // Uses the last recorded regionId; if no region was ever set this passes null to the
        // template lookup.
        this.setEndpoint(RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
                useOfRealmSpecificEndpointTemplateEnabled,
                this.regionId,
                SERVICE));
    }

    @Override
    public void close() {
        // Closes only the current client; a client replaced earlier by refreshClient is not closed
        // here.
        client.close();
    }

    @Override
    public PublicSummarizeMetricsDataResponse publicSummarizeMetricsData(PublicSummarizeMetricsDataRequest request) {
        LOG.trace("Called publicSummarizeMetricsData");
        request = PublicSummarizeMetricsDataConverter.interceptRequest(request);
        // The invocation is built once against the client current at call time and reused across
        // all retries, while each attempt posts through this.client, which may be a newer client
        // after a refresh.
        WrappedInvocationBuilder ib = PublicSummarizeMetricsDataConverter.fromRequest(client, request);
        com.oracle.bmc.retrier.BmcGenericRetrier retrier =
                Retriers.createPreferredRetrier(request.getRetryConfiguration(), retryConfiguration, false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails(
                "PublicQuery",
                "PublicSummarizeMetricsData",
                ib.getRequestUri().toString(),
                "");
        Function<Response, PublicSummarizeMetricsDataResponse> transformer =
                PublicSummarizeMetricsDataConverter.fromResponse(Optional.of(serviceDetails));
        return (PublicSummarizeMetricsDataResponse) retrier.execute(request, (retryRequest) -> {
            // A new token-refresh retrier is made for each outer attempt, so each outer retry can
            // again refresh the provider's token once before failing.
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(this.authenticationDetailsProvider);
            return (PublicSummarizeMetricsDataResponse) tokenRefreshRetrier.execute(retryRequest, (retriedRequest) -> {
                Response response = this.client.post(ib, retriedRequest.getSummarizeMetricsDataDetails(), retriedRequest);
                return transformer.apply(response);
            });
        });
    }
}
