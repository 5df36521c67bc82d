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
import com.oracle.pic.telemetry.dianoga.internal.http.PublicMetricTimeSeriesConverter;
import com.oracle.pic.telemetry.dianoga.requests.PublicMetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.responses.PublicMetricTimeSeriesResponse;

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
 * Synchronous client for the PublicMetricTimeSeries operation. The underlying RestClient can be
 * swapped at runtime by refreshClient; an endpoint set through setEndpoint is kept in
 * overrideEndpoint so that it survives such a swap.
 */
public class PublicMetricTimeSeriesClient implements PublicMetricTimeSeries {
    public static final Service SERVICE = Services.serviceBuilder()
            .serviceName("PUBLICMETRICTIMESERIES")
            .serviceEndpointPrefix("telemetry-api")
            .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
            .endpointServiceName("Dianoga service")
            .build();
    /**
     * Declared but not read anywhere in this class.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    private static final Logger LOG =
            LoggerFactory.getLogger(PublicMetricTimeSeriesClient.class);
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

    RestClient getClient() {
        return client;
    }

    private final Object clientUpdate = new Object();
    /**
     * Volatile so that request threads see the client most recently installed by refreshClient
     * without taking the clientUpdate lock. Writes go through the clientUpdate lock.
     */
    private volatile RestClient client;
    /**
     * Null until setEndpoint is called. Once set, refreshClient reapplies it to every newly built
     * client.
     */
    private volatile String overrideEndpoint = null;


    /**
     * Creates a new PublicMetricTimeSeries client using the given authentication information.
     * @param authenticationDetailsProvider The authentication details for requests made by this client.
     *                                             Cannot be null.
     */
    public PublicMetricTimeSeriesClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // A null configuration falls back to ClientConfiguration defaults in the main constructor.
        this(authenticationDetailsProvider, null);
    }


    /**
     * Creates a new PublicMetricTimeSeries client using the given authentication information and
     * client configuration.
     * @param authenticationDetailsProvider The authentication details for requests made by this client.
     *                                             Cannot be null.
     * @param configuration The client configuration to be used for all requests. Optional.
     */
    public PublicMetricTimeSeriesClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Creates a new PublicMetricTimeSeries client using the given authentication information,
     * client configuration, and client configurator.
     * @param authenticationDetailsProvider The authentication details for requests made by this client.
     *                                             Cannot be null.
     * @param configuration The client configuration to be used for all requests. Optional.
     * @param clientConfigurator The client configurator to be applied to the underlying client.
     *                           Optional.
     */
    public PublicMetricTimeSeriesClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,



            ClientConfigurator clientConfigurator) {
        // Signs requests with the STANDARD signing strategy unless a different factory is passed.
        this(authenticationDetailsProvider,
                configuration,

                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Creates a new PublicMetricTimeSeries client using the given authentication information,
     * client configuration, client configurator, and request signer factory.
     * @param authenticationDetailsProvider The authentication details for requests made by this client.
     *                                             Cannot be null.
     * @param configuration The client configuration to be used for all requests. Optional.
     * @param clientConfigurator The client configurator to be applied to the underlying client.
     *                           Optional.
     * @param defaultRequestSignerFactory The request singer factory to be used to create the {@link RequestSigner} used to sign all
     *                                    requests.
     */
    public PublicMetricTimeSeriesClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,



            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        // An empty, mutable list, because the main constructor copies it into a new list and then
        // appends to that copy.
        this(authenticationDetailsProvider,
                configuration,

                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<ClientConfigurator>());
    }

    /**
     * Creates a new PublicMetricTimeSeries client using the given authentication information,
     * client configuration, client configurator, request signer factory, and list of additional
     * client configurators to execute.
     * @param authenticationDetailsProvider The authentication details for requests made by this client.
     *                                             Cannot be null.
     * @param configuration The client configuration to be used for all requests. Optional.
     * @param clientConfigurator The client configurator to be applied to the underlying client.
     *                           Optional.
     * @param defaultRequestSignerFactory The request singer factory to be used to create the {@link RequestSigner} used to sign all
     *                                    requests.
     * @param additionalClientConfigurators A list of additional client configurators to execute. Optional.
     */
    public PublicMetricTimeSeriesClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,



            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        this (
                authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                additionalClientConfigurators, null
        );
    }

    /**
     * Creates a new PublicMetricTimeSeries client using the given authentication information,
     * client configuration, configurator, request signer factory, list of client configurators,
     * and REST endpoint.
     * @param authenticationDetailsProvider The authentication details for requests made by this client.
     *                                             Cannot be null.
     * @param configuration The client configuration to be used for all requests. Optional.
     * @param clientConfigurator The client configurator to be applied to the underlying client.
     *                           Optional.
     * @param defaultRequestSignerFactory The request singer factory to be used to create the {@link RequestSigner} used to sign all
     *                                    requests.
     * @param additionalClientConfigurators A list of additional client configurators to execute. Optional.
     * @param endpoint The REST endpoint to use. Optional.
     */
    public PublicMetricTimeSeriesClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,



            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Fills in one request signer factory per signing strategy. refreshClient looks up every
        // SigningStrategy value in this map, so a caller-supplied map must contain all of them.
        this(
                authenticationDetailsProvider,
                configuration,

                clientConfigurator,
                defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                additionalClientConfigurators,
                endpoint);
    }

    /**
     * Creates a new PublicMetricTimeSeries client using the given authentication information,
     * client configuration, configurator, list of client configurators, REST endpoint, and
     * signing-strategy request signer factories.
     * @param authenticationDetailsProvider The authentication details for requests made by this client.
     *                                             Cannot be null.
     * @param configuration The client configuration to be used for all requests. Optional.
     * @param clientConfigurator The client configurator to be applied to the underlying client.
     *                           Optional.
     * @param defaultRequestSignerFactory The request singer factory to be used to create the {@link RequestSigner} used to sign all
     *                                    requests.
     * @param signingStrategyRequestSignerFactories A list of signing strategy to request singer factories. Optional.
     * @param additionalClientConfigurators A list of additional client configurators to execute. Optional.
     * @param endpoint The REST endpoint to use. Optional.
     */
    public PublicMetricTimeSeriesClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,



            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // The factory builder is a parameter only on the protected constructor, so subclasses can
        // supply their own.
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
     * Every public constructor ends here. additionalClientConfigurators must not be null, because
     * it is copied directly. refreshClient needs every field that is set before its call, so it
     * has to stay after them.
     */
    protected PublicMetricTimeSeriesClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,



            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint,
            RestClientFactoryBuilder restClientFactoryBuilder) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;


        // Include any configurators from the authenticationDetailsProvider
        List<ClientConfigurator> authenticationDetailsConfigurators =
                new ArrayList<>();
        // Configurators supplied by the auth provider are added after the caller's additional
        // configurators.
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(
                    ((ProvidesClientConfigurators) this.authenticationDetailsProvider)
                            .getClientConfigurators()
            );
        }

        final List<ClientConfigurator> allConfigurators =
                new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);

        restClientFactory = restClientFactoryBuilder
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(allConfigurators)
                .build();

        // Both Apache settings are derived from the configurator that the factory resolved, not
        // from the raw argument.
        this.isNonBufferingApacheClient =
                ApacheUtils.isNonBufferingClientConfigurator(restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy =
                ApacheUtils.getApacheConnectionClosingStrategy(restClientFactory.getClientConfigurator());
        this.clientConfigurationToUse = (configuration != null) ? configuration : ClientConfiguration.builder().build();
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;

        this.retryConfiguration = clientConfigurationToUse.getRetryConfiguration();

        // This reads the caller's configuration, which may be null, not clientConfigurationToUse.
        // A null result falls back to the default breaker settings.
        CircuitBreakerConfiguration userCircuitBreakerConfiguration = CircuitBreakerUtils.getUserDefinedCircuitBreakerConfiguration(configuration);
        if (userCircuitBreakerConfiguration == null) { // if user has not provided configuration
            this.circuitBreakerConfiguration = CircuitBreakerUtils.DEFAULT_CIRCUIT_BREAKER_CONFIGURATION;
        } else {
            this.circuitBreakerConfiguration = userCircuitBreakerConfiguration;
        }

        // Must run before setRegion or setEndpoint, because both call client.setEndpoint, and
        // client is null until this call.
        refreshClient();

        // Only call setRegion if this is a RegionProvider, and it has a non-null region
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // Calls getRegion repeatedly. The provider is assumed to return the same region
                // each time.
                regionId = ((RegionProvider) this.authenticationDetailsProvider).getRegion().getRegionId();
                setRegion(provider.getRegion());

                // An explicitly provided endpoint takes precedence over the provider's region
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }
        // Runs after the region is applied, so an explicit endpoint overwrites the region's
        // endpoint.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * Creates a new builder for the PublicMetricTimeSeries client.
     * @return builder instance
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /**
     * Builder class for PublicMetricTimeSeries clients.
     */
    public static class Builder extends RegionalClientBuilder<Builder, PublicMetricTimeSeriesClient> {
        /**
         * Sets STANDARD signing as the default, so build has a factory even if the caller never
         * chooses one.
         */
        private Builder(Service service) {
            super(service);
            requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        /**
         * Passes the builder's endpoint through. When it is non-null, the constructor applies it
         * after any region from the provider, so it takes precedence.
         */
        @Override
        public PublicMetricTimeSeriesClient build(@Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider is marked non-null but is null");
            }

            return new PublicMetricTimeSeriesClient(
                    authenticationDetailsProvider,
                    configuration,

                    clientConfigurator,
                    requestSignerFactory,
                    signingStrategyRequestSignerFactories,
                    additionalClientConfigurators,
                    endpoint);
        }
    }

    @Override
    public void refreshClient() {
        LOG.info(
                "Refreshing client '{}'.",
                client != null ? client.getClass() : null);

        // Signers are rebuilt on every refresh, so credentials are fetched from the provider
        // again.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory
                .createRequestSigner(SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // The per-strategy signers are built only for BasicAuthenticationDetailsProvider. For any
        // other provider the map stays empty and only the default signer is used. A missing map
        // entry throws NullPointerException at the get call.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                        s,
                        signingStrategyRequestSignerFactories.get(s)
                                .createRequestSigner(SERVICE, this.authenticationDetailsProvider));
            }
        }

        final RestClient refreshedClient = restClientFactory.create(
                defaultRequestSigner,
                requestSigners,
                clientConfigurationToUse,
                isNonBufferingApacheClient,

                null,

                circuitBreakerConfiguration);

        // Under the same lock as setEndpoint. This ensures an endpoint set while a refresh is
        // running is either applied to the new client here or set on it afterwards, and never
        // lost.
        synchronized (clientUpdate) {
            if (this.overrideEndpoint != null) {
                refreshedClient.setEndpoint(this.overrideEndpoint);
            }
            client = refreshedClient;
        }

        LOG.info(
                "Refreshed client '{}'.",
                client != null ? client.getClass() : null);

    }

    /**
     * Sets the endpoint to call (instead of the default one for this service).
     *
     * @param endpoint The endpoint base URI. May not be {@code null} or empty.
     */
    @Override
    public void setEndpoint(String endpoint) {
        // Writes overrideEndpoint and the live client together under the lock, so a later refresh
        // carries this endpoint forward.
        LOG.info("Setting endpoint to {}", endpoint);
        synchronized (clientUpdate) {
            this.overrideEndpoint = endpoint;
            client.setEndpoint(endpoint);
        }
    }

    @Override
    public String getEndpoint() {
        String endpoint = null;
        // Reads the current client without the lock, so the result may lag a concurrent
        // setEndpoint.
        URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    /**
     * Sets the region to call (instead of the default one for this service).
     *
     * @param region The region of the service.
     */
    @Override
    public void setRegion(Region region) {
        // regionId is recorded before the lookup. It stays updated even when this method throws
        // because the region has no endpoint for SERVICE.
        this.regionId = region.getRegionId();
        Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    /**
     * Lowercases the ID with Locale.ENGLISH so mixed-case input resolves, for example
     * "US-Phoenix-1" becomes "us-phoenix-1". A null regionId throws NullPointerException.
     */
    @Override

    public void setRegion(String regionId) {
        // lowercase the supplied region ID, this means that if a string is provided with an
        // odd mix of case it will still resolve an instance
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        // use the provided raw string
        this.regionId = regionId;
        // IllegalArgumentException from an unknown region ID, and from a known region that lacks
        // this service, both fall back to the default endpoint format.
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            // fallback situation, unknown service endpoint in the SDK but we generally have high
            // confidence in the endpoint format - so use it directly if known
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    
    /**
     * Uses the last recorded regionId, which is null if no region was ever set.
     */
    @Override
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
            setEndpoint(RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(useOfRealmSpecificEndpointTemplateEnabled, regionId,SERVICE));
        }

    @Override
    public void close() {
        // Closes whichever client is current. A later refreshClient builds a new one.
        client.close();
    }

    /**
     * Sends metric time series data to the telemetry service.
     *
     *
     * @param request The request object containing the details to send
     * @return A response object containing details about the completed operation
     */
    @Override
    public PublicMetricTimeSeriesResponse publicMetricTimeSeries(PublicMetricTimeSeriesRequest request) {
        LOG.trace("Called publicMetricTimeSeries");
        // The request is replaced by the intercepted version before the invocation is built, so ib
        // reflects any changes the interceptor makes.
        request = PublicMetricTimeSeriesConverter.interceptRequest(request);



        // The invocation is built once from the client current at this moment and reused for every
        // retry attempt.
        final WrappedInvocationBuilder ib = PublicMetricTimeSeriesConverter.fromRequest(
                client,
                request);

        // A retry configuration on the request takes precedence over the client's configuration.
        final BmcGenericRetrier retrier =
                Retriers.createPreferredRetrier(
                        request.getRetryConfiguration(),
                        this.retryConfiguration,
                false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        final ServiceDetails serviceDetails = new ServiceDetails(
                "PublicMetricTimeSeries",
                "PublicMetricTimeSeries",
                ib.getRequestUri().toString(),
                ""
        );

        Function<javax.ws.rs.core.Response, com.oracle.pic.telemetry.dianoga.responses.PublicMetricTimeSeriesResponse> transformer =
            PublicMetricTimeSeriesConverter.fromResponse(java.util.Optional.of(serviceDetails));
        return (PublicMetricTimeSeriesResponse) retrier.execute(
                request,
                retryRequest -> {
                    // Outer loop: general retries. Inner loop: a fresh TokenRefreshRetrier for
                    // each outer attempt, which retries after refreshing the provider's token.
                    TokenRefreshRetrier tokenRefreshRetrier =
                            new TokenRefreshRetrier(authenticationDetailsProvider);

                    return (PublicMetricTimeSeriesResponse) tokenRefreshRetrier.execute(
                            retryRequest,
                            retriedRequest -> {
                                final Response _res;

                                // Reads the volatile client on each attempt, so a retry after
                                // refreshClient uses the new client but still uses the original
                                // ib.
                                _res = client.put(
                                        ib,
                                        retriedRequest.getPutMetricTimeSeriesRequest(),
                                        retriedRequest);

                                return transformer.apply(_res);
                            });
                });
    }

}
