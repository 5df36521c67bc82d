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
import com.oracle.pic.telemetry.dianoga.internal.http.GetAggregatedMetricsConverter;
import com.oracle.pic.telemetry.dianoga.requests.GetAggregatedMetricsRequest;
import com.oracle.pic.telemetry.dianoga.responses.GetAggregatedMetricsResponse;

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
 * Dianoga client implementation of {@link GetAggregatedMetrics}.
 */
public class GetAggregatedMetricsClient implements GetAggregatedMetrics {

    public static final Service SERVICE = Services.serviceBuilder()
            .serviceName("GETAGGREGATEDMETRICS")
            .serviceEndpointPrefix("telemetry-api")
            .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
            .endpointServiceName("Dianoga service")
            .build();
    /**
     * Immediate retries to use when using instance principals.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;
    private static final Logger LOG = LoggerFactory.getLogger(GetAggregatedMetricsClient.class);
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;
    private final RetryConfiguration retryConfiguration;
    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;

    private final RestClientFactory restClientFactory;

    private final RequestSignerFactory defaultRequestSignerFactory;
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;
    private final boolean isNonBufferingApacheClient;
    private final ClientConfiguration clientConfigurationToUse;
    private final CircuitBreakerConfiguration circuitBreakerConfiguration;
    private final Object clientUpdate = new Object();
    /*
     * Declares the volatile client which will be initialized to the default
     * values as specified by the configuration or defaults of the client builder.
     */
    private volatile RestClient client;
    /*
     * Holds the endpoint last passed to setEndpoint, if there was one. This is used during client
     * refresh so that the endpoint setting is carried over to the refreshed client.
     */
    private volatile String overrideEndpoint = null;
    /*
     * Stores the region id.
     */ private String regionId;

    /**
     * @return the current internal REST client
     */
    RestClient getClient() {
        return client;
    }

    /**
     * Creates a new Default client using the provided authentication provider
     * and the default configuration.
     *
     * @param authenticationDetailsProvider    the authentication provider
     */
    public GetAggregatedMetricsClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    /**
     * Creates a new Default client using the provided authentication provider,
     * client configuration, and the default {@link ClientConfigurator}
     * to customize the internal REST client if necessary.
     *
     * @param authenticationDetailsProvider    the authentication provider
     * @param configuration                    The {@link ClientConfiguration} to configure the SDK with
     */
    public GetAggregatedMetricsClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Creates a new Default client using the provided authentication provider,
     * client configuration, and the provided {@link ClientConfigurator}
     * to customize the internal REST client if necessary.
     *
     * @param authenticationDetailsProvider    the authentication provider
     * @param configuration                    The {@link ClientConfiguration} to configure the SDK with
     * @param clientConfigurator               The builder with which to configure the {@link ClientConfiguration}
     */
    public GetAggregatedMetricsClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Creates a new Default client using the provided authentication details provider,
     * client configuration, and the provided {@link ClientConfigurator}
     * to customize the internal REST client if necessary.
     *
     * @param authenticationDetailsProvider         the authentication provider
     * @param configuration                         the client configuration
     * @param clientConfigurator                    The builder with which to configure the {@link ClientConfiguration}
     * @param defaultRequestSignerFactory           The client builded default signing strategy
     */
    public GetAggregatedMetricsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                new ArrayList<>());
    }

    /**
     * Creates a new Default client using the provided authentication details provider
     * client configuration, and the provided {@link ClientConfigurator}
     * to customize the internal REST client if necessary.
     *
     * @param authenticationDetailsProvider         the authentication provider
     * @param configuration                         the client configuration
     * @param clientConfigurator                    The builder with which to configure the {@link ClientConfiguration}
     * @param defaultRequestSignerFactory           The client builded default signing strategy
     * @param additionalClientConfigurators         The list of additional client configurators to be applied
     */
    public GetAggregatedMetricsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                additionalClientConfigurators, null);

    }

    /**
     * Creates a new Default client using the provided authentication details provider
     * client configuration, and the provided {@link ClientConfigurator}
     * to customize the internal REST client if necessary.
     *
     * @param authenticationDetailsProvider         the authentication provider
     * @param configuration                         the client configuration
     * @param clientConfigurator                    The builder with which to configure the {@link ClientConfiguration}
     * @param defaultRequestSignerFactory           The client builded default signing strategy
     * @param additionalClientConfigurators         The list of additional client configurators to be applied
     * @param endpoint                              The endpoint for this service
     */
    public GetAggregatedMetricsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators, endpoint);
    }

    /**
     * Creates a new Default client using the provided authentication details provider
     * client configuration, and the provided {@link ClientConfigurator}
     * to customize the internal REST client if necessary.
     *
     * @param authenticationDetailsProvider         the authentication provider
     * @param configuration                         the client configuration
     * @param clientConfigurator                    The builder with which to configure the {@link ClientConfiguration}
     * @param defaultRequestSignerFactory           The client builded default signing strategy
     * @param signingStrategyRequestSignerFactories The {@link RequestSignerFactory}s to use for each signing strategy
     * @param additionalClientConfigurators         The list of additional client configurators to be applied
     * @param endpoint                              The endpoint for this service
     */
    public GetAggregatedMetricsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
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

    /**
     * Creates a new Default client using the provided authentication details provider
     * client configuration, and the provided {@link ClientConfigurator}
     * to customize the internal REST client if necessary.
     *
     * @param authenticationDetailsProvider         the authentication provider
     * @param configuration                         the client configuration
     * @param clientConfigurator                    The builder with which to configure the {@link ClientConfiguration}
     * @param defaultRequestSignerFactory           The client builded default signing strategy
     * @param signingStrategyRequestSignerFactories The {@link RequestSignerFactory}s to use for each signing strategy
     * @param additionalClientConfigurators         The list of additional client configurators to be applied
     * @param endpoint                              The endpoint for this service
     * @param restClientBuilder                     The rest client builder to use, generally you should just be using the default
     */
    protected GetAggregatedMetricsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint,
            RestClientFactoryBuilder restClientBuilder) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators
                    .addAll(
                            ((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators());
        }

        // Copying into a new list leaves the caller's list untouched; a null list throws here, so
        // every delegating constructor passes an empty list instead of null.
        List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        // put the authentication details provider client configurators last so they are
        // guaranteed to run last
        allConfigurators.addAll(authenticationDetailsConfigurators);

        // The factory is built once and kept for the lifetime of this object, so every later
        // refreshClient call reuses the same configurators and only rebuilds signers and the REST
        // client.
        restClientFactory = restClientBuilder
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(allConfigurators)
                .build();

        // determine whether the configured client is a non-buffering apache client
        isNonBufferingApacheClient =
                ApacheUtils.isNonBufferingClientConfigurator(restClientFactory.getClientConfigurator());
        // determine the connection closing strategy of the configured apache client
        apacheConnectionClosingStrategy =
                ApacheUtils.getApacheConnectionClosingStrategy(restClientFactory.getClientConfigurator());
        // A null configuration falls back to builder defaults, so retryConfiguration below is read
        // from a non-null object even when the caller passed nothing.
        this.clientConfigurationToUse =
                configuration != null ? configuration : ClientConfiguration.builder().build();
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;
        this.retryConfiguration = clientConfigurationToUse.getRetryConfiguration();
        // This is given the raw configuration, not clientConfigurationToUse, so a null
        // configuration yields no user breaker setting and the default breaker is used.
        CircuitBreakerConfiguration userCircuitBreakerConfiguration =
                CircuitBreakerUtils.getUserDefinedCircuitBreakerConfiguration(configuration);
        if (userCircuitBreakerConfiguration == null) {
            circuitBreakerConfiguration = CircuitBreakerUtils.DEFAULT_CIRCUIT_BREAKER_CONFIGURATION;
        } else {
            circuitBreakerConfiguration = userCircuitBreakerConfiguration;
        }

        // The REST client must exist before setRegion or setEndpoint run below, because both call
        // client.setEndpoint directly.
        refreshClient();

        /*
         * Finally, if the authentication provider explicitly provides a region, use it. An explicitly
         * given endpoint still takes precedence over that region.
         */
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // Stored ahead of setRegion so regionId is set even if setRegion then throws for a
                // region with no known endpoint for this service.
                regionId = provider.getRegion().getRegionId();
                // Region comes before the explicit endpoint so that setEndpoint below overwrites
                // the region endpoint; the last call to setEndpoint wins and is also kept as
                // overrideEndpoint.
                setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info(
                            "Authentication details provider configured for region '{}', but endpoint specifically " + "set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(),
                            endpoint);
                }
            }
        }

        // Applied last so an explicit endpoint always takes precedence over any region supplied by
        // the authentication provider.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * @return a new builder which can be used to construct an instance of this class
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /**
     * Builder whose default signing uses the STANDARD strategy; build passes its collected
     * settings to the endpoint-taking constructor, so the builder's endpoint, if any, overrides a
     * provider region.
     */
    public static class Builder extends RegionalClientBuilder<Builder, GetAggregatedMetricsClient> {
        private Builder(Service service) {
            super(service);
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        /**
         * This method can be used when the authentication provider is modified by a decorator, e.g. to make all calls as
         * with a different user.
         *
         * @param authenticationDetailsProvider authenticationDetailsProvider
         * @return the new client
         */
        @Override
        public GetAggregatedMetricsClient build(
                @Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Checked by hand so a null provider fails here with a clear message instead of later
            // inside refreshClient.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider is marked non-null but is null");
            }
            return new GetAggregatedMetricsClient(
                    authenticationDetailsProvider,
                    configuration,
                    clientConfigurator,
                    requestSignerFactory,
                    signingStrategyRequestSignerFactories,
                    additionalClientConfigurators,
                    endpoint);
        }
    }

    /**
     * Signers are built before taking the lock, so a slow or failing signer creation leaves the
     * current client in place; on any exception the old client stays in use.
     */
    @Override
    public void refreshClient() {

        // The client is null during the first call from the constructor, so the class name is
        // logged as null then.
        LOG.info("Refreshing client '{}'.", client != null ? client.getClass() : null);

        RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // For any provider that is not a BasicAuthenticationDetailsProvider the map stays empty
        // and only the default signer is used.
        if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // build all the request signers but only if the authentication details provider is a basic auth one
            // (otherwise can end up in a situation where we try to build all the request signers, even though all
            // the signing strategies are invalid for the auth details provider)
            for (SigningStrategy s : SigningStrategy.values()) {
                // Every SigningStrategy value must have a factory in the map; a missing entry
                // makes get return null and this call throws.
                requestSigners.put(
                        s,
                        signingStrategyRequestSignerFactories
                                .get(s)
                                .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        // The endpoint given here is null, so the new client carries no endpoint until the
        // override below is applied.
        RestClient refreshedClient =
                restClientFactory.create(
                        defaultRequestSigner,
                        requestSigners,
                        clientConfigurationToUse,
                        this.isNonBufferingApacheClient,
                        null,
                        this.circuitBreakerConfiguration);

        /*
         * Before returning, ensure that we transfer over any custom endpoint we
         * were already using into the new refreshed client in case we had already
         * updated the endpoint.
         *
         * This was to ensure that our endpoint being set is not overwritten. Must
         * be synchronized because the internal client is reinitialized here.
         */
        synchronized (clientUpdate) {
            // Reading overrideEndpoint and swapping client in one block keeps a concurrent
            // setEndpoint from landing on the old client and being lost.
            if (overrideEndpoint != null) {
                refreshedClient.setEndpoint(overrideEndpoint);
            }

            client = refreshedClient;
        }

        LOG.info("Refreshed client '{}'.", client != null ? client.getClass() : null);
    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);

        /* The override endpoint should be updated whenever
         * this setEndpoint method is called. Even though it
         * might not be used right away, the overrideEndpoint
         * could be used if the internal client is refreshed
         * in the future.
         *
         * Must be synchronized because the internal client's
         * base endpoint location is being set.
         */
        synchronized (clientUpdate) {
            // Recorded even though the current client is updated too, so a later refreshClient
            // reapplies it to the new client.
            overrideEndpoint = endpoint;
            client.setEndpoint(overrideEndpoint);
        }
    }

    @Override
    public String getEndpoint() {
        String endpoint = null;
        // Assumes the client has a base target; before any endpoint is set the URI may be null, in
        // which case null is returned.
        URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    @Override
    public void setRegion(Region region) {
        // Set before the endpoint lookup, so regionId changes even when this method then throws
        // for an unknown service endpoint.
        this.regionId = region.getRegionId();

        Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            // No silent fallback here: a Region object without an endpoint for this service is an
            // error, unlike the string overload below.
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        /*
         * The following conditional ensures the use of regionId is case in-sensitive. This is required because values
         * are passed through different sources and regionId can be upper or lower case.
         *
         * Note: This doesn't apply to Region.fromRegionId(String regionId) since we expect to be case sensitive for
         * this value.
         */
        regionId = regionId.toLowerCase(Locale.ENGLISH);

        this.regionId = regionId;

        try {
            // Also throws IllegalArgumentException when the region is known but has no endpoint
            // for this service, and that case falls into the same fallback.
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            // An unrecognised id is not an error; the endpoint is built from the service template
            // with the given id instead.
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    /**
     * Relies on regionId from setRegion or the authentication provider; if neither was called,
     * regionId is still null when the template is resolved.
     */
    @Override
    public synchronized void useRealmSpecificEndpointTemplate(
            final boolean useOfRealmSpecificEndpointTemplateEnabled) {
        setEndpoint(RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
                useOfRealmSpecificEndpointTemplateEnabled, regionId, SERVICE));
    }

    @Override
    public void close() {
        client.close();
    }

    @Override
    public GetAggregatedMetricsResponse getAggregatedMetrics(GetAggregatedMetricsRequest request) {
        LOG.trace("Called getAggregatedMetrics");
        GetAggregatedMetricsRequest interceptedRequest =
                GetAggregatedMetricsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetAggregatedMetricsConverter.fromRequest(client, interceptedRequest);

        // A retry configuration on the request takes precedence over the one from the client
        // configuration.
        BmcGenericRetrier retrier =
                Retriers.createPreferredRetrier(
                        interceptedRequest.getRetryConfiguration(), retryConfiguration, false);

        // Sets the client retries header from the retrier chosen above, before the request is
        // sent.
        RetryUtils.setClientRetriesHeader(ib, retrier);

        // The request URI is read once, before any retry, so all attempts report the same target.
        final ServiceDetails serviceDetails = new ServiceDetails(
                "GetAggregatedMetrics", "GetAggregatedMetrics", ib.getRequestUri().toString(), "");

        final Function<Response, GetAggregatedMetricsResponse> transformer =
                GetAggregatedMetricsConverter.fromResponse(Optional.of(serviceDetails));
        return retrier.execute(
                interceptedRequest,
                retryRequest -> {
                    // A new token refresh retrier per outer attempt, so each retry may refresh
                    // credentials on its own.
                    TokenRefreshRetrier tokenRefreshRetrier =
                            new TokenRefreshRetrier(authenticationDetailsProvider);
                    return tokenRefreshRetrier.execute(
                            retryRequest,
                            retriedRequest -> {
                                // The client field is read on each attempt, so a refreshClient
                                // that runs between retries takes effect on the next try.
                                Response response = client.get(ib, retriedRequest);
                                return transformer.apply(response);
                            });
                });
    }
}
