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
import com.oracle.pic.telemetry.dianoga.internal.http.MetricnamesDeleteSinglePostConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.MetricnamesGetConverter;
import com.oracle.pic.telemetry.dianoga.requests.MetricnamesDeleteSinglePostRequest;
import com.oracle.pic.telemetry.dianoga.requests.MetricnamesGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.MetricnamesDeleteSinglePostResponse;
import com.oracle.pic.telemetry.dianoga.responses.MetricnamesGetResponse;

import java.net.URI;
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
 * Client for the metric names operations of the Dianoga service.
 */
public class MetricsClient implements Metrics {
    /**
     * Service instance for Metrics.
     */
    public static final Service SERVICE = Services.serviceBuilder()
            .serviceName("METRICS")
            .serviceEndpointPrefix("telemetry-api")
            .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
            .endpointServiceName("Dianoga service")
            .build();

    /**
     * Not read anywhere in this class; retries are governed by the retry configuration and the
     * token refresh retrier.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * Logs endpoint and region changes at info and each operation call at trace.
     */
    private static final Logger LOG = LoggerFactory.getLogger(MetricsClient.class);

    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;
    private final RetryConfiguration retryConfiguration;
    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;
    private final RestClientFactory restClientFactory;
    private final RequestSignerFactory defaultRequestSignerFactory;
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;
    private final boolean isNonBufferingApacheClient;
    private final ClientConfiguration clientConfigurationToUse;
    private final CircuitBreakerConfiguration circuitBreakerConfiguration;
    /**
     * Not final because setRegion overwrites it; useRealmSpecificEndpointTemplate reads it to
     * build the realm endpoint, so it stays null until a region is set.
     */
    private String regionId;

    /**
     * If this endpoint specifically was ever set, we store it internally here, and always set this on the client.
     * Guarded by {@link MetricsClient#clientUpdate}
     */
    private volatile String overrideEndpoint = null;

    /**
     * Builds a new client.
     * @param authenticationDetailsProvider authentication credentials provider
     */
    public MetricsClient(final BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Null configuration falls through the chain to the default ClientConfiguration built in
        // the protected constructor.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Builds a new client.
     * @param authenticationDetailsProvider authentication credentials provider
     * @param configuration the client configuration to use for this client, you may pass null if you wish to use the default configuration
     */
    public MetricsClient(final BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                                       final ClientConfiguration configuration) {

        // A null configurator is passed on to the rest client factory builder as is.
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Builds a new client.
     * @param authenticationDetailsProvider authentication credentials provider
     * @param configuration the client configuration to use for this client, you may pass null if you wish to use the default configuration
     * @param clientConfigurator configurator to customize default jersey configuration before Client is created. You may pass null.
     */
    public MetricsClient(final BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                                       final ClientConfiguration configuration,
                                       final ClientConfigurator clientConfigurator) {
        // Standard signing is the default; the per-strategy factories come from the defaults
        // further down the chain.
        this(authenticationDetailsProvider, configuration, clientConfigurator, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Builds a new client.
     * @param authenticationDetailsProvider authentication credentials provider
     * @param configuration the client configuration to use for this client, you may pass null if you wish to use the default configuration
     * @param clientConfigurator configurator to customize default jersey configuration before Client is created. You may pass null.
     * @param requestSignerFactory Request signing factory instance used to decorate HTTP requests for signature.
     */
    public MetricsClient(final AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                       final ClientConfiguration configuration,
                                       final ClientConfigurator clientConfigurator,
                                       final RequestSignerFactory requestSignerFactory) {
        // A fresh mutable list, since the protected constructor copies it before appending
        // provider configurators.
        this(authenticationDetailsProvider, configuration, clientConfigurator, requestSignerFactory, new ArrayList<ClientConfigurator>());
    }

    /**
     * Builds a new client.
     * @param authenticationDetailsProvider authentication credentials provider
     * @param configuration the client configuration to use for this client, you may pass null if you wish to use the default configuration
     * @param clientConfigurator configurator to customize default jersey configuration before Client is created. You may pass null.
     * @param requestSignerFactory Request signing factory instance used to decorate HTTP requests for signature.
     * @param additionalClientConfigurators Additional client configurators to allow writing custom client configurators separately from existing {@link ClientConfigurator}.
     * Callers should typically use {@link #MetricsClient(AbstractAuthenticationDetailsProvider, ClientConfiguration, ClientConfigurator, RequestSignerFactory)} instead,
     * unless specific ordering between configuration callbacks is needed. You may pass an empty list.
     */
    public MetricsClient(final AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                       final ClientConfiguration configuration,
                                       final ClientConfigurator clientConfigurator,
                                       final RequestSignerFactory requestSignerFactory,
                                       final List<ClientConfigurator> additionalClientConfigurators) {
        // Null endpoint means the endpoint comes from the provider's region, if any.
        this(authenticationDetailsProvider, configuration, clientConfigurator, requestSignerFactory, additionalClientConfigurators, null);
    }

    /**
     * Builds a new client.
     * @param authenticationDetailsProvider authentication credentials provider
     * @param configuration the client configuration to use for this client, you may pass null if you wish to use the default configuration
     * @param clientConfigurator configurator to customize default jersey configuration before Client is created. You may pass null.
     * @param requestSignerFactory Request signing factory instance used to decorate HTTP requests for signature.
     * @param additionalClientConfigurators Additional client configurators to allow writing custom client configurators separately from existing {@link ClientConfigurator}.
     * Callers should typically use {@link #MetricsClient(AbstractAuthenticationDetailsProvider, ClientConfiguration, ClientConfigurator, RequestSignerFactory)} instead,
     * unless specific ordering between configuration callbacks is needed. You may pass an empty list.
     * @param endpoint the client endpoint in the event we wish to override default endpoint resolution.
     */
    public MetricsClient(final AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                       final ClientConfiguration configuration,
                                       final ClientConfigurator clientConfigurator,
                                       final RequestSignerFactory requestSignerFactory,
                                       final List<ClientConfigurator> additionalClientConfigurators,
                                       final String endpoint) {
        // The map must hold a factory for every SigningStrategy value, because refreshClient looks
        // each one up for basic providers.
        this(authenticationDetailsProvider, configuration, clientConfigurator, requestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators, endpoint);
    }

    /**
     * Builds a new client.
     * @param authenticationDetailsProvider authentication credentials provider
     * @param configuration the client configuration to use for this client, you may pass null if you wish to use the default configuration
     * @param clientConfigurator configurator to customize default jersey configuration before Client is created. You may pass null.
     * @param defaultRequestSignerFactory Default Request signing factory instance used to decorate HTTP requests for signature.
     * @param signingStrategyRequestSignerFactories Map of request signing factory instances keyed by their {@link SigningStrategy}.
     * @param additionalClientConfigurators Additional client configurators to allow writing custom client configurators separately from existing {@link ClientConfigurator}.
     * Callers should typically use {@link #MetricsClient(AbstractAuthenticationDetailsProvider, ClientConfiguration, ClientConfigurator, RequestSignerFactory)} instead,
     * unless specific ordering between configuration callbacks is needed. You may pass an empty list.
     * @param endpoint the client endpoint in the event we wish to override default endpoint resolution.
     */
    public MetricsClient(final AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                       final ClientConfiguration configuration,
                                       final ClientConfigurator clientConfigurator,
                                       final RequestSignerFactory defaultRequestSignerFactory,
                                       final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                                       final List<ClientConfigurator> additionalClientConfigurators,
                                       final String endpoint) {
        // Uses a fresh factory builder; the protected constructor lets subclasses supply their
        // own.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, signingStrategyRequestSignerFactories, additionalClientConfigurators, endpoint, RestClientFactoryBuilder.builder());

    }

    /**
     * Final step of the chain. Field setup order matters: everything refreshClient reads must be
     * assigned before it is called.
     */
    protected MetricsClient(final AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                          final ClientConfiguration configuration,
                                          final ClientConfigurator clientConfigurator,
                                          final RequestSignerFactory defaultRequestSignerFactory,
                                          final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                                          final List<ClientConfigurator> additionalClientConfigurators,
                                          final String endpoint,
                                          final RestClientFactoryBuilder restClientFactoryBuilder
    ) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        // The API specific request signing and API specific client configurators are set up
        // only for BasicAuthenticationDetailsProvider, for other AbstractAuthenticationDetailsProviders, only
        // standard signing is supported.
        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        // Provider configurators are optional; providers without them contribute nothing.
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(
                    ((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators());
        }
        // Caller configurators come first and provider configurators after, so ordering between
        // callbacks is fixed. Copying keeps the caller's list unchanged.
        List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);
        restClientFactory = restClientFactoryBuilder
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(allConfigurators)
                .build();
        // Both Apache settings are derived from the final configurator, so they must follow
        // build().
        this.isNonBufferingApacheClient =
                ApacheUtils.isNonBufferingClientConfigurator(restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy =
                ApacheUtils.getApacheConnectionClosingStrategy(restClientFactory.getClientConfigurator());
        // Falls back to defaults when null so later reads never see null.
        this.clientConfigurationToUse = configuration != null ? configuration : ClientConfiguration.builder().build();
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;

        // Client-wide retry settings; a request's own retry configuration is preferred when
        // present.
        this.retryConfiguration = this.clientConfigurationToUse.getRetryConfiguration();
        // Reads the caller's raw configuration, not the defaulted one, so a missing user setting
        // is detected.
        CircuitBreakerConfiguration userCircuitBreakerConfiguration = CircuitBreakerUtils.getUserDefinedCircuitBreakerConfiguration(configuration);
        if (userCircuitBreakerConfiguration == null) {
            this.circuitBreakerConfiguration = CircuitBreakerUtils.DEFAULT_CIRCUIT_BREAKER_CONFIGURATION;
        } else {
            this.circuitBreakerConfiguration = userCircuitBreakerConfiguration;
        }

        // Must run before setRegion or setEndpoint, which call methods on the client this creates.
        refreshClient();

        // A provider region sets the endpoint only when the region is non-null.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                this.regionId = provider.getRegion().getRegionId();
                this.setRegion(provider.getRegion());
                // Only logs here; the explicit endpoint applied below overrides the region
                // endpoint.
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }

        // Runs after the region step so an explicit endpoint always wins.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * Builder bound to this service's definition, used for region endpoint lookup.
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /**
     * Package-private access to the current client; may change after refreshClient.
     */
    RestClient getClient() {
        return this.client;
    }

    /**
     * Collects the optional settings and passes them to the public constructor that takes an
     * endpoint.
     */
    public static class Builder extends RegionalClientBuilder<Builder, MetricsClient> {
        private Builder(final Service service) {
            super(service);
            // Same default signing as the basic constructors.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        /**
         * Build the client
         * @param authenticationDetailsProvider details used to sign requests, required
         * @return client instance
         */
        @Override
        public MetricsClient build(
                @Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Checked explicitly because @Nonnull alone does not stop a null at runtime.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider is marked non-null but is null");
            }
            return new MetricsClient(authenticationDetailsProvider, this.configuration,
                    this.clientConfigurator, this.requestSignerFactory, this.signingStrategyRequestSignerFactories,
                    this.additionalClientConfigurators, this.endpoint);
        }
    }

    /**
     * Creates a new underlying REST client and replaces the current one, keeping any endpoint that was set
     * explicitly.
     *
     * This method is also called automatically as part of the constructor.
     */
    @Override
    public void refreshClient() {
        // Null on the first call from the constructor, since no client exists yet.
        LOG.info("Refreshing client '{}'.", client != null ? client.getClass() : null);

        // Signers are recreated on each refresh so they reflect the provider's current state.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Per-strategy signers are built only for basic providers; other providers use only the
        // default signer.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s: SigningStrategy.values()) {
                // Throws NullPointerException if the map lacks a factory for any strategy.
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        // The new client is built outside the lock so a slow build does not block setEndpoint.
        final RestClient refreshedClient = restClientFactory.create(defaultRequestSigner,
                requestSigners, clientConfigurationToUse, isNonBufferingApacheClient, null, circuitBreakerConfiguration);

        // At this point only construction is complete; there is no endpoint set on the refreshedClient yet.
        synchronized (clientUpdate) {
            // Apply the explicitly set endpoint, if any
            if (overrideEndpoint != null) {
                // Keeps an earlier setEndpoint or setRegion in effect after a refresh.
                refreshedClient.setEndpoint(overrideEndpoint);
            }
            // Swap and endpoint apply happen under the same lock as setEndpoint, so a concurrent
            // endpoint change is not lost.
            client = refreshedClient;
        }

        // Reads the volatile field again, which may already be a client from a later refresh.
        LOG.info("Refreshed client '{}'.", client != null ? client.getClass() : null);
    }

    /**
     * Lock guarding replacement of the client and updates of the override endpoint.
     */
    private final Object clientUpdate = new Object();

    /**
     * The current underlying REST client; replaced by {@link #refreshClient()}.
     */
    private volatile RestClient client;

    /**
     * Closes the underlying REST client.
     */
    @Override
    public void close() {
        // Closes only the current client; earlier clients replaced by refreshClient are not closed
        // here.
        client.close();
    }

    /**
     * Updates the service endpoint with the given value.
     * This endpoint will be used for all subsequently created requests and is kept across client refreshes.
     */
    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        // Recording the override and applying it together keeps refreshClient from installing a
        // client with an old endpoint.
        synchronized (clientUpdate) {
            overrideEndpoint = endpoint;
            client.setEndpoint(endpoint);
        }
    }

    /**
     * Gets the set endpoint or null if the endpoint is not set
     * @return endpoint or null
     */
    @Override
    public String getEndpoint() {
        // Returns the endpoint the client actually uses, not necessarily the recorded override.
        String endpoint = null;
        URI uri = client.getBaseTarget().getUri();
        if(uri != null)
            endpoint = uri.toString();
        return endpoint;
    }

    /**
     * Sets the region to call and uses the service endpoint known for that region.
     *
     * @param region the region to call
     * @throws IllegalArgumentException if the endpoint is not known in the region
     */
    @Override
    public void setRegion(Region region) {
        // Recorded before the lookup, so regionId changes even when the lookup throws.
        this.regionId = region.getRegionId();
        // Endpoint comes from the region's own table for this service.
        Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    /**
     * Sets the region to call (ex, us-phoenix-1).
     * If the region id is unknown, the default endpoint format is used.
     *
     * @param regionId the region to call
     */
    @Override
    public void setRegion(String regionId) {
        /*
         * region-ids are lowercase, so even if someone enters region in uppercase, add support
         * by internally converting them to lowercase always
         */
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;

        try {
            // Unknown ids throw IllegalArgumentException, which triggers the fallback below; an id
            // that is known but has no endpoint for this service also ends there.
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Builds the endpoint from the service template with the lowercased id.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    /**
     * Enable/disable use of realm specific endpoints.
     * Sets the endpoint from the realm specific endpoint template for the current region.
     *
     * @param useOfRealmSpecificEndpointTemplateEnabled True if realm specific endpoints should be used
     */
    @Override
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
        // Uses the last region id set; it is null if no region was ever set.
        String endpoint = RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
                useOfRealmSpecificEndpointTemplateEnabled, regionId, SERVICE);
        this.setEndpoint(endpoint);
    }

    /**
     * Deletes a single metric name by posting a delete request.
     *
     * @param request the request object containing the details to send
     * @return the delete response
     */
    @Override
    public MetricnamesDeleteSinglePostResponse metricnamesDeleteSinglePost(MetricnamesDeleteSinglePostRequest request) {
        // Interception happens first so the builder, retrier and headers see the adjusted request.
        LOG.trace("Called metricnamesDeleteSinglePost");
        MetricnamesDeleteSinglePostRequest interceptedRequest =
            MetricnamesDeleteSinglePostConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = MetricnamesDeleteSinglePostConverter.fromRequest(client,
                interceptedRequest);

        // A retry configuration on the request takes precedence over the client one.
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(interceptedRequest.getRetryConfiguration(),
                retryConfiguration, false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        // Attached to parsed responses and errors to name the operation and URI.
        ServiceDetails serviceDetails = new ServiceDetails(
            "Metrics",
            "MetricnamesDeleteSinglePost",
            ib.getRequestUri().toString(),
            "");
        final Function<Response, MetricnamesDeleteSinglePostResponse> transformer =
                MetricnamesDeleteSinglePostConverter.fromResponse(Optional.of(serviceDetails));

        // Outer retrier covers the retry policy; the inner one covers token refresh. Each attempt
        // builds a new token retrier.
        return retrier.execute(interceptedRequest, retryRequest -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(retryRequest, retriedRequest -> {
                // Reads the volatile client on each attempt, so a refresh mid-retry uses the new
                // client.
                Response response = client.post(ib, retriedRequest.getDeleteSingleMetricNameRequest(),
                        retriedRequest);
                return transformer.apply(response);
            });
        });
    }

    /**
     * Same flow as the delete operation but sends a GET with no body.
     */
    @Override
    public MetricnamesGetResponse metricnamesGet(MetricnamesGetRequest request) {
        LOG.trace("Called metricnamesGet");
        MetricnamesGetRequest interceptedRequest =
            MetricnamesGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = MetricnamesGetConverter.fromRequest(client,
                interceptedRequest);

        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(interceptedRequest.getRetryConfiguration(),
                retryConfiguration, false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails(
            "Metrics",
            "MetricnamesGet",
            ib.getRequestUri().toString(),
            "");
        final Function<Response, MetricnamesGetResponse> transformer =
                MetricnamesGetConverter.fromResponse(Optional.of(serviceDetails));

        return retrier.execute(interceptedRequest, retryRequest -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(retryRequest, retriedRequest -> {
                // Reads the volatile client on each attempt, so a refresh mid-retry uses the new
                // client.
                Response response = client.get(ib, retriedRequest);
                return transformer.apply(response);
            });
        });
    }
}
