/*
 * A synchronous client for an overlay-whitelist telemetry service that lists, gets, creates,
 * updates and deletes whitelists over signed HTTP calls. Every public constructor delegates down a
 * chain into one protected constructor. That constructor assembles a RestClient factory, request
 * signers, and retry and circuit-breaker settings, then builds the shared RestClient through
 * refreshClient and points it at a region or an explicit endpoint. The volatile client field is
 * the shared state: refreshClient and setEndpoint replace or retarget it under one lock, while the
 * operations read it without locking. Each of the five operations follows the same path: intercept
 * the request, build an invocation, choose a retrier, then run the HTTP call inside an outer
 * retrier and an inner token-refresh retrier before converting the response.
 */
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
import com.oracle.bmc.internal.ClientThreadFactory;
import com.oracle.bmc.internal.GuavaUtils;
import com.oracle.bmc.retrier.BmcGenericRetrier;
import com.oracle.bmc.retrier.Retriers;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.retrier.TokenRefreshRetrier;
import com.oracle.bmc.util.CircuitBreakerUtils;
import com.oracle.bmc.util.RealmSpecificEndpointTemplateUtils;
import com.oracle.pic.telemetry.dianoga.v2.internal.http.DeleteOverlayWhitelistConverter;
import com.oracle.pic.telemetry.dianoga.v2.internal.http.GetOverlayWhitelistConverter;
import com.oracle.pic.telemetry.dianoga.v2.internal.http.ListOverlayWhitelistsConverter;
import com.oracle.pic.telemetry.dianoga.v2.internal.http.UpdateOverlayWhitelistConverter;
import com.oracle.pic.telemetry.dianoga.v2.internal.http.WhitelistPostConverter;
import com.oracle.pic.telemetry.dianoga.v2.requests.DeleteOverlayWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.GetOverlayWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.ListOverlayWhitelistsRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.UpdateOverlayWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.WhitelistPostRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.DeleteOverlayWhitelistResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.GetOverlayWhitelistResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.ListOverlayWhitelistsResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.UpdateOverlayWhitelistResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.WhitelistPostResponse;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances own the RestClient built by refreshClient, and close() releases it; the waiters object
 * is created once per instance.
 */
public class TelemetryWhitelistClient implements TelemetryWhitelist {
    /**
     * Service descriptor passed to every request signer and to the endpoint lookups in setRegion
     * and useRealmSpecificEndpointTemplate, so changing it changes both signing and endpoint
     * resolution.
     */
    public static final Service SERVICE = Services.serviceBuilder()
        .serviceName("TELEMETRYWHITELIST")
        .serviceEndpointPrefix("telemetry-api")
        .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
        .endpointServiceName("Dianoga service")
        .build();

    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;
    private static final Logger LOG = LoggerFactory.getLogger(TelemetryWhitelistClient.class);
    /**
     * Created once in the constructor from the chosen executor and this client, and returned
     * unchanged by getWaiters.
     */
    private final TelemetryWhitelistWaiters waiters;

    /**
     * Passed to every signer factory and to each TokenRefreshRetrier; its runtime type also
     * decides whether configurators and a region are taken from it.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;
    /**
     * Taken from clientConfigurationToUse; each operation falls back to it when the request
     * carries no retry configuration of its own.
     */
    private final RetryConfiguration retryConfiguration;
    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;
    /**
     * Built once in the constructor and reused by every refreshClient call to make a new
     * RestClient.
     */
    private final RestClientFactory restClientFactory;
    private final RequestSignerFactory defaultRequestSignerFactory;
    /**
     * When the provider is a BasicAuthenticationDetailsProvider, this map needs an entry for every
     * SigningStrategy value, because refreshClient calls get for each value and immediately calls
     * a method on the result.
     */
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;
    /**
     * Derived from the factory's client configurator and passed to restClientFactory.create on
     * every refresh.
     */
    private final boolean isNonBufferingApacheClient;
    /**
     * Never null: the constructor substitutes a default-built ClientConfiguration when the caller
     * passes none.
     */
    private final ClientConfiguration clientConfigurationToUse;
    /**
     * Either the circuit-breaker settings found in the caller's configuration or the SDK default;
     * every refresh reuses the same object.
     */
    private final CircuitBreakerConfiguration circuitBreakerConfiguration;
    /**
     * Last region id recorded by the constructor or setRegion; useRealmSpecificEndpointTemplate
     * reads it, and it stays null when no region was ever given.
     */
    private String regionId;

    /**
     * Returns whichever RestClient is current; a later refreshClient may replace it, so callers
     * should not cache it.
     */
    RestClient getClient() {
        return client;
    }

    /**
     * Lock held whenever client or overrideEndpoint is written. This keeps a refresh and an
     * endpoint change from interleaving in a way that would lose the endpoint.
     */
    private final Object clientUpdate = new Object();
    /**
     * Volatile so that operations on other threads see the client published by refreshClient
     * without taking clientUpdate.
     */
    private volatile RestClient client;

    /**
     * Last endpoint passed to setEndpoint, reapplied by refreshClient to each newly built client;
     * while null, refreshClient leaves the new client's endpoint as the factory created it.
     */
    private volatile String overrideEndpoint = null;

    /**
     * Each convenience constructor supplies one more default and delegates. Here the configuration
     * is null, so a default-built ClientConfiguration is used.
     */
    public TelemetryWhitelistClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    public TelemetryWhitelistClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
        // A null configurator is passed on to the RestClientFactoryBuilder as is.
        this(authenticationDetailsProvider, configuration, null);
    }

    public TelemetryWhitelistClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        // Default signing uses the STANDARD strategy.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    public TelemetryWhitelistClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        // An empty list means the only extra configurators are any the authentication provider
        // supplies.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<>());
    }

    public TelemetryWhitelistClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint lets a region from the provider, if it has one, decide where requests
        // go.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                additionalClientConfigurators,
                null);
    }

    public TelemetryWhitelistClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Supplies the SDK's default map of per-strategy signer factories, which refreshClient
        // looks up for each SigningStrategy.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                additionalClientConfigurators,
                endpoint);
    }

    public TelemetryWhitelistClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // A null executor makes the constructor create its own thread pool for the waiters.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                signingStrategyRequestSignerFactories,
                additionalClientConfigurators,
                endpoint,
                null);
    }

    public TelemetryWhitelistClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint,
            ExecutorService executorService) {
        // A fresh RestClientFactoryBuilder is used; the protected constructor lets subclasses pass
        // their own builder instead.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                signingStrategyRequestSignerFactories,
                additionalClientConfigurators,
                endpoint,
                executorService,
                RestClientFactoryBuilder.builder());
    }

    /**
     * The order of steps matters. refreshClient reads the signer factories, the configuration and
     * the circuit-breaker field, so those are assigned before it runs, and setRegion and
     * setEndpoint need the client it builds.
     */
    protected TelemetryWhitelistClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint,
            ExecutorService executorService,
            RestClientFactoryBuilder restClientFactoryBuilder) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        // Configurators supplied by the provider itself, for example to adjust the HTTP client for
        // its credential type.
        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(
                    ((ProvidesClientConfigurators) this.authenticationDetailsProvider)
                            .getClientConfigurators());
        }
        // The caller's configurators come first, then the provider's. The list is a new ArrayList
        // copy, so the caller's list is not modified, and a null list throws NullPointerException
        // here.
        List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);
        restClientFactory =
                restClientFactoryBuilder
                        .clientConfigurator(clientConfigurator)
                        .additionalClientConfigurators(allConfigurators)
                        .build();
        // Both Apache settings are derived from the configurator the factory ended up with, not
        // from the raw clientConfigurator argument.
        this.isNonBufferingApacheClient = ApacheUtils.isNonBufferingClientConfigurator(restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy = ApacheUtils.getApacheConnectionClosingStrategy(restClientFactory.getClientConfigurator());
        clientConfigurationToUse =
                (configuration != null) ? configuration : ClientConfiguration.builder().build();
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;
        this.retryConfiguration = clientConfigurationToUse.getRetryConfiguration();

        // Reads the circuit-breaker setting from the original, possibly null, configuration
        // argument rather than from the substituted default.
        final CircuitBreakerConfiguration userCircuitBreakerConfiguration = CircuitBreakerUtils
                .getUserDefinedCircuitBreakerConfiguration(configuration);
        if (userCircuitBreakerConfiguration == null) {
            this.circuitBreakerConfiguration = CircuitBreakerUtils.DEFAULT_CIRCUIT_BREAKER_CONFIGURATION;
        } else {
            this.circuitBreakerConfiguration = userCircuitBreakerConfiguration;
        }
        // Builds the first RestClient; until this line the client field is null and setEndpoint
        // would fail.
        refreshClient();
        if (executorService == null) {
            // Default waiter pool: 50 core and 50 maximum threads with an unbounded queue, so
            // extra tasks wait instead of being rejected. The threads are daemon threads named
            // TelemetryWhitelist-waiters-0, -1 and so on.
            ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                    50,
                    50,
                    60L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    ClientThreadFactory.builder()
                            .isDaemon(true)
                            .nameFormat("TelemetryWhitelist-waiters-%d")
                            .build());
            // Lets even core threads exit after 60 idle seconds, so an idle client does not keep
            // 50 threads alive.
            threadPoolExecutor.allowCoreThreadTimeOut(true);
            executorService = threadPoolExecutor;
        }
        this.waiters = new TelemetryWhitelistWaiters(executorService, this);

        // A provider that knows its region sets the endpoint first. setRegion throws
        // IllegalArgumentException, failing construction, when that region has no endpoint for
        // SERVICE.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;

            if (provider.getRegion() != null) {
                regionId = provider.getRegion().getRegionId();
                setRegion(provider.getRegion());
                // Only logs here; the explicit endpoint takes effect because setEndpoint below
                // runs after setRegion and overwrites its result.
                if (endpoint != null) {
                    LOG.info(
                            "Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(),
                            endpoint);
                }
            }
        }
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /**
     * Adds an executor option to the regional builder's settings; build hands every setting to the
     * public eight-argument constructor.
     */
    public static class Builder extends RegionalClientBuilder<Builder, TelemetryWhitelistClient> {
        private ExecutorService executorService;

        private Builder(Service service) {
            super(service);
            // The default STANDARD signer factory, matching what the shorter constructors use.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        /**
         * Leaving this null lets the constructor create its own waiter pool.
         */
        public Builder executorService(ExecutorService executorService) {
            this.executorService = executorService;
            return this;
        }

        @Override
        public TelemetryWhitelistClient build(
                @Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // The explicit check is needed because @Nonnull alone does not reject a null argument
            // at runtime.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider is marked non-null but is null");
            }
            return new TelemetryWhitelistClient(
                    authenticationDetailsProvider,
                    configuration,
                    clientConfigurator,
                    requestSignerFactory,
                    signingStrategyRequestSignerFactories,
                    additionalClientConfigurators,
                    endpoint,
                    executorService);
        }
    }

    /**
     * Builds a complete new RestClient from the stored factory and settings, then swaps it in. The
     * old client is not closed here.
     */
    @Override
    public void refreshClient() {
        LOG.info("Refreshing client '{}'.", client != null ? client.getClass() : null);

        // One default signer is always built; per-strategy signers are added only for
        // BasicAuthenticationDetailsProvider instances, so for other providers the map passed on
        // stays empty.
        RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();

        if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                        s,
                        signingStrategyRequestSignerFactories
                                .get(s)
                                .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        // Construction happens outside the lock, and only reapplying the override and publishing
        // happen under it. A concurrent setEndpoint therefore either runs first and is reapplied
        // here, or runs after and targets the new client.
        final RestClient refreshedClient =
                restClientFactory.create(
                        defaultRequestSigner,
                        requestSigners,
                        clientConfigurationToUse,
                        isNonBufferingApacheClient, null,
                        circuitBreakerConfiguration);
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
            overrideEndpoint = endpoint;
            client.setEndpoint(endpoint);
        }
    }

    @Override
    public String getEndpoint() {
        String endpoint = null;
        URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    @Override
    public void setRegion(Region region) {
        this.regionId = region.getRegionId();

        Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException(
                    "Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;

        // The catch covers both an id that Region.fromRegionId rejects and a known region that has
        // no endpoint for SERVICE, since setRegion(Region) throws the same exception type. Both
        // cases fall back to the default endpoint format.
        try {
            final Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            final String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public synchronized void useRealmSpecificEndpointTemplate(
            final boolean useOfRealmSpecificEndpointTemplateEnabled) {
        setEndpoint(
                RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
                        useOfRealmSpecificEndpointTemplateEnabled, this.regionId, SERVICE));
    }

    @Override
    public void close() {
        client.close();
    }

    
    @Override
    public DeleteOverlayWhitelistResponse deleteOverlayWhitelist(DeleteOverlayWhitelistRequest request) {
        LOG.trace("Called deleteOverlayWhitelist");
        // interceptRequest may return a different request object, so the reassigned variable is
        // the one every later step uses.
        request = DeleteOverlayWhitelistConverter.interceptRequest(request);
        // The invocation is built once, against the client current at this moment, and is reused
        // by every retry attempt.
        WrappedInvocationBuilder ib = DeleteOverlayWhitelistConverter.fromRequest(client, request);
        // A retry configuration on the request takes precedence over the client-wide
        // retryConfiguration.
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(
                request.getRetryConfiguration(),
                retryConfiguration,
                false);
        // Records the retrier's settings in a request header before any attempt is made.
        RetryUtils.setClientRetriesHeader(ib, retrier);
        // Names the service, operation and request URI for the response converter, which can
        // attach them to the response it builds.
        final ServiceDetails serviceDetails = new ServiceDetails("TelemetryWhitelist", "DeleteOverlayWhitelist", ib.getRequestUri().toString(), "");
        final Function<Response, DeleteOverlayWhitelistResponse> transformer = DeleteOverlayWhitelistConverter.fromResponse(Optional.of(serviceDetails));

        // The outer retrier repeats whole attempts according to the retry policy. Each attempt
        // wraps the HTTP call in a new TokenRefreshRetrier and reads the volatile client field
        // when the call is made.
        return retrier.execute(
                request,
                r -> {
                    final TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
                    return tokenRefreshRetrier.execute(r, retriedRequest -> {
                        final Response response = client.delete(ib, retriedRequest);
                        return transformer.apply(response);
                    });
                });
    }

    
    @Override
    public GetOverlayWhitelistResponse getOverlayWhitelist(GetOverlayWhitelistRequest request) {
        LOG.trace("Called getOverlayWhitelist");
        request = GetOverlayWhitelistConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetOverlayWhitelistConverter.fromRequest(client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(
                request.getRetryConfiguration(),
                retryConfiguration,
                false);
        RetryUtils.setClientRetriesHeader(ib, retrier);
        final ServiceDetails serviceDetails = new ServiceDetails("TelemetryWhitelist", "GetOverlayWhitelist", ib.getRequestUri().toString(), "");
        final Function<Response, GetOverlayWhitelistResponse> transformer = GetOverlayWhitelistConverter.fromResponse(Optional.of(serviceDetails));

        return retrier.execute(
                request,
                r -> {
                    final TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
                    return tokenRefreshRetrier.execute(r, retriedRequest -> {
                        final Response response = client.get(ib, retriedRequest);
                        return transformer.apply(response);
                    });
                });
    }

    
    @Override
    public ListOverlayWhitelistsResponse listOverlayWhitelists(ListOverlayWhitelistsRequest request) {
        LOG.trace("Called listOverlayWhitelists");
        request = ListOverlayWhitelistsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListOverlayWhitelistsConverter.fromRequest(client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(
                request.getRetryConfiguration(),
                retryConfiguration,
                false);
        RetryUtils.setClientRetriesHeader(ib, retrier);
        final ServiceDetails serviceDetails = new ServiceDetails("TelemetryWhitelist", "ListOverlayWhitelists", ib.getRequestUri().toString(), "");
        final Function<Response, ListOverlayWhitelistsResponse> transformer = ListOverlayWhitelistsConverter.fromResponse(Optional.of(serviceDetails));

        return retrier.execute(
                request,
                r -> {
                    final TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
                    return tokenRefreshRetrier.execute(r, retriedRequest -> {
                        final Response response = client.get(ib, retriedRequest);
                        return transformer.apply(response);
                    });
                });
    }

    @Override
    public UpdateOverlayWhitelistResponse updateOverlayWhitelist(UpdateOverlayWhitelistRequest request) {
        LOG.trace("Called updateOverlayWhitelist");
        request = UpdateOverlayWhitelistConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UpdateOverlayWhitelistConverter.fromRequest(client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(
                request.getRetryConfiguration(),
                retryConfiguration,
                false);
        RetryUtils.setClientRetriesHeader(ib, retrier);
        final ServiceDetails serviceDetails = new ServiceDetails("TelemetryWhitelist", "UpdateOverlayWhitelist", ib.getRequestUri().toString(), "");
        final Function<Response, UpdateOverlayWhitelistResponse> transformer = UpdateOverlayWhitelistConverter.fromResponse(Optional.of(serviceDetails));

        return retrier.execute(
                request,
                r -> {
                    final TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
                    return tokenRefreshRetrier.execute(r, retriedRequest -> {
                        final Response response = client.put(ib, retriedRequest.getUpdateWhitelistDetails(), retriedRequest);
                        return transformer.apply(response);
                    });
                });
    }

    @Override
    public WhitelistPostResponse whitelistPost(WhitelistPostRequest request) {
        LOG.trace("Called whitelistPost");
        request = WhitelistPostConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = WhitelistPostConverter.fromRequest(client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(
                request.getRetryConfiguration(),
                retryConfiguration,
                false);
        RetryUtils.setClientRetriesHeader(ib, retrier);
        final ServiceDetails serviceDetails = new ServiceDetails("TelemetryWhitelist", "WhitelistPost", ib.getRequestUri().toString(), "");
        final Function<Response, WhitelistPostResponse> transformer = WhitelistPostConverter.fromResponse(Optional.of(serviceDetails));

        return retrier.execute(
                request,
                r -> {
                    final TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
                    return tokenRefreshRetrier.execute(r, retriedRequest -> {
                        final Response response = client.post(ib, retriedRequest.getCreateOverlayWhitelistDetails(), retriedRequest);
                        return transformer.apply(response);
                    });
                });
    }

    @Override
    public TelemetryWhitelistWaiters getWaiters() {
        return waiters;
    }
}
