/*
 * Asynchronous client for the Metrics service. It builds a RestClient from configurators, request
 * signers and a client configuration, then points it at an endpoint taken from a region or from an
 * explicit override. The constructors chain down to the last one, which builds the client, applies
 * the provider's region and then any explicit endpoint, so an explicit endpoint wins. The volatile
 * client and overrideEndpoint are shared by refreshClient and setEndpoint under the clientUpdate
 * lock, so a rebuilt client keeps the current override. Each operation converts its request,
 * builds an invocation on the current client and returns a Future, wrapped in a token-refresh
 * wrapper when the provider supports that.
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

import javax.ws.rs.core.Response;

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Async client implementation of {@link MetricsAsync}.
 */
public class MetricsAsyncClient implements MetricsAsync {

    /**
     * Service instance for Metrics.
     */
    public static final Service SERVICE = Services.serviceBuilder()
        .serviceName("METRICS")
        .serviceEndpointPrefix("telemetry-api")
        .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
        .endpointServiceName("Dianoga service")
        .build();

    private static final Logger LOG = LoggerFactory.getLogger(MetricsAsyncClient.class);

    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;
    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;
    private final RestClientFactory restClientFactory;
    /**
     * Signer factory used for operations that do not choose a signing strategy; refreshClient
     * calls it on every refresh.
     */
    private final RequestSignerFactory defaultRequestSignerFactory;
    /**
     * When the provider is a BasicAuthenticationDetailsProvider, refreshClient looks up every
     * SigningStrategy value here and calls createRequestSigner on the result, so the map needs an
     * entry for each value in that case.
     */
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;

    /**
     * Computed once from the factory's configurator and passed to every RestClient that
     * refreshClient creates.
     */
    private final boolean isNonBufferingApacheClient;
    /**
     * May be null when a caller used the single-argument constructor; it is handed to
     * restClientFactory.create unchanged on each refresh.
     */
    private final ClientConfiguration clientConfigurationToUse;

    /**
     * Last region id applied by setRegion or the constructor; stays null if no region was ever
     * set. useRealmSpecificEndpointTemplate reads it.
     */
    private String regionId;

    /**
     * Lock guarding the pair of client and overrideEndpoint, so a refresh and an endpoint change
     * cannot interleave.
     */
    private final Object clientUpdate = new Object();
    /**
     * Replaced as a whole by refreshClient; operations read it without taking the lock, and
     * volatile makes the newest instance visible to them.
     */
    private volatile RestClient client;
    /**
     * Remembered so that a client rebuilt by refreshClient is pointed at the same endpoint as the
     * one it replaces.
     */
    private volatile String overrideEndpoint = null;

    /**
     * Creates a new MetricsAsyncClient.
     *
     * @param authenticationDetailsProvider The authentication details
     * provider
     */
    public MetricsAsyncClient(final BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // A null configuration is passed on unchanged and ends up in clientConfigurationToUse.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Creates a new MetricsAsyncClient.
     *
     * @param authenticationDetailsProvider The authentication details
     * provider
     * @param configuration The client configuration
     */
    public MetricsAsyncClient(
        final BasicAuthenticationDetailsProvider authenticationDetailsProvider,
        final ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Creates a new MetricsAsyncClient.
     *
     * @param authenticationDetailsProvider The authentication details
     * provider
     * @param configuration The client configuration
     * @param clientConfigurator The Jersey client configurator
     */
    public MetricsAsyncClient(
        final BasicAuthenticationDetailsProvider authenticationDetailsProvider,
        final ClientConfiguration configuration,
        final ClientConfigurator clientConfigurator) {
        // Operations without an explicit strategy are signed with the STANDARD strategy by
        // default.
        this(
            authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Creates a new MetricsAsyncClient.
     *
     * @param authenticationDetailsProvider The authentication details
     * provider
     * @param configuration The client configuration
     * @param clientConfigurator The Jersey client configurator
     * @param defaultRequestSignerFactory The factory to create request signer
     */
    public MetricsAsyncClient(
        final AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
        final ClientConfiguration configuration,
        final ClientConfigurator clientConfigurator,
        final RequestSignerFactory defaultRequestSignerFactory) {
        // Starts with an empty list so the main constructor can copy it without a null check.
        this(
            authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            defaultRequestSignerFactory,
            new ArrayList<ClientConfigurator>());
    }

    /**
     * Creates a new MetricsAsyncClient.
     *
     * @param authenticationDetailsProvider The authentication details
     * provider
     * @param configuration The client configuration
     * @param clientConfigurator The Jersey client configurator
     * @param defaultRequestSignerFactory The factory to create request signer
     * @param additionalClientConfigurators Optional additional client
     * configurators
     */
    public MetricsAsyncClient(
        final AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
        final ClientConfiguration configuration,
        final ClientConfigurator clientConfigurator,
        final RequestSignerFactory defaultRequestSignerFactory,
        final List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint means the endpoint comes only from the provider's region, if it has one.
        this(
            authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            defaultRequestSignerFactory,
            additionalClientConfigurators,
            null);
    }

    /**
     * Creates a new MetricsAsyncClient.
     *
     * @param authenticationDetailsProvider The authentication details
     * provider
     * @param configuration The client configuration
     * @param clientConfigurator The Jersey client configurator
     * @param defaultRequestSignerFactory The factory to create request signer
     * @param additionalClientConfigurators Optional additional client
     * configurators
     * @param endpoint The endpoint to use
     */
    public MetricsAsyncClient(
        final AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
        final ClientConfiguration configuration,
        final ClientConfigurator clientConfigurator,
        final RequestSignerFactory defaultRequestSignerFactory,
        final List<ClientConfigurator> additionalClientConfigurators,
        final String endpoint) {
        // Supplies the default strategy-to-factory map, which refreshClient needs for basic
        // providers.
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
     * Creates a new MetricsAsyncClient.
     *
     * @param authenticationDetailsProvider The authentication details
     * provider
     * @param configuration The client configuration
     * @param clientConfigurator The Jersey client configurator
     * @param defaultRequestSignerFactory The factory to create request signer for
     * operations that do not set signing strategy explicitly
     * @param signingStrategyRequestSignerFactories Map from the {@link SigningStrategy}
     * to the factory to create request signer.
     * @param additionalClientConfigurators Optional additional client
     * configurators
     * @param endpoint The endpoint to use
     */
    public MetricsAsyncClient(
        final AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
        final ClientConfiguration configuration,
        final ClientConfigurator clientConfigurator,
        final RequestSignerFactory defaultRequestSignerFactory,
        final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
        final List<ClientConfigurator> additionalClientConfigurators,
        final String endpoint) {
        // A fresh factory builder is used per client, so settings are not shared between client
        // instances.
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
     * Creates a new MetricsAsyncClient.
     *
     * @param authenticationDetailsProvider The authentication details
     * provider
     * @param configuration The client configuration
     * @param clientConfigurator The Jersey client configurator
     * @param defaultRequestSignerFactory The factory to create request signer for
     * operations that do not set signing strategy explicitly
     * @param signingStrategyRequestSignerFactories Map from the {@link SigningStrategy}
     * to the factory to create request signer.
     * @param additionalClientConfigurators Optional additional client
     * configurators
     * @param endpoint The endpoint to use
     * @param restClientFactoryBuilder The factory builder to create rest client.
     */
    public MetricsAsyncClient(
        final AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
        final ClientConfiguration configuration,
        final ClientConfigurator clientConfigurator,
        final RequestSignerFactory defaultRequestSignerFactory,
        final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
        final List<ClientConfigurator> additionalClientConfigurators,
        final String endpoint,
        final RestClientFactoryBuilder restClientFactoryBuilder) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        // Providers that implement ProvidesClientConfigurators contribute their own configurators;
        // other providers contribute none.
        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(
                    ((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators());
        }

        // Copies the caller's list so it is not changed; the additional configurators come first
        // and the provider's follow. A null list here throws a NullPointerException.
        List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);

        restClientFactory = restClientFactoryBuilder.clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(allConfigurators)
                .build();
        // Both Apache settings are derived from the same configurator the factory ends up with, so
        // they match the client it creates.
        isNonBufferingApacheClient = ApacheUtils.isNonBufferingClientConfigurator(
                restClientFactory.getClientConfigurator());
        apacheConnectionClosingStrategy = ApacheUtils.getApacheConnectionClosingStrategy(
                restClientFactory.getClientConfigurator());

        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;
        this.clientConfigurationToUse = configuration;
        // Must run before setRegion or setEndpoint below, because setEndpoint calls setEndpoint on
        // this.client, which is null until the first refresh.
        refreshClient();
        // Only providers that also implement RegionProvider and report a non-null region set an
        // endpoint here. setRegion throws IllegalArgumentException if that region has no known
        // endpoint for SERVICE.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                regionId = provider.getRegion().getRegionId();
                setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(), endpoint);
                }
            }
        }
        // Applied last so an explicit endpoint replaces the endpoint set from the region, as the
        // log message above states.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * Creates a new builder for an MetricsAsyncClient.
     * <p>
     * The user is required to invoke at least one of the {@code build} methods
     * on the returned builder to obtain an {@code MetricsAsyncClient}.
     *
     * @return The builder to build an MetricsAsyncClient
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /**
     * Builder for an MetricsAsyncClient.
     */
    public static class Builder extends RegionalClientBuilder<Builder, MetricsAsyncClient> {

        /**
         * Starts with a STANDARD signer factory; the configuration, configurators, endpoint and
         * strategy map come from the inherited builder fields.
         */
        private Builder(Service service) {
            super(service);
            requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public MetricsAsyncClient build(@javax.annotation.Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Fails fast with the same message a generated non-null check would give, before any
            // client is built.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider is marked non-null but is null");
            }
            // Goes through the seven-argument constructor, so each built client gets its own new
            // RestClientFactoryBuilder.
            return new MetricsAsyncClient(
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
     * Package-private accessor returning whichever RestClient is current at the moment of the
     * call.
     */
    RestClient getClient() {
        return this.client;
    }

    @Override
    public void refreshClient() {
        LOG.info("Refreshing client '{}'.", this.client != null ? this.client.getClass() : null);
        // New signers are created on every refresh, so a provider whose credentials change is
        // picked up by the next refresh.
        final RequestSigner defaultRequestSigner =
            defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);
        final java.util.Map<com.oracle.bmc.http.signing.SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Providers that are not BasicAuthenticationDetailsProvider leave this map empty, so only
        // the default signer is available to the new client.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        // Built outside the lock so the slow construction does not block setEndpoint; only the
        // swap below is guarded.
        final RestClient refreshedClient =
                restClientFactory.create(
                defaultRequestSigner, requestSigners,
                this.clientConfigurationToUse, isNonBufferingApacheClient);
        // Reading overrideEndpoint and publishing the client under one lock means a setEndpoint
        // call either happens first and is copied onto the new client, or happens after and
        // updates it; neither change is lost.
        synchronized (clientUpdate) {
            if (overrideEndpoint != null) {
                refreshedClient.setEndpoint(overrideEndpoint);
            }
            this.client = refreshedClient;
        }
        LOG.info("Refreshed client '{}'.", this.client != null ? this.client.getClass() : null);
    }

    /**
     * Records the override before changing the live client, both under the lock, so a later
     * refresh carries the same endpoint. Requires that refreshClient has already run.
     */
    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        synchronized (clientUpdate) {
            this.overrideEndpoint = endpoint;
            this.client.setEndpoint(endpoint);
        }
    }

    @Override
    public String getEndpoint() {
        String endpoint = null;
        // Reads the base target of the client current at the time of the call; returns null if
        // that target has no URI.
        URI uri = this.client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    @Override
    public void setRegion(Region region) {
        // regionId is stored before the endpoint lookup, so it is updated even when the exception
        // below is thrown.
        this.regionId = region.getRegionId();
        // Region.getEndpoint returns a Guava Optional, which is adapted to java.util.Optional
        // before the presence check.
        final Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
            return;
        }

        // Reached only when the region has no endpoint for SERVICE; the current endpoint stays
        // unchanged.
        throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
    }

    @Override
    public void setRegion(String regionId) {
        // Lowercasing with Locale.ENGLISH avoids locale-specific case rules, such as the dotted
        // and dotless i in Turkish, which would give a different id.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;
        try {
            // Both an unknown id here and a known region with no endpoint inside setRegion throw
            // IllegalArgumentException, and both reach the fallback below.
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Builds the endpoint from the service's default format and the raw id, so ids that
            // Region does not know still get an endpoint.
            final String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    /**
     * Uses the lock on this, not clientUpdate; setEndpoint takes clientUpdate inside. If no region
     * was ever set, regionId is still null when passed on.
     */
    @Override
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
        setEndpoint(RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
                useOfRealmSpecificEndpointTemplateEnabled, regionId, SERVICE));
    }

    @Override
    public void close() {
        // Closes only the current RestClient; clients replaced by earlier refreshes are not closed
        // here.
        this.client.close();
    }

    @Override
    public java.util.concurrent.Future<MetricnamesDeleteSinglePostResponse> metricnamesDeleteSinglePost(
            MetricnamesDeleteSinglePostRequest request,
            AsyncHandler<MetricnamesDeleteSinglePostRequest, MetricnamesDeleteSinglePostResponse> handler) {
        LOG.trace("Called async metricnamesDeleteSinglePost");
        
        // The interceptor may return a different request object, so the variable is reassigned and
        // the result is used from here on.
        request = MetricnamesDeleteSinglePostConverter.interceptRequest(request);
        
        // The invocation is bound to the client current at this moment, including its endpoint.
        WrappedInvocationBuilder ib = MetricnamesDeleteSinglePostConverter.fromRequest(client, request);
        // The operation name and request URI are passed to the response converter; the last
        // argument is an empty string.
        ServiceDetails serviceDetails = new ServiceDetails("Metrics", "MetricnamesDeleteSinglePost", ib.getRequestUri().toString(), "");
        java.util.function.Function<Response, MetricnamesDeleteSinglePostResponse> transformer = MetricnamesDeleteSinglePostConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<MetricnamesDeleteSinglePostRequest, MetricnamesDeleteSinglePostResponse> handlerToUse = handler;
        // Nothing is sent yet; applying this function to a handler posts the body from
        // getDeleteSingleMetricNameRequest and returns the Future of the converted response.
        java.util.function.Function<AsyncHandler<MetricnamesDeleteSinglePostRequest, MetricnamesDeleteSinglePostResponse>, java.util.concurrent.Future<MetricnamesDeleteSinglePostResponse>> futureSupplier =
            client.postFutureSupplier(request, request.getDeleteSingleMetricNameRequest(), ib, transformer);
        // For providers that can refresh on a not-authenticated response, the wrapper gets the
        // supplier rather than a Future, so it can issue the call again after a refresh.
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            RefreshableOnNotAuthenticatedProvider refreshableProvider = (RefreshableOnNotAuthenticatedProvider) this.authenticationDetailsProvider;
            return new RefreshAuthTokenWrapper<MetricnamesDeleteSinglePostRequest, MetricnamesDeleteSinglePostResponse>(refreshableProvider,
                    handlerToUse,
                    futureSupplier) {
                // Nothing has to be reset between attempts, because the same request and
                // invocation are reused.
                @Override
                protected void beforeRetryAction() {

                }
            };
        }
        // Other providers get the call issued once, with no retry.
        return futureSupplier.apply(handlerToUse);
    }

    @Override
    public java.util.concurrent.Future<MetricnamesGetResponse> metricnamesGet(
            MetricnamesGetRequest request,
            AsyncHandler<MetricnamesGetRequest, MetricnamesGetResponse> handler) {
        // Uses the same steps as metricnamesDeleteSinglePost but with a GET invocation and no
        // request body.
        LOG.trace("Called async metricnamesGet");
        
        request = MetricnamesGetConverter.interceptRequest(request);
        
        // Bound to the client current at this moment, so a later refresh does not affect a call
        // already built.
        WrappedInvocationBuilder ib = MetricnamesGetConverter.fromRequest(client, request);
        ServiceDetails serviceDetails = new ServiceDetails("Metrics", "MetricnamesGet", ib.getRequestUri().toString(), "");
        java.util.function.Function<Response, MetricnamesGetResponse> transformer = MetricnamesGetConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<MetricnamesGetRequest, MetricnamesGetResponse> handlerToUse = handler;
        java.util.function.Function<AsyncHandler<MetricnamesGetRequest, MetricnamesGetResponse>, java.util.concurrent.Future<MetricnamesGetResponse>> futureSupplier =
            client.getFutureSupplier(request, ib, transformer);
        // Same wrapping rule as the delete operation: only providers that can refresh on a
        // not-authenticated response get a retrying wrapper.
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            RefreshableOnNotAuthenticatedProvider refreshableProvider = (RefreshableOnNotAuthenticatedProvider) this.authenticationDetailsProvider;
            return new RefreshAuthTokenWrapper<MetricnamesGetRequest, MetricnamesGetResponse>(refreshableProvider,
                    handlerToUse,
                    futureSupplier) {
                // Left empty, since the request carries no body or state that must be rebuilt
                // before a retry.
                @Override
                protected void beforeRetryAction() {

                }
            };
        }
        // Issues the GET once and returns its Future directly.
        return futureSupplier.apply(handlerToUse);
    }

}
