/*
 * Asynchronous client for three alarm-history operations of the service described by SERVICE,
 * built on the SDK's RestClient. Construction runs through a chain of constructors that each
 * supply one default. The last constructor assembles the REST client factory, creates the first
 * client through refreshClient, and then applies the region and the endpoint. Each operation
 * intercepts its request, builds an invocation against the current client, pairs it with a
 * response transformer and returns a Future, wrapped for token refresh when the provider supports
 * that. refreshClient and setEndpoint share the clientUpdate lock, so a replaced client keeps any
 * endpoint set earlier.
 */
package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.ClientConfiguration;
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
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory;
import com.oracle.bmc.internal.GuavaUtils;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.bmc.util.internal.RefreshAuthTokenWrapper;
import com.oracle.pic.telemetry.dianoga.v2.internal.http.AlarmsAlarmIdHistoryGetConverter;
import com.oracle.pic.telemetry.dianoga.v2.internal.http.GetEventsConverter;
import com.oracle.pic.telemetry.dianoga.v2.internal.http.ListAlarmsTransitionHistoryConverter;
import com.oracle.pic.telemetry.dianoga.v2.requests.AlarmsAlarmIdHistoryGetRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.GetEventsRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.ListAlarmsTransitionHistoryRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsAlarmIdHistoryGetResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.GetEventsResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.ListAlarmsTransitionHistoryResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.function.Function;

import javax.annotation.Nonnull;

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;

/**
 * Async client implementation for AlarmsHistoryVTwo service
 */
public class AlarmsHistoryVTwoAsyncClient implements AlarmsHistoryVTwoAsync {
    /** Service instance for AlarmsHistoryVTwo. */
    public static final Service SERVICE = Services.serviceBuilder()
            .serviceName("ALARMSHISTORYVTWO")
            .serviceEndpointPrefix("telemetry-api")
            .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
            .endpointServiceName("Dianoga service").build();
    /**
     * Logs client refreshes, endpoint changes and the region fallback at info level, and each
     * operation call at trace level.
     */
    private static final org.slf4j.Logger LOG =
            org.slf4j.LoggerFactory.getLogger(AlarmsHistoryVTwoAsyncClient.class);

    @SuppressWarnings("UnusedDeclaration")
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    @SuppressWarnings("UnusedDeclaration")
    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;

    /**
     * Built once in the constructor from all configurators; refreshClient asks it for every new
     * RestClient, so the configurator set is fixed for the life of this client.
     */
    private final RestClientFactory restClientFactory;
    /**
     * refreshClient uses this factory to make a new default signer from the provider on every
     * refresh.
     */
    private final RequestSignerFactory defaultRequestSignerFactory;
    /**
     * When the provider is a BasicAuthenticationDetailsProvider, this map must hold a factory for
     * every SigningStrategy value, because refreshClient looks each one up and calls it with no
     * null check.
     */
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;
    /**
     * Computed once from the factory's configurator and passed to every create call in
     * refreshClient.
     */
    private final boolean isNonBufferingApacheClient;
    /**
     * May be null, since the shorter constructors pass null; it is handed to the factory unchanged
     * on each refresh.
     */
    private final ClientConfiguration clientConfigurationToUse;
    /**
     * Last region id set by the constructor or by either setRegion, and read by
     * useRealmSpecificEndpointTemplate; it stays null if no region was ever set.
     */
    private String regionId;

    /**
     * Lock that pairs every swap of client with reads and writes of overrideEndpoint, so the
     * installed client and the stored override never disagree.
     */
    private final Object clientUpdate = new Object();

    /**
     * Volatile so that operations, getEndpoint and close, which read it without the lock, see the
     * newest client after a refresh.
     */
    private volatile RestClient client;

    /**
     * Endpoint last given to setEndpoint; null means none, and refreshClient then leaves the new
     * client's endpoint as the factory created it.
     */
    private volatile String overrideEndpoint = null;

    /**
     * Creates a new client.
     * @param authenticationDetailsProvider Authentication details
     */
    public AlarmsHistoryVTwoAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Each shorter constructor fills in one default and delegates, ending at the constructor
        // that takes a RestClientFactoryBuilder; here the configuration is null.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Creates a new client.
     * @param authenticationDetailsProvider Authentication details
     * @param configuration Client Configuration
     */
    public AlarmsHistoryVTwoAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
        // The client configurator defaults to null.
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Creates a new client.
     * @param authenticationDetailsProvider Authentication details
     * @param configuration Client Configuration
     * @param clientConfigurator Client configurator
     */
    public AlarmsHistoryVTwoAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
        // The default signer factory uses the STANDARD signing strategy.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Creates a new client.
     * @param authenticationDetailsProvider Authentication details
     * @param configuration Client Configuration
     * @param clientConfigurator Client configurator
     * @param defaultRequestSignerFactory Default request signer factory
     */
    public AlarmsHistoryVTwoAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        // Starts with an empty list of extra configurators; the final constructor copies this list
        // rather than keeping it.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<>());
    }

    /**
     * Creates a new client.
     * @param additionalClientConfigurators Additional client configurators
     */
    public AlarmsHistoryVTwoAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint means the endpoint comes from the provider's region, if it has one.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                additionalClientConfigurators,
                null);
    }

    /**
     * Creates a new client.
     * @param additionalClientConfigurators Additional client configurators
     * @param endpoint Endpoint
     */
    public AlarmsHistoryVTwoAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Supplies the SDK's default per-strategy signer factories.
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
     * Constructor used by builder
     * @param additionalClientConfigurators Additional client configurators
     * @param endpoint Endpoint
     */
    public AlarmsHistoryVTwoAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Supplies a new factory builder; Builder.build enters the chain at this constructor.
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
     * Creates a new client.
     * @param additionalClientConfigurators Additional client configurators
     * @param endpoint Endpoint
     */
    public AlarmsHistoryVTwoAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint,
            RestClientFactoryBuilder restClientFactoryBuilder) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        // Configurators supplied by the provider itself are collected so they are applied together
        // with the caller's own.
        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(
                    ((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators());
        }

        // The list is copied so the caller's list is never changed; additional configurators come
        // first and the provider's come last. A null list throws NullPointerException here.
        List<ClientConfigurator> allConfigurators =
                new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);

        this.restClientFactory =
                restClientFactoryBuilder
                        .clientConfigurator(clientConfigurator)
                        .additionalClientConfigurators(allConfigurators)
                        .build();
        // Both values are read from the configurator that the built factory reports, not from the
        // clientConfigurator argument directly.
        this.isNonBufferingApacheClient =
                ApacheUtils.isNonBufferingClientConfigurator(this.restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy =
                ApacheUtils.getApacheConnectionClosingStrategy(this.restClientFactory.getClientConfigurator());
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;
        this.clientConfigurationToUse = configuration;

        // Must run before setRegion or setEndpoint, which call client.setEndpoint and would throw
        // NullPointerException while client is still null.
        refreshClient();
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            // A provider without a region leaves regionId null, and the endpoint stays at the
            // factory's default unless an endpoint argument is given.
            if (provider.getRegion() != null) {
                this.regionId = provider.getRegion().getRegionId();
                // Throws IllegalArgumentException if the region has no endpoint for SERVICE, which
                // aborts construction.
                setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info(
                            "Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(),
                            endpoint);
                }
            }
        }
        // Applied after the region so an explicit endpoint wins: when both a provider region and
        // an endpoint are set, setEndpoint runs twice and the second value stays.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * Builder creation method
     * @return builder for AlarmsHistoryVTwoAsyncClient
     */
    public static Builder builder() {
        // Starts a builder bound to SERVICE.
        return new Builder(SERVICE);
    }

    /**
     * Builder class for creating {@link AlarmsHistoryVTwoAsyncClient}
     */
    public static class Builder
            extends RegionalClientBuilder<Builder, AlarmsHistoryVTwoAsyncClient> {
        /**
         * Presets requestSignerFactory to the STANDARD strategy, matching the default used by the
         * shorter constructors.
         */
        private Builder(Service service) {
            super(service);
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public AlarmsHistoryVTwoAsyncClient build(
                @Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Checked explicitly because the @Nonnull annotation alone does not stop a null at run
            // time.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException(
                        "authenticationDetailsProvider is marked non-null but is null");
            }
            // Calls the constructor that takes the per-strategy factory map, so the builder's map
            // is used instead of the SDK defaults.
            return new AlarmsHistoryVTwoAsyncClient(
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
     * Package-private access to whatever client the last refresh installed.
     */
    RestClient getClient() {
        return client;
    }

    @Override
    public void refreshClient() {
        LOG.info("Refreshing client '{}'.", client != null ? client.getClass() : null);
        RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Per-strategy signers are built only for a BasicAuthenticationDetailsProvider; any other
        // provider leaves the map empty, so the factory receives only the default signer.
        if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                        s,
                        signingStrategyRequestSignerFactories
                                .get(s)
                                .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        // The client is built outside the lock, so a slow construction never blocks setEndpoint.
        RestClient refreshedClient =
                restClientFactory.create(
                        defaultRequestSigner,
                        requestSigners,
                        clientConfigurationToUse,
                        isNonBufferingApacheClient);
        // Reapplying overrideEndpoint under the lock handles both orders of a concurrent call. If
        // setEndpoint ran first, the new client gets that endpoint here; if it runs after, it
        // updates the client just installed.
        synchronized (clientUpdate) {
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
        synchronized (clientUpdate) {
            // Stored so that later refreshes reapply it; without this, a refreshed client would
            // drop the endpoint set here.
            overrideEndpoint = endpoint;
            client.setEndpoint(endpoint);
        }
    }

    @Override
    public String getEndpoint() {
        String endpoint = null;
        // Reads the volatile client once and returns null when its base target has no URI.
        java.net.URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    @Override
    public void setRegion(com.oracle.bmc.Region region) {
        // regionId changes before the lookup, so it is updated even when this method then throws.
        this.regionId = region.getRegionId();
        // The region's endpoint lookup for SERVICE returns a Guava Optional, which is adapted to
        // java.util.Optional.
        Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
            return;
        }
        // A region with no endpoint for SERVICE is refused, and the client's endpoint stays
        // unchanged.
        throw new IllegalArgumentException(
                "Endpoint for " + SERVICE + " is not known in region " + region);
    }

    @Override
    public void setRegion(String regionId) {
        // Lowercasing with Locale.ENGLISH gives the same result under every default locale; for
        // example, 'AB-CD-1' becomes 'ab-cd-1'. A null id throws NullPointerException here.
        regionId = regionId.toLowerCase(java.util.Locale.ENGLISH);
        this.regionId = regionId;
        try {
            com.oracle.bmc.Region region =
                    com.oracle.bmc.Region.fromRegionId(regionId);
            // An IllegalArgumentException thrown by this call is also caught below, so a known
            // region that lacks an endpoint for SERVICE falls back to the default format as well.
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info(
                    "Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Fallback for ids the Region class does not know: the endpoint is formatted from
            // SERVICE and the lowercased id.
            String endpoint =
                    com.oracle.bmc.Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    /**
     * Builds the endpoint from the flag, the last regionId and SERVICE, then installs it through
     * setEndpoint, so it becomes the override that later refreshes keep. This method locks on the
     * client object itself, while setEndpoint still takes clientUpdate inside it.
     */
    @Override
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
        setEndpoint(
                com.oracle.bmc.util.RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
                        useOfRealmSpecificEndpointTemplateEnabled, regionId, SERVICE));
    }

    @Override
    public void close() {
        // Closes only the current client; client is never null after construction, because the
        // constructor always calls refreshClient.
        client.close();
    }

    /**
     * Each operation follows the same steps: intercept the request, build the invocation from the
     * current client, record the service and operation names with the request URI, build the
     * response transformer, then obtain a Future from the client's supplier.
     */
    @Override
    public Future<AlarmsAlarmIdHistoryGetResponse> alarmsAlarmIdHistoryGet(AlarmsAlarmIdHistoryGetRequest request, final AsyncHandler<AlarmsAlarmIdHistoryGetRequest, AlarmsAlarmIdHistoryGetResponse> handler) {
        LOG.trace("Called async alarmsAlarmIdHistoryGet");
        // The intercepted request, not the caller's original, is used for both the invocation and
        // the future supplier.
        final AlarmsAlarmIdHistoryGetRequest interceptedRequest = AlarmsAlarmIdHistoryGetConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib = AlarmsAlarmIdHistoryGetConverter.fromRequest(client, interceptedRequest);
        // The URI comes from the built invocation, so it includes whatever fromRequest added; the
        // last argument is an empty string.
        ServiceDetails serviceDetails = new ServiceDetails("AlarmsHistoryVTwo", "AlarmsAlarmIdHistoryGet", ib.getRequestUri().toString(), "");
        // Turns the raw JAX-RS Response into the typed response, with serviceDetails attached.
        final Function<javax.ws.rs.core.Response, AlarmsAlarmIdHistoryGetResponse> transformer = 
            AlarmsAlarmIdHistoryGetConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<AlarmsAlarmIdHistoryGetRequest, AlarmsAlarmIdHistoryGetResponse> handlerToUse =
                handler;
        // The supplier maps a handler to a Future; it is either applied directly below or held by
        // the wrapper.
        Function<AsyncHandler<AlarmsAlarmIdHistoryGetRequest, AlarmsAlarmIdHistoryGetResponse>, Future<AlarmsAlarmIdHistoryGetResponse>> futureSupplier =
                client.getFutureSupplier(interceptedRequest, ib, transformer);
        // For providers that can refresh when not authenticated, the wrapper itself is returned as
        // the Future; it holds the handler and the supplier instead of this method applying the
        // supplier.
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            RefreshAuthTokenWrapper<AlarmsAlarmIdHistoryGetRequest, AlarmsAlarmIdHistoryGetResponse> wrapper =
                    new RefreshAuthTokenWrapper<
                            AlarmsAlarmIdHistoryGetRequest,
                            AlarmsAlarmIdHistoryGetResponse>(
                            (RefreshableOnNotAuthenticatedProvider)
                                    this.authenticationDetailsProvider,
                            handlerToUse,
                            futureSupplier) {
                        // The beforeRetryAction hook is overridden with an empty body, so this
                        // client adds no step of its own there.
                        @Override
                        protected void beforeRetryAction() {}
                    };
            return wrapper;
        }
        // Otherwise the supplier is applied once with the caller's handler.
        return futureSupplier.apply(handlerToUse);
    }
    /**
     * Same flow as alarmsAlarmIdHistoryGet, using GetEventsConverter and the operation name
     * GetEvents.
     */
    @Override
    public Future<GetEventsResponse> getEvents(GetEventsRequest request, final AsyncHandler<GetEventsRequest, GetEventsResponse> handler) {
        LOG.trace("Called async getEvents");
        final GetEventsRequest interceptedRequest = GetEventsConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib = GetEventsConverter.fromRequest(client, interceptedRequest);
        ServiceDetails serviceDetails = new ServiceDetails("AlarmsHistoryVTwo", "GetEvents", ib.getRequestUri().toString(), "");
        final Function<javax.ws.rs.core.Response, GetEventsResponse> transformer = 
            GetEventsConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<GetEventsRequest, GetEventsResponse> handlerToUse =
                handler;
        Function<AsyncHandler<GetEventsRequest, GetEventsResponse>, Future<GetEventsResponse>> futureSupplier =
                client.getFutureSupplier(interceptedRequest, ib, transformer);
        // Same choice as above: the wrapper is returned for refreshable providers, otherwise the
        // supplier is applied directly.
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            RefreshAuthTokenWrapper<GetEventsRequest, GetEventsResponse> wrapper =
                    new RefreshAuthTokenWrapper<
                            GetEventsRequest,
                            GetEventsResponse>(
                            (RefreshableOnNotAuthenticatedProvider)
                                    this.authenticationDetailsProvider,
                            handlerToUse,
                            futureSupplier) {
                        @Override
                        protected void beforeRetryAction() {}
                    };
            return wrapper;
        }
        return futureSupplier.apply(handlerToUse);
    }
    /**
     * Same flow again, using ListAlarmsTransitionHistoryConverter and the operation name
     * ListAlarmsTransitionHistory.
     */
    @Override
    public Future<ListAlarmsTransitionHistoryResponse> listAlarmsTransitionHistory(ListAlarmsTransitionHistoryRequest request, final AsyncHandler<ListAlarmsTransitionHistoryRequest, ListAlarmsTransitionHistoryResponse> handler) {
        LOG.trace("Called async listAlarmsTransitionHistory");
        final ListAlarmsTransitionHistoryRequest interceptedRequest = ListAlarmsTransitionHistoryConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib = ListAlarmsTransitionHistoryConverter.fromRequest(client, interceptedRequest);
        ServiceDetails serviceDetails = new ServiceDetails("AlarmsHistoryVTwo", "ListAlarmsTransitionHistory", ib.getRequestUri().toString(), "");
        final Function<javax.ws.rs.core.Response, ListAlarmsTransitionHistoryResponse> transformer = 
            ListAlarmsTransitionHistoryConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<ListAlarmsTransitionHistoryRequest, ListAlarmsTransitionHistoryResponse> handlerToUse =
                handler;
        Function<AsyncHandler<ListAlarmsTransitionHistoryRequest, ListAlarmsTransitionHistoryResponse>, Future<ListAlarmsTransitionHistoryResponse>> futureSupplier =
                client.getFutureSupplier(interceptedRequest, ib, transformer);
        // Wrapped the same way when the provider is refreshable; otherwise the supplier is applied
        // to the handler below.
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            RefreshAuthTokenWrapper<ListAlarmsTransitionHistoryRequest, ListAlarmsTransitionHistoryResponse> wrapper =
                    new RefreshAuthTokenWrapper<
                            ListAlarmsTransitionHistoryRequest,
                            ListAlarmsTransitionHistoryResponse>(
                            (RefreshableOnNotAuthenticatedProvider)
                                    this.authenticationDetailsProvider,
                            handlerToUse,
                            futureSupplier) {
                        @Override
                        protected void beforeRetryAction() {}
                    };
            return wrapper;
        }
        return futureSupplier.apply(handlerToUse);
    }
}
