package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.Region;
import com.oracle.bmc.Service;
import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.Services;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.ProvidesClientConfigurators;
import com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider;
import com.oracle.bmc.auth.RegionProvider;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.ApacheUtils;
import com.oracle.bmc.http.ClientConfigurator;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.RestClientFactory;
import com.oracle.bmc.http.internal.RestClientFactoryBuilder;
import com.oracle.bmc.http.internal.RetryTokenUtils;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory;
import com.oracle.bmc.internal.GuavaUtils;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.bmc.util.RealmSpecificEndpointTemplateUtils;
import com.oracle.bmc.util.internal.RefreshAuthTokenWrapper;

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

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Async client for the metric aggregation API.
 */
public class AggregateMetricsAsyncClient implements AggregateMetricsAsync {
    /**
     * The endpoint template uses both {ad} and {region} placeholders. This SERVICE is also the key
     * for region endpoint lookups and signer creation.
     */
    public static final Service SERVICE = Services.serviceBuilder()
        .serviceName("AGGREGATEMETRICS")
        .serviceEndpointPrefix("telemetry-api")
        .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
        .endpointServiceName("Dianoga service")
        .build();
    private static final Logger LOG = LoggerFactory.getLogger(AggregateMetricsAsyncClient.class);

    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;
    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;

    private final RestClientFactory restClientFactory;
    private final RequestSignerFactory defaultRequestSignerFactory;
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;

    private final boolean isNonBufferingApacheClient;

    /**
     * The ClientConfiguration passed in at construction. It is stored so that it can be handed to the
     * restClientFactory each time the client is refreshed.
     */
    private final ClientConfiguration clientConfigurationToUse;

    private String regionId;

    private final Object clientUpdate = new Object();

    private volatile RestClient client;


    /** Endpoint set explicitly; reapplied whenever the client is refreshed. */
    private volatile String overrideEndpoint = null;

    public AggregateMetricsAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    public AggregateMetricsAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                                    ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    public AggregateMetricsAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                                    ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
        this(authenticationDetailsProvider, configuration, clientConfigurator,
            new DefaultRequestSignerFactory(com.oracle.bmc.http.signing.SigningStrategy.STANDARD));
    }

    /**
     * Creates a new client with the given configuration.
     *
     * @param authenticationDetailsProvider the authentication details provider
     * @param configuration the client configuration
     * @param clientConfigurator the client configurator to configure the underlying Jersey client
     * @param defaultRequestSignerFactory the request signer factory to create individual stateful request signers
     */
    public AggregateMetricsAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                        ClientConfiguration configuration,
                                        ClientConfigurator clientConfigurator,
                                        RequestSignerFactory defaultRequestSignerFactory) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
            new ArrayList<>());
    }

    /**
     * Creates a new client with the given configuration.
     *
     * @param authenticationDetailsProvider the authentication details provider
     * @param configuration the client configuration
     * @param clientConfigurator the client configurator to configure the underlying Jersey client
     * @param defaultRequestSignerFactory the request signer factory to create individual stateful request signers
     * @param additionalClientConfigurators additional client configurators to configure the underlying Jersey client
     */
    public AggregateMetricsAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                        ClientConfiguration configuration,
                                        ClientConfigurator clientConfigurator,
                                        RequestSignerFactory defaultRequestSignerFactory,
                                        List<ClientConfigurator> additionalClientConfigurators) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                additionalClientConfigurators, null);
    }

    /**
     * Creates a new client with the given configuration.
     *
     * @param authenticationDetailsProvider the authentication details provider
     * @param configuration the client configuration
     * @param clientConfigurator the client configurator to configure the underlying Jersey client
     * @param defaultRequestSignerFactory the request signer factory to create individual stateful request signers
     * @param additionalClientConfigurators additional client configurators to configure the underlying Jersey client
     * @param endpoint endpoint to use
     */
    public AggregateMetricsAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                        ClientConfiguration configuration,
                                        ClientConfigurator clientConfigurator,
                                        RequestSignerFactory defaultRequestSignerFactory,
                                        List<ClientConfigurator> additionalClientConfigurators,
                                        String endpoint) {
        this(authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            defaultRequestSignerFactory,
            DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
            additionalClientConfigurators,
            endpoint);
    }

    /**
     * Creates a new client with the given configuration.
     *
     * @param authenticationDetailsProvider the authentication details provider
     * @param configuration the client configuration
     * @param clientConfigurator the client configurator to configure the underlying Jersey client
     * @param defaultRequestSignerFactory the request signer factory to create individual stateful request signers
     * @param signingStrategyRequestSignerFactories all request signer factories for use in a RestClient
     * @param additionalClientConfigurators additional client configurators to configure the underlying Jersey client
     * @param endpoint endpoint to use
     */
    public AggregateMetricsAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                        ClientConfiguration configuration,
                                        ClientConfigurator clientConfigurator,
                                        RequestSignerFactory defaultRequestSignerFactory,
                                        Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                                        List<ClientConfigurator> additionalClientConfigurators,
                                        String endpoint) {
            this(authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                signingStrategyRequestSignerFactories,
                additionalClientConfigurators,
                endpoint,
                RestClientFactoryBuilder.builder());
        }

    /**
     * Creates a new client with the given configuration.
     *
     * @param authenticationDetailsProvider the authentication details provider
     * @param configuration the client configuration
     * @param clientConfigurator the client configurator to configure the underlying Jersey client
     * @param defaultRequestSignerFactory the request signer factory to create individual stateful request signers
     * @param signingStrategyRequestSignerFactories all request signer factories for use in a RestClient
     * @param additionalClientConfigurators additional client configurators to configure the underlying Jersey client
     * @param endpoint endpoint to use
     * @param restClientFactoryBuilder factory builder for creating a RestClient
     */
    public AggregateMetricsAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
        ClientConfiguration configuration,
        ClientConfigurator clientConfigurator,
        RequestSignerFactory defaultRequestSignerFactory,
        Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
        List<ClientConfigurator> additionalClientConfigurators,
        String endpoint, RestClientFactoryBuilder restClientFactoryBuilder) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators());
        }

        // Additional configurators come first and those from the authentication provider are
        // appended after them, so the provider's configurators are applied last. The list passed
        // in is copied and not modified, but it must not be null.
        List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);
        restClientFactory = restClientFactoryBuilder
            .clientConfigurator(clientConfigurator)
            .additionalClientConfigurators(allConfigurators)
            .build();
        // Both Apache settings are read once, from the configurator the factory ends up with, and
        // reused on every refresh.
        this.isNonBufferingApacheClient = ApacheUtils.isNonBufferingClientConfigurator(
            restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy = ApacheUtils.getApacheConnectionClosingStrategy(
            restClientFactory.getClientConfigurator());
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;

        // The configuration may be null; it is passed through unchanged to each
        // restClientFactory.create call.
        this.clientConfigurationToUse = configuration;

        // The HTTP client is built before any region or endpoint is applied, because setRegion and
        // setEndpoint call client.setEndpoint and would throw a NullPointerException on a null
        // client. Keep this call ahead of the region and endpoint handling below.
        refreshClient();

        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider)this.authenticationDetailsProvider;
            if(provider.getRegion() != null) {
                this.regionId = provider.getRegion().getRegionId();
                this.setRegion(provider.getRegion());
                // The endpoint wins over the provider's region; this only logs the conflict, and
                // the override itself happens below.
                if(endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }
        // An explicit endpoint is applied after the region, so it overwrites the endpoint the
        // region produced. regionId still keeps the provider's region, which
        // useRealmSpecificEndpointTemplate reads later.
        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }


    /**
     * Each builder is bound to this class's SERVICE definition, which supplies the endpoint prefix
     * and template used for region lookups.
     */
    public static AggregateMetricsAsyncClient.Builder builder() {
        return new AggregateMetricsAsyncClient.Builder(SERVICE);
    }

    public static class Builder extends RegionalClientBuilder<AggregateMetricsAsyncClient.Builder, AggregateMetricsAsyncClient> {
        /**
         * The builder defaults to the standard signing strategy, matching the short constructors;
         * callers may replace it before build.
         */
        private Builder(Service service) {
            super(service);
            this.requestSignerFactory = new DefaultRequestSignerFactory(com.oracle.bmc.http.signing.SigningStrategy.STANDARD);
        }

        /**
         * Builds and returns a new instance of the client.
         *
         * @param authenticationDetailsProvider the authentication details supplier for the client
         * @return a new instance of the client
         */
        @Override
        public AggregateMetricsAsyncClient build(
            @Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // The null check runs here so the failure names the parameter, before the constructor
            // casts and dereferences the provider.
            Objects.requireNonNull(authenticationDetailsProvider,
                "authenticationDetailsProvider is marked non-null but is null");
            return new AggregateMetricsAsyncClient(authenticationDetailsProvider, this.configuration,
                this.clientConfigurator,
                this.requestSignerFactory,
                this.signingStrategyRequestSignerFactories,
                this.additionalClientConfigurators,
                this.endpoint);
        }

    }

    RestClient getClient() {
        return client;
    }

    @Override
    public void refreshClient() {
        // Logged before the rebuild; client is null on the first call made from the constructor.
        LOG.info("Refreshing client '{}'.", client != null ? client.getClass() : null);

        final RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(
            SERVICE, authenticationDetailsProvider);
        final Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<SigningStrategy, RequestSigner>();
        // Per-strategy signers are built only for basic providers; for any other provider the map
        // stays empty and only the default signer is available. Every SigningStrategy value must
        // have an entry in signingStrategyRequestSignerFactories, or get(s) returns null and this
        // loop throws a NullPointerException.
        if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s,
                        signingStrategyRequestSignerFactories
                            .get(s)
                            .createRequestSigner(SERVICE,
                                    authenticationDetailsProvider));
            }
        }
        RestClient refreshedClient = restClientFactory.create(
            defaultRequestSigner, requestSigners, clientConfigurationToUse, isNonBufferingApacheClient);
        // The new client is swapped in under the same lock setEndpoint uses. Without it, an
        // endpoint set between reading overrideEndpoint and assigning client could be written to
        // the old client and lost on the new one.
        synchronized (clientUpdate) {
            // Make sure that an SDK client's endpoint is applied to new clients.
            if (overrideEndpoint != null) {
                refreshedClient.setEndpoint(overrideEndpoint);
            }
            this.client = refreshedClient;
        }
        // The new client is read outside the lock, so under concurrent refreshes this may log a
        // client that another refresh installed.
        LOG.info("Refreshed client '{}'.", client != null ? client.getClass() : null);
    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        // overrideEndpoint and the live client are updated together under clientUpdate, so a
        // concurrent refreshClient either sees the new override or has already installed the
        // client that then receives it.
        synchronized (clientUpdate) {
            this.overrideEndpoint = endpoint;
            client.setEndpoint(endpoint);
        }
    }

    @Override
    public String getEndpoint() {
        String endpoint = null;
        // Reads the current client without the lock. The value reflects whatever client is
        // installed at the moment of the call.
        URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    @Override
    public void setRegion(Region region) {
        // regionId is recorded before the endpoint lookup, so it changes even when this method
        // then throws.
        this.regionId = region.getRegionId();
        Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            // A known region that has no endpoint for this service throws, and leaves regionId
            // already set to that region while the endpoint stays unchanged.
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Region ids are lower-cased with a fixed locale so that lookup does not depend on the
        // default locale; for example "US-ASHBURN-1" is looked up as "us-ashburn-1". A null
        // regionId throws a NullPointerException here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;
        try {
            Region region = Region.fromRegionId(regionId);
            this.setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            this.setEndpoint(endpoint);
        }

    }

    /**
     * The method is synchronized on this instance, which is a different lock from clientUpdate; it
     * serialises only calls to this method. regionId is null when no region was ever set.
     */
    @Override
    public synchronized void useRealmSpecificEndpointTemplate(final boolean useOfRealmSpecificEndpointTemplateEnabled) {
        final String regionRealmSpecificEndpointTemplate = RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
                useOfRealmSpecificEndpointTemplateEnabled,
                regionId,
                SERVICE
        );
        setEndpoint(regionRealmSpecificEndpointTemplate);
    }

    /**
     * Only the current client is closed; any client replaced by refreshClient is not closed here.
     */
    @Override
    public void close() {
        client.close();
    }

    @Override
    public java.util.concurrent.Future<AggregateMetricsResponse> aggregateMetrics(AggregateMetricsRequest request,
            AsyncHandler<AggregateMetricsRequest, AggregateMetricsResponse> handler) {
        LOG.trace("Called async aggregateMetrics");
        request = AggregateMetricsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AggregateMetricsConverter.fromRequest(client, request);

        final ServiceDetails serviceDetails = new ServiceDetails("AggregateMetrics", "AggregateMetrics",
            ib.getRequestUri().toString(), "");
        Function<javax.ws.rs.core.Response, AggregateMetricsResponse> transformer =
            AggregateMetricsConverter.fromResponse(Optional.of(serviceDetails));
        Function<AsyncHandler<AggregateMetricsRequest, AggregateMetricsResponse>, java.util.concurrent.Future<AggregateMetricsResponse>> futureSupplier =
            client.putFutureSupplier(request, request.getMetricAggregationRequest(), ib, transformer);

        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<AggregateMetricsRequest, AggregateMetricsResponse>(
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider, handler, futureSupplier) {
                @Override
                protected void beforeRetryAction() {}
            };
        } else {
            return futureSupplier.apply(handler);
        }
    }
}
