/*
 * Synchronous client for a single service call that sends a metric aggregation body by HTTP PUT,
 * signs it with the given authentication provider and retries it under a preferred retry policy.
 * Each public constructor fills one more argument with a default and delegates, ending in the
 * protected constructor. That constructor gathers configurators, configuration, retry and
 * circuit-breaker settings, then builds the REST client through refreshClient, and only then
 * applies the region and an explicit endpoint. The current REST client and the last endpoint set
 * are shared state, updated together under the clientUpdate lock, so a rebuilt client keeps the
 * endpoint chosen before it.
 */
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
import com.oracle.bmc.retrier.BmcGenericRetrier;
import com.oracle.bmc.retrier.Retriers;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.retrier.TokenRefreshRetrier;
import com.oracle.bmc.util.CircuitBreakerUtils;
import com.oracle.bmc.util.RealmSpecificEndpointTemplateUtils;
import com.oracle.pic.telemetry.dianoga.internal.http.AggregateMetricsConverter;
import com.oracle.pic.telemetry.dianoga.requests.AggregateMetricsRequest;
import com.oracle.pic.telemetry.dianoga.responses.AggregateMetricsResponse;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.ws.rs.core.Response;

import lombok.AccessLevel;
import lombok.Getter;

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AggregateMetricsClient implements AggregateMetrics {

    /**
     * Shared by every instance: signers are created for this descriptor, and setRegion looks up
     * the region endpoint against it.
     */
    public static final Service SERVICE = Services.serviceBuilder()
        .serviceName("AGGREGATEMETRICS")
        .serviceEndpointPrefix("telemetry-api")
        .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
        .endpointServiceName("Dianoga service")
        .build();

    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    private static final Logger LOG = LoggerFactory.getLogger(AggregateMetricsClient.class);

    /**
     * Read on every refresh to create signers and on every call to build the inner token-refresh
     * retrier. At construction it is also checked for supplied configurators and a region.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Client-wide retry policy from the configuration; a retry configuration set on a request is
     * preferred over it when the retrier is created.
     */
    private final RetryConfiguration retryConfiguration;

    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;

    //service call helpers
    private final RestClientFactory restClientFactory;

    /**
     * Creates the default signer on each refresh.
     */
    private final RequestSignerFactory defaultRequestSignerFactory;
    /**
     * Consulted only when the provider is a BasicAuthenticationDetailsProvider, with one lookup
     * per SigningStrategy value.
     */
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;
    /**
     * Derived once from the factory's configurator and passed to every RestClient that
     * refreshClient creates.
     */
    private final boolean isNonBufferingApacheClient;

    /**
     * Never null, because a null configuration argument is replaced by a default-built one.
     */
    private final ClientConfiguration clientConfigurationToUse;
    private final CircuitBreakerConfiguration circuitBreakerConfiguration;

    /**
     * Last region id from the provider or a setRegion call, read by
     * useRealmSpecificEndpointTemplate; it stays null if neither has run.
     */
    private String regionId;

    /**
     * Lock that pairs overrideEndpoint with client, so a refresh cannot install a client that
     * misses a concurrent setEndpoint.
     */
    private final Object clientUpdate = new Object();

    /**
     * Volatile so request threads see the newest client as soon as refreshClient swaps it in;
     * Lombok exposes a package-private getter.
     */
    @Getter(AccessLevel.PACKAGE)
    private volatile RestClient client;

    /**
     * Endpoint from the latest setEndpoint call, reapplied to each client that refreshClient
     * builds; it is null until an endpoint is set.
     */
    private volatile String overrideEndpoint = null;

    /**
     * Convenience chain: each constructor below supplies one default (configuration, configurator,
     * standard signing, empty extra configurators, no endpoint, per-strategy factories, factory
     * builder) and passes it on.
     */
    public AggregateMetricsClient(final BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    public AggregateMetricsClient(final BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    public AggregateMetricsClient(final BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
        this(
            authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

     public AggregateMetricsClient(final AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                ClientConfiguration configuration, ClientConfigurator clientConfigurator,
                RequestSignerFactory defaultRequestSignerFactory) {
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<>());
    }

    public AggregateMetricsClient(final AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                ClientConfiguration configuration, ClientConfigurator clientConfigurator,
                RequestSignerFactory defaultRequestSignerFactory,
                List<ClientConfigurator> additionalClientConfigurators) {
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                additionalClientConfigurators,
                null);
    }

    public AggregateMetricsClient(final AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                ClientConfiguration configuration,
                ClientConfigurator clientConfigurator,
                RequestSignerFactory defaultRequestSignerFactory,
                List<ClientConfigurator> additionalClientConfigurators,
                String endpoint) {
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                additionalClientConfigurators,
                endpoint);
    }

    public AggregateMetricsClient(final AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                ClientConfiguration configuration,
                ClientConfigurator clientConfigurator,
                RequestSignerFactory defaultRequestSignerFactory,
                Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                List<ClientConfigurator> additionalClientConfigurators,
                String endpoint) {
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                signingStrategyRequestSignerFactories,
                additionalClientConfigurators,
                endpoint,
                RestClientFactoryBuilder.builder());
    }

    /**
     * Order matters here: every field that refreshClient reads must be set before it runs, and the
     * client must exist before setRegion or setEndpoint call client.setEndpoint.
     */
    protected AggregateMetricsClient(final AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                ClientConfiguration configuration,
                ClientConfigurator clientConfigurator,
                RequestSignerFactory defaultRequestSignerFactory,
                Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                List<ClientConfigurator> additionalClientConfigurators,
                String endpoint,
                RestClientFactoryBuilder restClientFactoryBuilder) {
        // combine client configurators from the auth provider and from the ctor (if any)
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        // Configurators supplied by the provider are collected only when it implements
        // ProvidesClientConfigurators.
        final List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators());
        }

        // Combined order: the caller's additional configurators come first, followed by the
        // provider's.
        final List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);

        this.restClientFactory = restClientFactoryBuilder.clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(allConfigurators).build();

        // Runs after the factory is built, because both flags come from the configurator the
        // factory ends up with.
        isNonBufferingApacheClient = ApacheUtils.isNonBufferingClientConfigurator(restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy = ApacheUtils.getApacheConnectionClosingStrategy(restClientFactory.getClientConfigurator());

        this.clientConfigurationToUse = configuration != null ? configuration : ClientConfiguration.builder().build();
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;
        this.retryConfiguration = this.clientConfigurationToUse.getRetryConfiguration();

        // Reads the caller's configuration, which may be null, not the defaulted copy; a null
        // result selects the SDK default breaker settings.
        CircuitBreakerConfiguration userCircuitBreakerConfiguration =
          CircuitBreakerUtils.getUserDefinedCircuitBreakerConfiguration(configuration);
        if (userCircuitBreakerConfiguration == null) {
            this.circuitBreakerConfiguration = CircuitBreakerUtils.DEFAULT_CIRCUIT_BREAKER_CONFIGURATION;
        } else {
            this.circuitBreakerConfiguration = userCircuitBreakerConfiguration;
        }

        // Builds the first RestClient; a later setRegion or setEndpoint would fail on a null
        // client without this.
        refreshClient();

        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            // A provider region is used only when it is non-null; setRegion then resolves and sets
            // that region's endpoint.
            if (provider.getRegion() != null) {
                this.regionId = provider.getRegion().getRegionId();
                setRegion(provider.getRegion());
                // Only logs the conflict; the region endpoint is still set first and is then
                // replaced by the explicit endpoint below.
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. "
                            + "Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }

        // Applied last, so an explicit endpoint always wins over a region taken from the provider.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * Entry point for fluent construction, bound to the SERVICE descriptor.
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /**
     * Collects configuration, configurator, signer factories and endpoint, with standard request
     * signing as the default, then hands them to the seven-argument public constructor.
     */
    public static class Builder extends RegionalClientBuilder<Builder, AggregateMetricsClient> {
        private Builder(Service service) {
            super(service);
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public AggregateMetricsClient build(@Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Fails fast on a null provider, before any configurator or client work begins.
            Objects.requireNonNull(authenticationDetailsProvider, "authenticationDetailsProvider is marked non-null but is null");
            return new AggregateMetricsClient(authenticationDetailsProvider, configuration, clientConfigurator,
                    requestSignerFactory, signingStrategyRequestSignerFactories, additionalClientConfigurators, endpoint);
        }
    }

    /**
     * Rebuilds the signers from the provider, creates a new RestClient with the stored
     * configuration and breaker settings, then swaps it in under the lock. The previous client is
     * replaced, not closed, here.
     */
    @Override
    public void refreshClient() {
        LOG.info("Refreshing client '{}'.", client != null ? client.getClass() : null);

        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(SERVICE,
            authenticationDetailsProvider);

        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();

        // create signers with all strategies for any basic auth provider
        if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // Precondition: the factories map must contain an entry for every SigningStrategy
            // value, because each value is looked up and used directly.
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        RestClient refreshedClient = restClientFactory.create(
            defaultRequestSigner,
            requestSigners,
            clientConfigurationToUse,
            isNonBufferingApacheClient,
            null,
            circuitBreakerConfiguration);

        // Under the lock, a concurrent setEndpoint either finishes first and is reapplied here, or
        // runs afterwards and sets the new client.
        synchronized(clientUpdate) {
            if (overrideEndpoint != null) {
                refreshedClient.setEndpoint(overrideEndpoint);
            }

            client = refreshedClient;
        }

        LOG.info("Refreshed client '{}'.", client != null ? client.getClass() : null);
    }

    /**
     * Records the override and applies it to the current client as one step under the lock. It
     * needs a non-null client, which exists once the constructor has run refreshClient.
     */
    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        synchronized(clientUpdate) {
            overrideEndpoint = endpoint;
            client.setEndpoint(endpoint);
        }
    }

    /**
     * Read from the current client's base target; returns null when that target has no URI.
     */
    @Override
    public String getEndpoint() {
        String endpoint = null;
        URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    /**
     * Stores the region id, then sets the endpoint that the region reports for SERVICE. If none is
     * known it throws IllegalArgumentException, with regionId already updated.
     */
    @Override
    public void setRegion(Region region) {
        this.regionId = region.getRegionId();
        Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
     public void setRegion(String regionId) {
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
        setEndpoint(RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
                useOfRealmSpecificEndpointTemplateEnabled, regionId, SERVICE));
    }

    @Override
    public void close() {
        client.close();
    }

    @Override
    public AggregateMetricsResponse aggregateMetrics(AggregateMetricsRequest request) {
        LOG.trace("Called aggregateMetrics");
        // Intercept this request and give the interceptor point a chance to alter the request with additional headers, query parameters, etc.
        AggregateMetricsRequest interceptedRequest = AggregateMetricsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AggregateMetricsConverter.fromRequest(client, interceptedRequest);

        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(
            interceptedRequest.getRetryConfiguration(),
            retryConfiguration,
            false
        );

        // Stamps retry information on the invocation before the first attempt is made.
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails("AggregateMetrics", "AggregateMetrics", ib.getRequestUri().toString(), "");

        Function<javax.ws.rs.core.Response, AggregateMetricsResponse> transformer =
                AggregateMetricsConverter.fromResponse(Optional.of(serviceDetails));
        // Two retry layers: each attempt of the outer policy retrier creates a fresh
        // TokenRefreshRetrier from the authentication provider, and that retrier wraps the actual
        // PUT.
        return retrier.execute(interceptedRequest, retryRequest -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(retryRequest, retriedRequest -> {
                // Reads the client field on each attempt, so a refresh between attempts is picked
                // up, while ib stays the invocation built at the start.
                Response response = client.put(ib, retriedRequest.getMetricAggregationRequest(), retriedRequest);
                return transformer.apply(response);
            });
        });
    }
}
