package com.oracle.pic.telemetry.dianoga.v2;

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
import com.oracle.pic.telemetry.dianoga.v2.internal.http.ListMetricsConverter;
import com.oracle.pic.telemetry.dianoga.v2.internal.http.PostMetricDataConverter;
import com.oracle.pic.telemetry.dianoga.v2.internal.http.SummarizeMetricsDataConverter;
import com.oracle.pic.telemetry.dianoga.v2.requests.ListMetricsRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.PostMetricDataRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.SummarizeMetricsDataRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.ListMetricsResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.PostMetricDataResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.SummarizeMetricsDataResponse;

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

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitoring clients provide a simple way to interact with Monitoring services.
 */
public class MonitoringClient implements Monitoring {

    /**
     * Service instance for MonitoringClient.
     */
    public static final Service SERVICE = Services.serviceBuilder()
            .serviceName("MONITORING")
            .serviceEndpointPrefix("telemetry-api")
            .serviceEndpointTemplate(
                    "https://telemetry-api.svc.{ad}.{region}")
            .endpointServiceName("Dianoga service")
            .build();

    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    private final static Logger LOG = LoggerFactory.getLogger(MonitoringClient.class);

    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;
    private final RetryConfiguration retryConfiguration;
    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;
    private final RestClientFactory restClientFactory;
    private final RequestSignerFactory defaultRequestSignerFactory;
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;
    private final boolean isNonBufferingApacheClient;
    private final ClientConfiguration clientConfigurationToUse;
    private final CircuitBreakerConfiguration circuitBreakerConfiguration;
    private String regionId;

    /**
     * Package-private access to the current client, read without the lock.
     */
    RestClient getClient() {
        return client;
    }

    /**
     * Guards writes to client and overrideEndpoint together. Reads are not locked.
     */
    private final Object clientUpdate = new Object();
    /**
     * Volatile so that request methods, which read it without the lock, see a client published by
     * refreshClient.
     */
    private volatile RestClient client;

    /**
     * Null means no endpoint has been set, and a refreshed client then keeps whatever endpoint the
     * factory gave it.
     */
    private volatile String overrideEndpoint = null;


    /**
     * Creates a new MonitoringClient.
     *
     * @param authenticationDetailsProvider the authentication details provider to use, which is allowed to be <code>null</code>
     * @see MonitoringClient.Builder
     */
    public MonitoringClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    /**
     * @see #MonitoringClient(BasicAuthenticationDetailsProvider)
     * @param configuration the client configuration
     */
    public MonitoringClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                            ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * @see #MonitoringClient(BasicAuthenticationDetailsProvider, ClientConfiguration)
     * @param configuration the client configuration
     * @param clientConfigurator
     *            optional custom client configuration for the Jersey client
     */
    public MonitoringClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                            ClientConfiguration configuration,
                            ClientConfigurator clientConfigurator) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * @see #MonitoringClient(BasicAuthenticationDetailsProvider, ClientConfiguration, ClientConfigurator)
     * @param defaultRequestSignerFactory optional custom request signer, which will be called for every request
     *                                    unless a different request signer is set when that request is built
     */
    public MonitoringClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                            ClientConfiguration configuration,
                            ClientConfigurator clientConfigurator,
                            RequestSignerFactory defaultRequestSignerFactory) {

        // An empty list means no extra configurators. Only the provider's own configurators, if
        // any, are added.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, new ArrayList<>());
    }

    /**
     * @param additionalClientConfigurators an optional list of {@link ClientConfigurator}s to be
     *                                      applied to the underlying http client on creation and refresh.
     */
    public MonitoringClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                            ClientConfiguration configuration,
                            ClientConfigurator clientConfigurator,
                            RequestSignerFactory defaultRequestSignerFactory,
                            List<ClientConfigurator> additionalClientConfigurators) {

        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
            additionalClientConfigurators, null);
    }

    /**
     * @param endpoint the custom endpoint
     */
    public MonitoringClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                            ClientConfiguration configuration,
                            ClientConfigurator clientConfigurator,
                            RequestSignerFactory defaultRequestSignerFactory,
                            List<ClientConfigurator> additionalClientConfigurators,
                            String endpoint) {

        // Uses the default factories for every signing strategy, which refreshClient needs for
        // Basic providers.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
            DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators,
            endpoint);
    }

    /**
     * @param signingStrategyRequestSignerFactories optional custom request signers for this service for different signing
     *                                              strategies.  The request's signing strategy determines which request
     *                                              signer will be used when making the request.
     */
    public MonitoringClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                            ClientConfiguration configuration,
                            ClientConfigurator clientConfigurator,
                            RequestSignerFactory defaultRequestSignerFactory,
                            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                            List<ClientConfigurator> additionalClientConfigurators,
                            String endpoint) {

        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
            signingStrategyRequestSignerFactories, additionalClientConfigurators, endpoint,
            RestClientFactoryBuilder.builder());
    }

    protected MonitoringClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint,
            RestClientFactoryBuilder restClientFactoryBuilder) {
        // We support two authentication details provider types:
        //   1. RegionProvider -- providers that have a region baked-in to them already.
        //   2. Any other authentication provider (does not have a region baked-in to it);
        //      the caller must call one of the setRegion methods in this case.
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(
                    ((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators());
        }
        // Caller-supplied configurators come first and the provider's own configurators are
        // appended after them, so the provider's settings are applied last. The caller's list is
        // copied, not modified.
        List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);
        this.restClientFactory = restClientFactoryBuilder
            .clientConfigurator(clientConfigurator)
            .additionalClientConfigurators(allConfigurators).build();
        this.isNonBufferingApacheClient = ApacheUtils
            .isNonBufferingClientConfigurator(this.restClientFactory.getClientConfigurator());

        this.apacheConnectionClosingStrategy = ApacheUtils
            .getApacheConnectionClosingStrategy(this.restClientFactory.getClientConfigurator());

        // A null configuration means default settings, including the default retry configuration
        // read just below.
        this.clientConfigurationToUse = configuration != null
                ? configuration
                : ClientConfiguration.builder().build();

        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;

        this.retryConfiguration = clientConfigurationToUse.getRetryConfiguration();

        // This is given the raw configuration, which may be null, not clientConfigurationToUse. A
        // null or absent user setting falls back to the default circuit breaker below.
        CircuitBreakerConfiguration userCircuitBreakerConfiguration = CircuitBreakerUtils.getUserDefinedCircuitBreakerConfiguration(configuration);

        if (userCircuitBreakerConfiguration == null) {
            circuitBreakerConfiguration = CircuitBreakerUtils.DEFAULT_CIRCUIT_BREAKER_CONFIGURATION;
        } else {
            circuitBreakerConfiguration = userCircuitBreakerConfiguration;
        }

        // The client must exist before the region and endpoint steps below, because setEndpoint
        // calls client.setEndpoint directly and would throw a NullPointerException on a null
        // client.
        this.refreshClient();

        // Endpoint is determined by:
        //   1. Explicitly set endpoint.
        //   2. Region inferred from authentication provider (only for providers that have a
        //      region baked in to them already); an explicitly set endpoint takes precedence.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // regionId is stored here and again inside setRegion.
                // useRealmSpecificEndpointTemplate later reads it, even when an explicit endpoint
                // replaced the region's endpoint.
                this.regionId = provider.getRegion().getRegionId();
                // This routes through setRegion, which throws IllegalArgumentException if the
                // region has no endpoint for SERVICE, even when an explicit endpoint is also
                // given.
                setRegion(provider.getRegion());

                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint" +
                            " specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(), endpoint);
                }
            }
        }

        // This runs after the region step above, so an explicit endpoint always overrides one
        // derived from the provider's region.
        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }

    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /**
     * Builder pattern to construct an immutable MonitoringClient.
     * @see MonitoringClient#builder()
     */
    public static class Builder extends RegionalClientBuilder<Builder, MonitoringClient> {
        private Builder(Service service) {
            super(service);
            // set default request signer
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        /**
         * Allows the user to specify an AuthenticationDetailsProvider
         * @param authenticationDetailsProvider the authentication details provider
         * @return a new instance of MonitoringClient
         * @see MonitoringClient#MonitoringClient(BasicAuthenticationDetailsProvider, ClientConfiguration, ClientConfigurator)
         */
        @Override
        public MonitoringClient build(@Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // A null provider is rejected here, even though the public constructors accept one.
            Objects.requireNonNull(authenticationDetailsProvider, "authenticationDetailsProvider is marked non-null but is null");
            return new MonitoringClient(
                authenticationDetailsProvider,
                this.configuration,
                this.clientConfigurator,
                this.requestSignerFactory,
                this.signingStrategyRequestSignerFactories,
                this.additionalClientConfigurators,
                this.endpoint);
        }
    }

    /**
     * Rebuild the backing client using a newly created HTTP client.
     */
    @Override
    public void refreshClient() {
        // Only the client's class is logged. It is null on the first call from the constructor.
        LOG.info("Refreshing client '{}'.", this.client != null ? this.client.getClass() : null);

        //Default / Basic
        RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);

        //Different signing strategies could be mapped to different request signers
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();

        // Per-strategy signers are built only for Basic providers. For any other provider the map
        // stays empty and only the default signer is passed on. Every SigningStrategy value must
        // have a factory in the map, or the get(s) call returns null and the call on it fails.
        if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        RestClient refreshedClient = this.restClientFactory.create(defaultRequestSigner, requestSigners,
                clientConfigurationToUse, isNonBufferingApacheClient, null, circuitBreakerConfiguration);

        // Read the override and publish the new client under the same lock that setEndpoint uses.
        // Then a concurrent setEndpoint either runs first, so its endpoint is copied here, or runs
        // after, so it is set on the new client. Without this, a refresh would silently drop an
        // endpoint set earlier.
        synchronized (this.clientUpdate) {
            if (overrideEndpoint != null) {
                refreshedClient.setEndpoint(overrideEndpoint);
            }
            this.client = refreshedClient;
        }

        LOG.info("Refreshed client '{}'.", this.client != null ? this.client.getClass() : null);
    }

    /**
     * Set the endpoint with which the client should communicate.
     * <p>
     * Note: This endpoint will be used even if a region is set, including regions set with {@link MonitoringClient#setRegion(Region)}
     */
    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        synchronized (this.clientUpdate) {
            this.overrideEndpoint = endpoint;
            // overrideEndpoint is recorded so that refreshClient can reapply it to every
            // replacement client.
            this.client.setEndpoint(endpoint);
        }
    }

    /**
     * Gets the configured endpoint for the client. This may not reflect the
     * real endpoint if you've otherwise override the endpoint via client configuration.
     *
     * @return the configured endpoint, null if no endpoint was configured
     */
    @Override
    public String getEndpoint() {
        // Null is returned only when the base target has no URI.
        String endpoint = null;
        URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    /**
     * Set the region with which the client should communicate.
     * <p>
     * Note: If you set an endpoint via {@link #setEndpoint(String)}, that will be used instead of the region specified here.
     *
     * @param region the region to communicate with
     */
    @Override
    public void setRegion(Region region) {
        this.regionId = region.getRegionId();
        Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            // A known region that lacks an endpoint for this service is an error, unlike an
            // unknown region id in setRegion(String).
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    /**
     * Sets the region ID with which the client should communicate.
     * <p>
     * Note: If you set an endpoint via {@link #setEndpoint(String)}, that will be used instead of the region specified here.
     *
     * @param regionId the region ID (e.g. "us-phoenix-1")
     */
    @Override
    public void setRegion(String regionId) {
        // Lower-casing with Locale.ENGLISH gives the same result under every default locale. For
        // example, "US-PHOENIX-1" becomes "us-phoenix-1". A null regionId throws a
        // NullPointerException here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            // if regionId doesn't correspond to a known region, fall back to the "regional" endpoint format
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // An unknown id is not rejected. The endpoint is formatted from SERVICE's template
            // with the id as given, so a misspelled region yields an endpoint that does not
            // resolve, not an error.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    /**
     * Use of the realm-specific endpoint template for constructing the endpoint for this client.
     *
     * @param useOfRealmSpecificEndpointTemplateEnabled only when set to true, realm-specific endpoint template will be
     *                                                  used to populate the endpoint for this client.
     */
    @Override
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
            // The endpoint is built from the last regionId stored by the constructor or a
            // setRegion call. This method locks the client instance itself, while setEndpoint also
            // takes clientUpdate.
            setEndpoint(RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
                    useOfRealmSpecificEndpointTemplateEnabled, this.regionId, SERVICE));
    }

    @Override
    public void close() {
        // This closes only the current client. A refresh after close builds a new one.
        client.close();
    }

    /**
     * List metrics
     *
     * @param request the request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    @Override
    public ListMetricsResponse listMetrics(ListMetricsRequest request) {
        LOG.trace("Called listMetrics"); 
        ListMetricsRequest interceptedRequest = ListMetricsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListMetricsConverter.fromRequest(client, interceptedRequest);
        // A retry configuration set on the request wins over the client's configuration.
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(
            interceptedRequest.getRetryConfiguration(), this.retryConfiguration, false);

        // The header is set once, before any attempt, from the chosen retrier.
        RetryUtils.setClientRetriesHeader(ib, retrier);

        // The URI captured here is the one ib was built with, and it is used only to describe the
        // call in responses and errors.
        ServiceDetails serviceDetails = new ServiceDetails(
            "Monitoring",
            "ListMetrics",
            ib.getRequestUri().toString(),
            "");

        Function<javax.ws.rs.core.Response, ListMetricsResponse> transformer = ListMetricsConverter.fromResponse(Optional.of(serviceDetails));

        // The request retrier wraps a token-refresh retrier, so each attempt may also retry once
        // the provider's token is refreshed. A new TokenRefreshRetrier is created on every
        // attempt.
        return retrier.execute(interceptedRequest, (retryRequest) -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(retryRequest, (retriedRequest) -> {
                    // The invocation builder ib was made once from the client current at call
                    // time. This line, though, reads the client field on every attempt, so a
                    // refresh during retries sends through the new client with the old builder.
                    javax.ws.rs.core.Response response = client.post(ib, retriedRequest.getListMetricsDetails(), retriedRequest);
                    return transformer.apply(response);
                }
            );
        });
    }

    /**
     * Posts metric data.
     *
     * @param request the request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    @Override
    public PostMetricDataResponse postMetricData(PostMetricDataRequest request) {
        LOG.trace("Called postMetricData"); 
        PostMetricDataRequest interceptedRequest = PostMetricDataConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = PostMetricDataConverter.fromRequest(client, interceptedRequest);
        // A retry configuration set on the request wins over the client's configuration.
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(
            interceptedRequest.getRetryConfiguration(), this.retryConfiguration, false);

        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails(
            "Monitoring",
            "PostMetricData",
            ib.getRequestUri().toString(),
            "");

        Function<javax.ws.rs.core.Response, PostMetricDataResponse> transformer = PostMetricDataConverter.fromResponse(Optional.of(serviceDetails));

        // Same retry nesting as listMetrics. The body comes from the retried request, so every
        // attempt re-sends the same PostMetricDataDetails.
        return retrier.execute(interceptedRequest, (retryRequest) -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(retryRequest, (retriedRequest) -> {
                    javax.ws.rs.core.Response response = client.post(ib, retriedRequest.getPostMetricDataDetails(), retriedRequest);
                    return transformer.apply(response);
                }
            );
        });
    }

    /**
     * Summarizes the data for the specified metrics.
     *
     * @param request the request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    @Override
    public SummarizeMetricsDataResponse summarizeMetricsData(SummarizeMetricsDataRequest request) {
        LOG.trace("Called summarizeMetricsData"); 
        SummarizeMetricsDataRequest interceptedRequest = SummarizeMetricsDataConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = SummarizeMetricsDataConverter.fromRequest(client, interceptedRequest);
        // A retry configuration set on the request wins over the client's configuration.
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(
            interceptedRequest.getRetryConfiguration(), this.retryConfiguration, false);

        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails(
            "Monitoring",
            "SummarizeMetricsData",
            ib.getRequestUri().toString(),
            "");

        Function<javax.ws.rs.core.Response, SummarizeMetricsDataResponse> transformer = SummarizeMetricsDataConverter.fromResponse(Optional.of(serviceDetails));

        // Same retry nesting as listMetrics. Every attempt re-sends the request's
        // SummarizeMetricsDataDetails.
        return retrier.execute(interceptedRequest, (retryRequest) -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(retryRequest, (retriedRequest) -> {
                    javax.ws.rs.core.Response response = client.post(ib, retriedRequest.getSummarizeMetricsDataDetails(), retriedRequest);
                    return transformer.apply(response);
                }
            );
        });
    }
}
