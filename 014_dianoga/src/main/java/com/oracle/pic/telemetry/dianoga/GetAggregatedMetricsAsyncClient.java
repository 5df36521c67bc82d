/*
 * Async client for one remote operation, GetAggregatedMetrics, built on the SDK's RestClient.
 * Every constructor chains into the eight-argument one, which builds a RestClientFactory from the
 * configurators, calls refreshClient to create a signed RestClient, and then applies the
 * provider's region and an explicit endpoint, in that order. The live client and the overriding
 * endpoint are shared state, both written under the clientUpdate lock, so a refreshed client
 * inherits the last endpoint set. Each getAggregatedMetrics call intercepts the request, builds
 * the invocation against the current client and returns a Future, wrapped for token refresh when
 * the provider supports it.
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
import com.oracle.bmc.util.RealmSpecificEndpointTemplateUtils;
import com.oracle.bmc.util.internal.RefreshAuthTokenWrapper;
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
import java.util.concurrent.Future;
import java.util.function.Function;

import javax.ws.rs.core.Response;

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Async client implementation for GetAggregatedMetrics API.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class GetAggregatedMetricsAsyncClient implements GetAggregatedMetricsAsync {
    // Service descriptor passed to every signer factory, to region endpoint lookup, to default
    // endpoint formatting and to the realm-specific template; its template carries {ad} and
    // {region} placeholders.
    public static final Service SERVICE = Services.serviceBuilder()
        .serviceName("GETAGGREGATEDMETRICS")
        .serviceEndpointPrefix("telemetry-api")
        .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
        .endpointServiceName("Dianoga service")
        
        .build();

    private static final Logger LOG = LoggerFactory.getLogger(GetAggregatedMetricsAsyncClient.class);

    // Its runtime type selects several branches: extra client configurators, an initial region,
    // per-strategy signers in refreshClient, and token-refresh wrapping in getAggregatedMetrics.
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;
    @SuppressWarnings("unused")
    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;
    // Built once in the constructor and reused by every refreshClient call, so configurators are
    // fixed for the client's lifetime.
    private final RestClientFactory restClientFactory;
    private final RequestSignerFactory defaultRequestSignerFactory;
    // refreshClient calls get for every SigningStrategy value when the provider is a
    // BasicAuthenticationDetailsProvider, so the map needs an entry for each value or a
    // NullPointerException follows.
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;
    // Read back from the factory's effective configurator once, then passed to each RestClient the
    // factory creates.
    private final boolean isNonBufferingApacheClient;
    // May be null, since the configuration argument is optional; it is handed to the factory
    // unchanged on each refresh.
    private final ClientConfiguration clientConfigurationToUse;

    /**
     * The region ID to set on the client after configuration of region / endpoint.
     * @see GetAggregatedMetricsAsyncClient#setRegion(String)
     */
    private String regionId;

    // Lock shared by refreshClient and setEndpoint so swapping the client and recording an
    // endpoint override cannot interleave and drop the override.
    private final Object clientUpdate = new Object();

    // Volatile so request threads see a client swapped in by refreshClient; it is replaced as a
    // whole, never mutated except for its endpoint.
    private volatile RestClient client;
    // Last endpoint passed to setEndpoint; null until one is set, and reapplied to each client
    // that refreshClient creates.
    private volatile String overrideEndpoint = null;

    /**
     * Creates a new GetAggregatedMetricsAsyncClient.
     *
     * @param authenticationDetailsProvider authentication details provider (required)
     * @see GetAggregatedMetricsAsyncClient#builder()
     */
    public GetAggregatedMetricsAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Each shorter constructor fills one default and delegates; here the configuration becomes
        // null.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Creates a new GetAggregatedMetricsAsyncClient.
     *
     * @param authenticationDetailsProvider authentication details provider (required)
     * @param configuration client configuration (optional)
     * @see GetAggregatedMetricsAsyncClient#builder()
     */
    public GetAggregatedMetricsAsyncClient(
        BasicAuthenticationDetailsProvider authenticationDetailsProvider,
        ClientConfiguration configuration
    ) {
        this(
            authenticationDetailsProvider, configuration, null
        );
    }

    /**
     * Creates a new GetAggregatedMetricsAsyncClient.
     *
     * @param authenticationDetailsProvider authentication details provider (required)
     * @param configuration client configuration (optional)
     * @param clientConfigurator client configurator (optional)
     * @see GetAggregatedMetricsAsyncClient#builder()
     */
    public GetAggregatedMetricsAsyncClient(
        BasicAuthenticationDetailsProvider authenticationDetailsProvider,
        ClientConfiguration configuration,
        ClientConfigurator clientConfigurator
    ) {
        // Default signing uses the STANDARD strategy when no signer factory is given.
        this(
            authenticationDetailsProvider, configuration, clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Creates a new GetAggregatedMetricsAsyncClient.
     *
     * @param authenticationDetailsProvider authentication details provider (required)
     * @param configuration client configuration (optional)
     * @param clientConfigurator client configurator (optional)
     * @param defaultRequestSignerFactory default request signer factory (optional)
     * @see GetAggregatedMetricsAsyncClient#builder()
     */
    public GetAggregatedMetricsAsyncClient(
        AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
        ClientConfiguration configuration,
        ClientConfigurator clientConfigurator,
        RequestSignerFactory defaultRequestSignerFactory
    ) {
        // An empty list rather than null, because the full constructor copies this list and a null
        // one would throw.
        this(
            authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            defaultRequestSignerFactory,
            new ArrayList<ClientConfigurator>()
        );
    }

    /**
     * Creates a new GetAggregatedMetricsAsyncClient.
     *
     * @param authenticationDetailsProvider authentication details provider (required)
     * @param configuration client configuration (optional)
     * @param clientConfigurator client configurator (optional)
     * @param defaultRequestSignerFactory default request signer factory (optional)
     * @param additionalClientConfigurators additional client configurators (optional)
     * @see GetAggregatedMetricsAsyncClient#builder()
     */
    public GetAggregatedMetricsAsyncClient(
        AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
        ClientConfiguration configuration,
        ClientConfigurator clientConfigurator,
        RequestSignerFactory defaultRequestSignerFactory,
        List<ClientConfigurator> additionalClientConfigurators
    ) {
        this(
            authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            defaultRequestSignerFactory,
            additionalClientConfigurators,
            null
        );
    }

    /**
     * Creates a new GetAggregatedMetricsAsyncClient.
     *
     * @param authenticationDetailsProvider authentication details provider (required)
     * @param configuration client configuration (optional)
     * @param clientConfigurator client configurator (optional)
     * @param defaultRequestSignerFactory default request signer factory (optional)
     * @param additionalClientConfigurators additional client configurators (optional)
     * @param endpoint endpoint to use (optional)
     * @see GetAggregatedMetricsAsyncClient#builder()
     */
    public GetAggregatedMetricsAsyncClient(
        AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
        ClientConfiguration configuration,
        ClientConfigurator clientConfigurator,
        RequestSignerFactory defaultRequestSignerFactory,
        List<ClientConfigurator> additionalClientConfigurators,
        String endpoint
    ) {
        // Supplies the SDK's default factory for each signing strategy, which refreshClient needs
        // for every strategy value.
        this(
            authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            defaultRequestSignerFactory,
            DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
            additionalClientConfigurators,
            endpoint
        );
    }

    /**
     * Creates a new GetAggregatedMetricsAsyncClient.
     *
     * @param authenticationDetailsProvider authentication details provider (required)
     * @param configuration client configuration (optional)
     * @param clientConfigurator client configurator (optional)
     * @param defaultRequestSignerFactory default request signer factory (optional)
     * @param signingStrategyRequestSignerFactories signing strategy to request signer factory map (required)
     * @param additionalClientConfigurators additional client configurators (optional)
     * @param endpoint endpoint to use (optional)
     * @see GetAggregatedMetricsAsyncClient#builder()
     */
    public GetAggregatedMetricsAsyncClient(
        AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
        ClientConfiguration configuration,
        ClientConfigurator clientConfigurator,
        RequestSignerFactory defaultRequestSignerFactory,
        Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
        List<ClientConfigurator> additionalClientConfigurators,
        String endpoint
    ) {
        // A fresh builder per client, so clients built through this path do not share factory
        // state.
        this(
            authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            defaultRequestSignerFactory,
            signingStrategyRequestSignerFactories,
            additionalClientConfigurators,
            endpoint,
            RestClientFactoryBuilder.builder()
        );
    }

    /**
     * Creates a new GetAggregatedMetricsAsyncClient.
     *
     * @param authenticationDetailsProvider authentication details provider (required)
     * @param configuration client configuration (optional)
     * @param clientConfigurator client configurator (optional)
     * @param defaultRequestSignerFactory default request signer factory (optional)
     * @param signingStrategyRequestSignerFactories signing strategy to request signer factory map (required)
     * @param additionalClientConfigurators additional client configurators (optional)
     * @param endpoint endpoint to use (optional)
     * @param restClientFactoryBuilder rest client factory builder (optional)
     * @see GetAggregatedMetricsAsyncClient#builder()
     */
    public GetAggregatedMetricsAsyncClient(
        AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
        ClientConfiguration configuration,
        ClientConfigurator clientConfigurator,
        RequestSignerFactory defaultRequestSignerFactory,
        Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
        List<ClientConfigurator> additionalClientConfigurators,
        String endpoint,
        RestClientFactoryBuilder restClientFactoryBuilder
    ) {
        // Field assignments must finish before refreshClient runs, because it reads the provider,
        // signer factories, configuration and factory.
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        final List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<ClientConfigurator>();
        // Providers that carry their own configurators have them added alongside the caller's
        // ones.
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(
                    ((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators()
            );
        }
        // Caller's additional configurators come first and the provider's follow; passing a null
        // list throws NullPointerException in this copy.
        final List<ClientConfigurator> allConfigurators = new ArrayList<ClientConfigurator>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);
        // The single clientConfigurator may be null, as it is optional; the factory combines it
        // with the merged list.
        this.restClientFactory =
            restClientFactoryBuilder
                            .clientConfigurator(clientConfigurator)
                            .additionalClientConfigurators(allConfigurators)
                            .build();

        // Both values come from the factory's configurator rather than the argument, so they
        // reflect what the factory actually uses.
        this.isNonBufferingApacheClient =
            ApacheUtils.isNonBufferingClientConfigurator(this.restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy =
            ApacheUtils.getApacheConnectionClosingStrategy(this.restClientFactory.getClientConfigurator());

        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;

        this.clientConfigurationToUse = configuration;

        // Must precede setRegion and setEndpoint below, since both call setEndpoint on the client,
        // which would be null before this.
        refreshClient();

        // Region from the provider is applied first and an explicit endpoint afterwards, so the
        // endpoint wins; for example a provider in region R plus endpoint E logs the conflict and
        // ends with E as the endpoint.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // setRegion throws IllegalArgumentException when the region has no known endpoint
                // for SERVICE, which makes construction fail.
                this.regionId = provider.getRegion().getRegionId();
                this.setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info(
                            "Authentication details provider configured for region '{}', "
                                    + "but endpoint specifically set to '{}'. "
                                    + "Using endpoint setting instead of region.",
                            provider.getRegion(), endpoint
                    );
                }
            }
        }
        // Runs whether or not a region was applied, overwriting any region-derived endpoint.
        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }

    /**
     * Builder for creating GetAggregatedMetricsAsyncClient instances.
     */
    public static Builder builder() {
        // Builder preloaded with this client's SERVICE descriptor, used by the regional builder
        // when resolving a region to an endpoint.
        return new Builder(SERVICE);
    }

    // Inherits configuration, configurators, endpoint and signer settings from
    // RegionalClientBuilder and only fixes the default signer factory and the constructor to call.
    public static class Builder extends RegionalClientBuilder<Builder, GetAggregatedMetricsAsyncClient> {
        private Builder(com.oracle.bmc.Service service) {
            super(service);
            this.requestSignerFactory =
                    new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        /**
         * Passes the builder's fields to the seven-argument constructor, which adds a fresh
         * RestClientFactoryBuilder; Lombok's NonNull makes a null provider throw
         * NullPointerException here.
         */
        @Override
        public GetAggregatedMetricsAsyncClient build(
                @lombok.NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider
        ) {
            return new GetAggregatedMetricsAsyncClient(
                    authenticationDetailsProvider,
                    this.configuration,
                    this.clientConfigurator,
                    this.requestSignerFactory,
                    this.signingStrategyRequestSignerFactories,
                    this.additionalClientConfigurators,
                    this.endpoint
            );
        }
    }

    /**
     * Accessor for the client.
     *
     * Note: for internal use only.
     */
    RestClient getClient() {
        // Returns whichever client is current; a caller holding it sees a stale instance after a
        // later refreshClient.
        return this.client;
    }

    // Creates a new default signer and, for basic providers, one signer per strategy, builds a new
    // RestClient from the stored factory, then swaps it in under the lock, reapplying any endpoint
    // override.
    @Override
    public void refreshClient() {
        LOG.info("Refreshing client '{}'.", this.client != null ? this.client.getClass() : null);
        final RequestSigner defaultRequestSigner =
            this.defaultRequestSignerFactory.createRequestSigner(
                SERVICE,
                this.authenticationDetailsProvider
            );
        final Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Other provider types get an empty strategy map, so only the default signer is available
        // to their client.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (final SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                    s,
                    this.signingStrategyRequestSignerFactories.get(s)
                        .createRequestSigner(
                            SERVICE,
                            this.authenticationDetailsProvider
                        )
                );
            }
        }
        // Built outside the lock so slow client creation does not block setEndpoint callers.
        final RestClient refreshedClient =
            this.restClientFactory.create(
                defaultRequestSigner,
                requestSigners,
                this.clientConfigurationToUse,
                this.isNonBufferingApacheClient
            );
        // Reading overrideEndpoint and publishing the client under the same lock as setEndpoint
        // means an endpoint set during the refresh lands on either the old client before the swap
        // or the new one.
        synchronized (clientUpdate) {
            if (overrideEndpoint != null) {
                refreshedClient.setEndpoint(this.overrideEndpoint);
            }
            this.client = refreshedClient;
        }
        LOG.info("Refreshed client '{}'.", this.client != null ? this.client.getClass() : null);
    }

    // Records the override and applies it to the current client atomically with respect to
    // refreshClient; it relies on the client already existing.
    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        synchronized (this.clientUpdate) {
            this.overrideEndpoint = endpoint;
            this.client.setEndpoint(endpoint);
        }
    }

    // Reads the endpoint back from the client's base target, returning null when that target has
    // no URI.
    @Override
    public String getEndpoint() {
        String endpoint = null;
        URI uri = this.client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }

        return endpoint;
    }

    // regionId is updated before the lookup, so it changes even when this method then throws for a
    // region lacking an endpoint for SERVICE.
    @Override
    public void setRegion(Region region) {
        this.regionId = region.getRegionId();
        Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            this.setEndpoint(endpoint.get());
            return;
        }
        throw new IllegalArgumentException("Endpoint for " + SERVICE
                + " is not known in region " + region);
    }

    // Lowercasing with Locale.ENGLISH keeps results independent of the default locale; "AB-CITY-1"
    // becomes "ab-city-1".
    @Override
    public void setRegion(String regionId) {
        // convert to lower case
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;
        // The catch also receives the IllegalArgumentException from setRegion(Region) when a known
        // region lacks an endpoint, so that case also falls back to the default format.
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Builds the endpoint from SERVICE's template and the lowercased id, so unknown ids
            // still get an endpoint instead of an error.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            this.setEndpoint(endpoint);
        }
    }

    // Uses the regionId last stored by a setRegion call or the provider's region; it synchronizes
    // on this instance, a separate lock from clientUpdate.
    @Override
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
        setEndpoint(RealmSpecificEndpointTemplateUtils
                .getRealmSpecificEndpointTemplate(
                        useOfRealmSpecificEndpointTemplateEnabled, this.regionId, SERVICE));
    }

    // Closes only the current client; a later refreshClient would create a new one.
    @Override
    public void close() {
        client.close();
    }

    // Converts the request into a Jersey invocation on the current client, prepares a response
    // transformer, and starts the call through a future supplier, wrapped when the provider can
    // refresh its token.
    @Override
    public java.util.concurrent.Future<GetAggregatedMetricsResponse> getAggregatedMetrics(
            GetAggregatedMetricsRequest request,
            final AsyncHandler<GetAggregatedMetricsRequest, GetAggregatedMetricsResponse> handler) {
        LOG.trace("Called async getAggregatedMetrics");
        // The intercepted request, not the original, is used both to build the invocation and by
        // the future supplier, so any changes the converter makes reach both.
        GetAggregatedMetricsRequest interceptedRequest = GetAggregatedMetricsConverter.interceptRequest(request);
        // Reads the client field once here; a concurrent refresh does not affect this call's
        // invocation.
        final com.oracle.bmc.http.internal.WrappedInvocationBuilder ib = GetAggregatedMetricsConverter.fromRequest(client, interceptedRequest);

        // Carries the operation name and concrete request URI into the transformer so the
        // response, including errors, can be tied to this call.
        final com.oracle.bmc.ServiceDetails serviceDetails = new com.oracle.bmc.ServiceDetails(
            "GetAggregatedMetrics", "GetAggregatedMetrics", ib.getRequestUri().toString(), ""
        );

        Function<Response, GetAggregatedMetricsResponse> transformer =
                GetAggregatedMetricsConverter.fromResponse(
            Optional.of(serviceDetails)
        );

        AsyncHandler<GetAggregatedMetricsRequest, GetAggregatedMetricsResponse> handlerToUse = handler;

        // Nothing is sent when the supplier is created; the request starts only when the supplier
        // is applied to a handler.
        Function<
                AsyncHandler<GetAggregatedMetricsRequest, GetAggregatedMetricsResponse>,
                Future<GetAggregatedMetricsResponse>> futureSupplier = client.getFutureSupplier(
                    interceptedRequest,
                    ib,
                    transformer
        );

        // Refreshable providers get the provider, handler and supplier passed to
        // RefreshAuthTokenWrapper, with its beforeRetryAction hook left empty here.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<GetAggregatedMetricsRequest, GetAggregatedMetricsResponse>(
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider,
                    handlerToUse,
                    futureSupplier
            ) {
                @Override
                protected void beforeRetryAction() {
                    // no-op
                }
            };
        } else {
            // Other providers start the call directly with the caller's handler, which may be
            // null.
            return futureSupplier.apply(handlerToUse);
        }
    }

}
