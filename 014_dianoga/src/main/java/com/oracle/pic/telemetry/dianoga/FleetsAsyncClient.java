package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.Region;
import com.oracle.bmc.Service;
import com.oracle.bmc.ServiceDetails;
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
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory;
import com.oracle.bmc.internal.GuavaUtils;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.bmc.util.RealmSpecificEndpointTemplateUtils;
import com.oracle.bmc.util.internal.RefreshAuthTokenWrapper;
import com.oracle.pic.telemetry.dianoga.internal.http.FleetsFilteredGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.FleetsFleetGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.FleetsGetConverter;
import com.oracle.pic.telemetry.dianoga.requests.FleetsFilteredGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.FleetsFleetGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.FleetsGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.FleetsFilteredGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.FleetsFleetGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.FleetsGetResponse;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.function.Function;

import javax.annotation.Nonnull;

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Async client for the Fleets service. All request methods return a {@link Future}.
 */
public class FleetsAsyncClient implements FleetsAsync {

    public static final com.oracle.bmc.Service SERVICE =
        com.oracle.bmc.Services.serviceBuilder()
            .serviceName("FLEETS")
            .serviceEndpointPrefix("telemetry-api")
            .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
            .endpointServiceName("Dianoga service")
            .build();


    private static final Logger LOG = LoggerFactory.getLogger(FleetsAsyncClient.class);

    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;
    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;
    private final RestClientFactory restClientFactory;
    private final RequestSignerFactory defaultRequestSignerFactory;
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;
    private final boolean isNonBufferingApacheClient;
    private final ClientConfiguration clientConfigurationToUse;
    private String regionId;

    private final Object clientUpdate = new Object();
    private volatile RestClient client;
    private volatile String overrideEndpoint = null;

    /**
     * Creates a new FleetsAsyncClient.
     * @param authenticationDetailsProvider The authentication details to use for signing requests.
     */
    public FleetsAsyncClient(com.oracle.bmc.auth.BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // A null configuration is passed down and used as is by the REST client factory on each
        // refresh.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Creates a new FleetsAsyncClient.
     * @param authenticationDetailsProvider The authentication details to use for signing requests.
     * @param configuration The client configuration.
     */
    public FleetsAsyncClient(com.oracle.bmc.auth.BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                          ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Creates a new FleetsAsyncClient.
     * @param authenticationDetailsProvider The authentication details to use for signing requests.
     * @param configuration The client configuration.
     * @param clientConfigurator Configuration for the underlying JAX-RS client.
     */
    public FleetsAsyncClient(com.oracle.bmc.auth.BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                          ClientConfiguration configuration,
                          ClientConfigurator clientConfigurator) {
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Creates a new FleetsAsyncClient.
     * @param authenticationDetailsProvider The authentication details to use for signing requests.
     * @param configuration The client configuration.
     * @param clientConfigurator Configuration for the underlying JAX-RS client.
     * @param defaultRequestSignerFactory Request signer factory to be used by default.
     */
    public FleetsAsyncClient(
            com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        // Starts with an empty list, so only the auth provider's own configurators are added
        // later.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<>());
    }

    /**
     * Creates a new FleetsAsyncClient.
     * @param authenticationDetailsProvider The authentication details to use for signing requests.
     * @param configuration The client configuration.
     * @param clientConfigurator Configuration for the underlying JAX-RS client.
     * @param defaultRequestSignerFactory Request signer factory to be used by default.
     * @param additionalClientConfigurators Additional client configurators to be used by the client.
     */
    public FleetsAsyncClient(
            com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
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

    /**
     * Creates a new FleetsAsyncClient.
     * @param authenticationDetailsProvider The authentication details to use for signing requests.
     * @param configuration The client configuration.
     * @param clientConfigurator Configuration for the underlying JAX-RS client.
     * @param defaultRequestSignerFactory Request signer factory to be used by default.
     * @param additionalClientConfigurators Additional client configurators to be used by the client.
     * @param endpoint endpoint to override default endpoint for the service.
     */
    public FleetsAsyncClient(
            com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Fills in the default per-strategy signer factories, which refreshClient looks up for
        // every SigningStrategy value.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                additionalClientConfigurators,
                endpoint);
    }

    /**
     * Creates a new FleetsAsyncClient.
     * @param authenticationDetailsProvider The authentication details to use for signing requests.
     * @param configuration The client configuration.
     * @param clientConfigurator Configuration for the underlying JAX-RS client.
     * @param defaultRequestSignerFactory Request signer factory to be used by default.
     * @param signingStrategyRequestSignerFactories the signing strategy request signer factory to be used.
     * @param additionalClientConfigurators Additional client configurators to be used by the client.
     * @param endpoint endpoint to override default endpoint for the service.
     */
    public FleetsAsyncClient(
            com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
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
     * Creates a new FleetsAsyncClient.
     * @param authenticationDetailsProvider The authentication details to use for signing requests.
     * @param configuration The client configuration.
     * @param clientConfigurator Configuration for the underlying JAX-RS client.
     * @param defaultRequestSignerFactory Request signer factory to be used by default.
     * @param signingStrategyRequestSignerFactories the signing strategy request signer factory to be used.
     * @param additionalClientConfigurators Additional client configurators to be used by the client.
     * @param endpoint endpoint to override default endpoint for the service.
     * @param restClientFactoryBuilder restClientFactoryBuilder to help build restClientFactory for the service.
     */
    public FleetsAsyncClient(
            com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint,
            RestClientFactoryBuilder restClientFactoryBuilder) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        final List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(
                    ((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators());
        }

        // Caller-supplied configurators come first and the auth provider's configurators are
        // appended after them, so the order in which they are applied follows this list.
        final List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);

        this.restClientFactory = restClientFactoryBuilder.clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(allConfigurators)
                .build();

        // Both flags are derived from the configurator held by the built factory, not from the
        // clientConfigurator argument, so they reflect whatever the factory settled on.
        this.isNonBufferingApacheClient =
                com.oracle.bmc.http.ApacheUtils.isNonBufferingClientConfigurator(
                        this.restClientFactory.getClientConfigurator());

        this.apacheConnectionClosingStrategy =
                ApacheUtils.getApacheConnectionClosingStrategy(this.restClientFactory.getClientConfigurator());

        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;
        this.clientConfigurationToUse = configuration;

        // The client must exist before the region and endpoint steps below, because setRegion and
        // setEndpoint call client.setEndpoint directly and would throw on a null client.
        refreshClient();

        // if region is specified in the auth provider, set it. This will potentially
        // override any endpoint that
        // has been set
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            final RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                this.regionId = provider.getRegion().getRegionId();

                // Set the region. This will set the endpoint based on the RegionProvider
                setRegion(provider.getRegion());
                // Only a log line; the endpoint override itself happens in the block below.
                if (endpoint != null) {
                    LOG.info(
                            "Authentication details provider configured for region '{}', "
                                    + "but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(),
                            endpoint);
                }
            }
        }
        // This runs after the region step, so an explicit endpoint always wins over the region
        // from the auth provider: setEndpoint replaces the endpoint that setRegion just applied.
        if (endpoint != null) {
            // if we already set the region based on the auth provider, we would be
            // overriding that.
            setEndpoint(endpoint);
        }
    }

    /**
     * Returns a new Builder for Fleets.
     * @return the Builder to create
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /**
     * Fleets builder class
     */
    public static class Builder extends RegionalClientBuilder<Builder, FleetsAsyncClient> {
        private Builder(Service service) {
            super(service);
            // Builders start with the standard signing strategy; a caller may replace it before
            // build.
            requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        @SuppressWarnings("all")
        public FleetsAsyncClient build(@Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // The @Nonnull annotation is not enforced at runtime, so this explicit check makes a
            // null provider fail here with a clear message instead of deep inside the constructor.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider is marked non-null but is null");
            }
            return new FleetsAsyncClient(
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
     * Package-private access to the REST client.
     * @return the REST client
     */
    RestClient getClient() {
        return client;
    }

    /**
     * Rebuilds the REST client with freshly created request signers.
     */
    @Override
    public void refreshClient() {
        // client is still null during the first call from the constructor, so the class is guarded
        // before it is logged.
        LOG.info("Refreshing client '{}'.", client != null ? client.getClass() : null);

        final RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);

        final Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Per-strategy signers are built only for BasicAuthenticationDetailsProvider; for any
        // other provider the map stays empty and only the default signer is passed to the REST
        // client. Every SigningStrategy value must have an entry in
        // signingStrategyRequestSignerFactories, since a missing key makes get return null and the
        // chained call throw.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (final SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                        s,
                        this.signingStrategyRequestSignerFactories
                                .get(s)
                                .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        final RestClient refreshedClient =
                restClientFactory.create(defaultRequestSigner, requestSigners, clientConfigurationToUse, isNonBufferingApacheClient);

        // ensure an endpoint override we might have is reapplied
        synchronized (clientUpdate) {
            // The override is reapplied to the new client inside the same lock that setEndpoint
            // uses, so a concurrent setEndpoint cannot land on the old client and then be lost
            // when this assignment replaces it.
            if (overrideEndpoint != null) {
                refreshedClient.setEndpoint(overrideEndpoint);
            }
            this.client = refreshedClient;
        }
        LOG.info("Refreshed client '{}'.", client != null ? client.getClass() : null);
    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        synchronized (clientUpdate) {
            // The endpoint is recorded before it is applied so that refreshClient, which rebuilds
            // the client from scratch, can reapply it; without this field a refresh would silently
            // revert to the factory's default endpoint.
            this.overrideEndpoint = endpoint;
            client.setEndpoint(endpoint);
        }
    }

    @Override
    public String getEndpoint() {
        String endpoint = null;
        // Reads the endpoint from the live client rather than overrideEndpoint, so this also
        // returns an endpoint that came from the factory default or a region.
        final URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    @Override
    public void setRegion(Region region) {
        // The region id is stored before the endpoint lookup, so it is kept even when this method
        // throws for a region with no known endpoint for this service.
        this.regionId = region.getRegionId();
        final Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            // Unlike setRegion(String), this overload has no fallback: a Region without an
            // endpoint entry for SERVICE is rejected.
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // lowercase the regionId here (consistent with the region enum); unknown
        // regionIds fall back to the default endpoint format.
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
        setEndpoint(
                RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
                        useOfRealmSpecificEndpointTemplateEnabled, regionId, SERVICE));
    }

    @Override
    public void close() {
        // Closes only the current client; a client replaced earlier by refreshClient is not closed
        // here.
        client.close();
    }

    @Override
    public Future<FleetsFilteredGetResponse> fleetsFilteredGet(FleetsFilteredGetRequest request,
            final AsyncHandler<FleetsFilteredGetRequest, FleetsFilteredGetResponse> handler) {

        LOG.trace("Called async fleetsFilteredGet");
        final FleetsFilteredGetRequest interceptedRequest =
                FleetsFilteredGetConverter.interceptRequest(request);
        // The request builder is bound to the client read at this moment; a later refreshClient or
        // setEndpoint does not change a call that is already built.
        final com.oracle.bmc.http.internal.WrappedInvocationBuilder ib =
                FleetsFilteredGetConverter.fromRequest(client, interceptedRequest);
        // The request URI is captured here so that errors raised while converting the response can
        // name the operation and target.
        final ServiceDetails serviceDetails = new ServiceDetails("Fleets", "FleetsFilteredGet",
                ib.getRequestUri().toString(), "");
        final Function<javax.ws.rs.core.Response, FleetsFilteredGetResponse> transformer =
                FleetsFilteredGetConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<FleetsFilteredGetRequest, FleetsFilteredGetResponse> handlerToUse =
                handler;
        final Function<AsyncHandler<FleetsFilteredGetRequest, FleetsFilteredGetResponse>, Future<FleetsFilteredGetResponse>>
            futureSupplier = client.getFutureSupplier(
                interceptedRequest, ib, transformer);
        // For providers that can refresh after a not-authenticated response, the call is wrapped
        // so it can be retried with a refreshed token; otherwise the request is sent once through
        // the future supplier.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<FleetsFilteredGetRequest, FleetsFilteredGetResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    handlerToUse,
                    futureSupplier) {
                // No extra work is needed before a retry; the wrapper only has to refresh the
                // provider's token.
                @Override
                protected void beforeRetryAction() {
                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

    @Override
    public Future<FleetsFleetGetResponse> fleetsFleetGet(FleetsFleetGetRequest request,
            final AsyncHandler<FleetsFleetGetRequest, FleetsFleetGetResponse> handler) {

        LOG.trace("Called async fleetsFleetGet");
        final FleetsFleetGetRequest interceptedRequest =
                FleetsFleetGetConverter.interceptRequest(request);
        final com.oracle.bmc.http.internal.WrappedInvocationBuilder ib =
                FleetsFleetGetConverter.fromRequest(client, interceptedRequest);
        final ServiceDetails serviceDetails = new ServiceDetails("Fleets", "FleetsFleetGet",
                ib.getRequestUri().toString(), "");
        final Function<javax.ws.rs.core.Response, FleetsFleetGetResponse> transformer =
                FleetsFleetGetConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<FleetsFleetGetRequest, FleetsFleetGetResponse> handlerToUse =
                handler;
        final Function<AsyncHandler<FleetsFleetGetRequest, FleetsFleetGetResponse>, Future<FleetsFleetGetResponse>>
            futureSupplier = client.getFutureSupplier(
                interceptedRequest, ib, transformer);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<FleetsFleetGetRequest, FleetsFleetGetResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    handlerToUse,
                    futureSupplier) {
                @Override
                protected void beforeRetryAction() {
                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

    @Override
    public Future<FleetsGetResponse> fleetsGet(FleetsGetRequest request,
            final AsyncHandler<FleetsGetRequest, FleetsGetResponse> handler) {

        LOG.trace("Called async fleetsGet");
        final FleetsGetRequest interceptedRequest =
                FleetsGetConverter.interceptRequest(request);
        final com.oracle.bmc.http.internal.WrappedInvocationBuilder ib =
                FleetsGetConverter.fromRequest(client, interceptedRequest);
        final ServiceDetails serviceDetails = new ServiceDetails("Fleets", "FleetsGet",
                ib.getRequestUri().toString(), "");
        final Function<javax.ws.rs.core.Response, FleetsGetResponse> transformer =
                FleetsGetConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<FleetsGetRequest, FleetsGetResponse> handlerToUse =
                handler;
        final Function<AsyncHandler<FleetsGetRequest, FleetsGetResponse>, Future<FleetsGetResponse>>
            futureSupplier = client.getFutureSupplier(
                interceptedRequest, ib, transformer);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<FleetsGetRequest, FleetsGetResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    handlerToUse,
                    futureSupplier) {
                @Override
                protected void beforeRetryAction() {
                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }
}
