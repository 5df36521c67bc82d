/*
 * Wraps the SDK's REST client so callers can delete, get, list, create (POST) and update (PUT)
 * monitoring whitelist entries through one signed, retrying client. The constructor chain fills in
 * defaults and ends in the protected constructor. That constructor builds a RestClientFactory from
 * the configurators, resolves the configuration and circuit breaker, creates the first RestClient
 * through refreshClient, sets up the waiter executor, and then applies the provider's region and
 * any explicit endpoint. Each operation intercepts its request, builds an invocation from the
 * current client, and runs the HTTP call inside an outer retrier and an inner token-refresh
 * retrier. The volatile client and overrideEndpoint are guarded together by the clientUpdate lock,
 * so a refreshed client keeps any endpoint set earlier.
 */
package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.Service;
import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.Services;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.ProvidesClientConfigurators;
import com.oracle.bmc.circuitbreaker.CircuitBreakerConfiguration;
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
import com.oracle.bmc.retrier.BmcGenericRetrier;
import com.oracle.bmc.retrier.Retriers;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.retrier.TokenRefreshRetrier;
import com.oracle.bmc.util.CircuitBreakerUtils;
import com.oracle.bmc.util.RealmSpecificEndpointTemplateUtils;
import com.oracle.pic.telemetry.dianoga.v2.internal.http.DeleteOciWhitelistConverter;
import com.oracle.pic.telemetry.dianoga.v2.internal.http.GetOciWhitelistConverter;
import com.oracle.pic.telemetry.dianoga.v2.internal.http.ListOciWhitelistsConverter;
import com.oracle.pic.telemetry.dianoga.v2.internal.http.OciWhitelistPostConverter;
import com.oracle.pic.telemetry.dianoga.v2.internal.http.UpdateOciWhitelistConverter;
import com.oracle.pic.telemetry.dianoga.v2.requests.DeleteOciWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.GetOciWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.ListOciWhitelistsRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.OciWhitelistPostRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.UpdateOciWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.DeleteOciWhitelistResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.GetOciWhitelistResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.ListOciWhitelistsResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.OciWhitelistPostResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.UpdateOciWhitelistResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.ws.rs.core.Response;

import lombok.AccessLevel;
import lombok.Getter;

/**
 * Service client for the OciMonitoringWhitelist service.
 */
public class OciMonitoringWhitelistClient implements OciMonitoringWhitelist {
    /**
     * Service descriptor shared by signer creation in refreshClient, the region endpoint lookup in
     * setRegion, the default endpoint formatting fallback and the realm-specific template lookup,
     * so all of them resolve against the same service name and endpoint template.
     */
    public static final Service SERVICE =
            Services.serviceBuilder()
                    .serviceName("OCIMONITORINGWHITELIST")
                    .serviceEndpointPrefix("telemetry-api")
                    .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
                    .endpointServiceName("Dianoga service")
                    .build();


    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;
    /**
     * Refreshes and endpoint changes are logged at info level, while each operation call is logged
     * only at trace level.
     */
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(OciMonitoringWhitelistClient.class);



    /**
     * Created once in the constructor with the chosen executor and this client, and returned
     * unchanged by getWaiters.
     */
    private final OciMonitoringWhitelistWaiters waiters;
    /**
     * Used by every refreshClient to build signers, and by every operation attempt to build a
     * TokenRefreshRetrier; the constructor also checks it for client configurators and a region.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;
    /**
     * Client-wide retry settings taken from the resolved configuration; an operation passes them
     * to createPreferredRetrier together with the request's own retry configuration.
     */
    private final RetryConfiguration retryConfiguration;

    /**
     * Derived at construction from the factory's effective client configurator.
     */
    private final org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy
            apacheConnectionClosingStrategy;

    /**
     * Keeps the configurators so that each refreshClient call can build a brand-new RestClient
     * with the same HTTP customizations.
     */
    private final RestClientFactory restClientFactory;
    private final RequestSignerFactory defaultRequestSignerFactory;
    /**
     * Read only when the provider is a BasicAuthenticationDetailsProvider, and refreshClient then
     * looks up every SigningStrategy value, so the map must hold a factory for each of them or
     * createRequestSigner is called on null.
     */
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;
    /**
     * Passed into every RestClient the factory creates; it is computed once from the configurator
     * and not again on refresh.
     */
    private final boolean isNonBufferingApacheClient;
    /**
     * Never null after construction, because a default configuration is built when the caller
     * passes none.
     */
    private final ClientConfiguration clientConfigurationToUse;

    private final CircuitBreakerConfiguration circuitBreakerConfiguration;

    /**
     * Last region id given to setRegion or taken from the provider;
     * useRealmSpecificEndpointTemplate reads it. It is not volatile and is not guarded by
     * clientUpdate.
     */
    private java.lang.String regionId;

    /**
     * Lock object that makes changing overrideEndpoint and swapping or updating client one atomic
     * step, so a refresh cannot lose an endpoint set at the same time.
     */
    private final Object clientUpdate = new Object();
    /**
     * Volatile so that operation threads see a client swapped in by refreshClient without taking
     * the lock; Lombok generates a package-private getter for it.
     */
    @Getter(AccessLevel.PACKAGE)
    private volatile RestClient client;

    /**
     * Holds the last endpoint passed to setEndpoint and is reapplied to every refreshed client; it
     * stays null until an endpoint is set by any route.
     */
    private volatile String overrideEndpoint = null;
    /**
     * Create a new client instance.
     *
     * @param authenticationDetailsProvider The authentication details to sign requests with
     */
    public OciMonitoringWhitelistClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // A null configuration here later becomes a default ClientConfiguration in the protected
        // constructor.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Create a new client instance.
     *
     * @param authenticationDetailsProvider The authentication details to sign requests with
     * @param configuration The client configuration
     */
    public OciMonitoringWhitelistClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
        // A null configurator lets the factory builder use its own default HTTP configuration.
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Create a new client instance.
     *
     * @param authenticationDetailsProvider The authentication details to sign requests with
     * @param configuration The client configuration
     * @param clientConfigurator The client configurator to customize the HTTP client
     *         (optional)
     */
    public OciMonitoringWhitelistClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        // Requests are signed with the STANDARD strategy unless a caller supplies another signer
        // factory.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Create a new client instance.
     *
     * @param authenticationDetailsProvider The authentication details to sign requests with
     * @param configuration The client configuration
     * @param clientConfigurator The client configurator to customize the HTTP client
     *         (optional)
     * @param defaultRequestSignerFactory the default {@link RequestSignerFactory} to use when
     *         constructing individual request signers
     */
    public OciMonitoringWhitelistClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        // Supplies an empty list; the protected constructor copies it, so the list passed in is
        // never modified.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new java.util.ArrayList<ClientConfigurator>());
    }

    /**
     * Create a new client instance.
     *
     * @param authenticationDetailsProvider The authentication details to sign requests with
     * @param configuration The client configuration
     * @param clientConfigurator The client configurator to customize the HTTP client
     *         (optional)
     * @param defaultRequestSignerFactory the default {@link RequestSignerFactory} to use when
     *         constructing individual request signers
     * @param additionalClientConfigurators any additional configurators that need to be applied
     *        before this client is ready for use
     */
    public OciMonitoringWhitelistClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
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
     * Create a new client instance.
     *
     * @param authenticationDetailsProvider The authentication details to sign requests with
     * @param configuration The client configuration
     * @param clientConfigurator The client configurator to customize the HTTP client
     *         (optional)
     * @param defaultRequestSignerFactory the default {@link RequestSignerFactory} to use when
     *         constructing individual request signers
     * @param additionalClientConfigurators any additional configurators that need to be applied
     *        before this client is ready for use
     */
    public OciMonitoringWhitelistClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Fills in the SDK's default per-strategy signer factories, which satisfies the rule that
        // refreshClient needs an entry for every SigningStrategy.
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
     * Create a new client instance.
     *
     * @param authenticationDetailsProvider The authentication details to sign requests with
     * @param configuration The client configuration
     * @param clientConfigurator The client configurator to customize the HTTP client
     *         (optional)
     * @param defaultRequestSignerFactory the default {@link RequestSignerFactory} to use when
     *         constructing individual request signers
     * @param signingStrategyRequestSignerFactories a map from {@link SigningStrategy} to {@link
     *         RequestSignerFactory}, used by operations which are exceptions to the general signing strategy
     * @param additionalClientConfigurators any additional configurators that need to be applied
     *        before this client is ready for use
     */
    public OciMonitoringWhitelistClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // A null executor makes the protected constructor create its own 50-thread waiter pool.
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

    /**
     * Create a new client instance.
     *
     * @param authenticationDetailsProvider The authentication details to sign requests with
     * @param configuration The client configuration
     * @param clientConfigurator The client configurator to customize the HTTP client
     *         (optional)
     * @param defaultRequestSignerFactory the default {@link RequestSignerFactory} to use when
     *         constructing individual request signers
     * @param signingStrategyRequestSignerFactories a map from {@link SigningStrategy} to {@link
     *         RequestSignerFactory}, used by operations which are exceptions to the general signing strategy
     * @param additionalClientConfigurators any additional configurators that need to be applied
     *        before this client is ready for use
     * @param executorService The Executor Service to use for async Waiters. Defaults to a ThreadPoolExecutor with 50
     *         threads (if null is passed in)
     */
    public OciMonitoringWhitelistClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint,
            ExecutorService executorService) {
        // Each client gets a fresh factory builder, so configurators never leak between client
        // instances.
        this(
                authenticationDetailsProvider, configuration, clientConfigurator,
                defaultRequestSignerFactory, signingStrategyRequestSignerFactories,
                additionalClientConfigurators, endpoint, executorService,
                RestClientFactoryBuilder.builder());
    }

    /**
     * Order matters: every field that refreshClient reads must be assigned before it is called,
     * and the region and endpoint steps must come after it because they call client.setEndpoint.
     */
    protected OciMonitoringWhitelistClient(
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

        // Configurators contributed by the authentication provider, for example to adjust the HTTP
        // client it authenticates through, are gathered so they apply like caller-supplied ones.
        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(
                    ((ProvidesClientConfigurators) this.authenticationDetailsProvider)
                            .getClientConfigurators());
        }
        // Caller-supplied configurators come first and provider configurators follow; the list
        // passed in must not be null, because the ArrayList copy constructor would throw.
        List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);

        this.restClientFactory =
                restClientFactoryBuilder
                        .clientConfigurator(clientConfigurator)
                        .additionalClientConfigurators(allConfigurators)
                        .build();

        // Both settings below are read from the factory's effective configurator, so they reflect
        // the default configurator when the caller passed null.
        this.isNonBufferingApacheClient =
                ApacheUtils.isNonBufferingClientConfigurator(
                        this.restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy =
                ApacheUtils.getApacheConnectionClosingStrategy(
                        this.restClientFactory.getClientConfigurator());

        // Falls back to a default-built configuration so that retry settings and RestClient
        // creation always have a value.
        this.clientConfigurationToUse = configuration != null ? configuration : ClientConfiguration.builder().build();
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;
        // Taken from the resolved configuration, so without a caller configuration this is
        // whatever the default builder provides.
        this.retryConfiguration = this.clientConfigurationToUse.getRetryConfiguration();

        /*
         * Circuit breaker configuration
         */
        final CircuitBreakerConfiguration userCircuitBreakerConfiguration =
                CircuitBreakerUtils.getUserDefinedCircuitBreakerConfiguration(configuration);

        // The user-defined breaker is looked up from the caller's original configuration argument,
        // which may be null; when none is found, the SDK default breaker configuration is used.
        if (userCircuitBreakerConfiguration == null) {
            this.circuitBreakerConfiguration =
                    CircuitBreakerUtils.DEFAULT_CIRCUIT_BREAKER_CONFIGURATION;
        } else {
            this.circuitBreakerConfiguration = userCircuitBreakerConfiguration;
        }

        // Creates the first RestClient. overrideEndpoint is still null here, so no endpoint is set
        // on it until the region or endpoint steps below.
        refreshClient();

        // Default waiter pool: 50 core and 50 maximum threads, an unbounded queue, a 60-second
        // keep-alive and named daemon threads, so waiter threads never keep the JVM alive.
        if (executorService == null) {
          java.util.concurrent.ThreadPoolExecutor threadPoolExecutor = new java.util.concurrent.ThreadPoolExecutor(
              50, 50, 60L,
              java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.LinkedBlockingQueue<Runnable>(),
              com.oracle.bmc.internal.ClientThreadFactory.builder().isDaemon(true).nameFormat("OciMonitoringWhitelist-waiters-%d").build());
          // Lets even core threads end after 60 idle seconds, so a pool that is not used holds no
          // threads.
          threadPoolExecutor.allowCoreThreadTimeOut(true);
          executorService = threadPoolExecutor;
        }
        // Waiters share this client instance, so they send their polling calls through the same
        // endpoint and signers.
        this.waiters = new OciMonitoringWhitelistWaiters(executorService, this);

        if (this.authenticationDetailsProvider instanceof com.oracle.bmc.auth.RegionProvider) {
            com.oracle.bmc.auth.RegionProvider provider =
                    (com.oracle.bmc.auth.RegionProvider) this.authenticationDetailsProvider;
                if (provider.getRegion() != null) {
                  regionId = provider.getRegion().getRegionId();
                  // Throws IllegalArgumentException out of the constructor when the region has no
                  // known endpoint for SERVICE; the endpoint argument does not prevent that.
                  setRegion(provider.getRegion());
                  if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                      provider.getRegion(), endpoint);
                  }
                }
        }

        // Also stores the endpoint as overrideEndpoint, so later refreshClient calls keep it.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * Create a builder for this client.
     *
     * @return builder
     */
    public static Builder builder() {
        // The builder is tied to SERVICE so region-based settings it inherits resolve against this
        // service's endpoint template.
        return new Builder(SERVICE);
    }

    /**
     * Builder class for this client.
     */
    public static class Builder
      extends com.oracle.bmc.common.RegionalClientBuilder<Builder, OciMonitoringWhitelistClient> {
        /**
         * Stays null unless executorService is called, which makes the constructor create the
         * default 50-thread pool.
         */
        private java.util.concurrent.ExecutorService executorService;

        private Builder(Service service) {
            super(service);
            // Sets the same STANDARD signer factory default that the public constructor chain
            // uses, so both routes sign the same way unless it is overridden.
            requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        /**
         * Set the Executor Service to use for async Waiters. Defaults to a ThreadPoolExecutor with 50
         * threads (if not set)
         *
         * @param executorService ExecutorService to use with the client
         * @return this builder
         */
        public Builder executorService(java.util.concurrent.ExecutorService executorService) {
          this.executorService = executorService;
          return this;
        }

        /**
         * Build the client.
         * @param authenticationDetailsProvider The authentication details to (e.g. {@link
         *         com.oracle.bmc.auth.BasicAuthenticationDetailsProvider}).
         * @return new client instance
         */
        public OciMonitoringWhitelistClient build(
                @Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Checked explicitly because the Nonnull annotation alone does not stop a null at run
            // time.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider is marked non-null but is null");
            }
            // Forwards the fields inherited from RegionalClientBuilder; a null endpoint there
            // means the provider's region decides the endpoint.
            return new OciMonitoringWhitelistClient(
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
     * {@inheritDoc}
     */
    public void refreshClient() {
        // The client is still null during the first call from the constructor, so null is logged
        // then.
        LOG.info("Refreshing client '{}'.", client != null ? client.getClass() : null);

        // Signers are rebuilt on every refresh from the stored factories and the provider, so a
        // refresh yields a new default signer as well as a new RestClient.
        RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);

        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Per-strategy signers are made only for BasicAuthenticationDetailsProvider; for other
        // providers the map stays empty and only the default signer is passed on.
        if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s)
                        .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        /*
         * create RestClient
         */
        final RestClient refreshedClient =
                restClientFactory.create(
                        defaultRequestSigner,
                        requestSigners,
                        clientConfigurationToUse,
                        this.isNonBufferingApacheClient,
                        null,
                        circuitBreakerConfiguration);

        // Reapplying the override and publishing the new client under the same lock as setEndpoint
        // means a concurrent setEndpoint either lands before, and is seen here, or after, and then
        // updates the new client.
        synchronized (clientUpdate) {
            // if endpoint was overriden, we need to set it on the new client
            if (overrideEndpoint != null) {
                refreshedClient.setEndpoint(overrideEndpoint);
            }

            // Operations already running keep the client they read, while later reads of the
            // volatile field get this one.
            client = refreshedClient;
        }

        LOG.info("Refreshed client '{}'.", client != null ? client.getClass() : null);
    }

    /**
     * {@inheritDoc}
     */
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        // The override and the current client are updated together under the lock, so a concurrent
        // refreshClient cannot publish a client without this endpoint.
        synchronized (clientUpdate) {
            this.overrideEndpoint = endpoint;
            // Requires client to be non-null, which holds once the constructor has run
            // refreshClient.
            client.setEndpoint(endpoint);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getEndpoint() {
        String endpoint = null;
        // Reports the client's current base target, so the value reflects the last endpoint
        // applied by setEndpoint, setRegion or a refresh.
        java.net.URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    /**
     * {@inheritDoc}
     */
    public void setRegion(com.oracle.bmc.Region region) {
        // regionId is updated before the lookup, so it changes even when the exception below is
        // thrown.
        this.regionId = region.getRegionId();
        // Converts the Guava Optional returned by the Region API into a java.util.Optional.
        Optional<String> endpoint =
                com.oracle.bmc.internal.GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            // A region known to the SDK but with no endpoint for this service is rejected here
            // rather than formatted.
            throw new IllegalArgumentException(
                    "Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setRegion(String regionId) {
        // Lower-cases with a fixed English locale so that case mapping does not vary with the
        // JVM's default locale; for example "AB-CD-1" becomes "ab-cd-1".
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;

        try {
            // An unknown id makes fromRegionId throw IllegalArgumentException. The same catch also
            // receives the exception setRegion(Region) throws when a known region has no endpoint
            // for SERVICE, and both cases fall back to the default format.
            com.oracle.bmc.Region region = com.oracle.bmc.Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Builds the endpoint from SERVICE and the lower-cased id instead of from a known
            // Region entry.
            String endpoint = com.oracle.bmc.Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param useOfRealmSpecificEndpointTemplateEnabled Boolean value to enable or disable use of realm specific endpoint template.
     *
     */
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
        // Synchronized on this rather than on clientUpdate, and it uses whatever regionId was last
        // stored; setEndpoint still takes clientUpdate, so the override is kept across refreshes.
        setEndpoint(RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(useOfRealmSpecificEndpointTemplateEnabled, regionId, SERVICE));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        // Closes only the RestClient current at the time of the call.
        client.close();
    }


    @Override
    public DeleteOciWhitelistResponse deleteOciWhitelist(DeleteOciWhitelistRequest request) {
        // Every operation below follows the same shape: intercept, build the invocation, choose a
        // retrier, label the call, then run the HTTP call inside nested retriers.
        LOG.trace("Called deleteOciWhitelist");
        // The intercepted request is assigned back so that the invocation, retrier choice and
        // retries all use the returned object.
        request = DeleteOciWhitelistConverter.interceptRequest(request);
        // Built once from the client current on entry and reused for every attempt, while the
        // lambda below reads the client field anew on each attempt.
        WrappedInvocationBuilder ib = DeleteOciWhitelistConverter.fromRequest(client, request);
        // createPreferredRetrier receives the request's own retry configuration together with the
        // client-wide retryConfiguration and chooses which one governs this call.
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(), retryConfiguration, false);
        // Adds a header based on the retrier chosen above, so it is set once before any attempt is
        // made.
        RetryUtils.setClientRetriesHeader(ib, retrier);

        // Names the service, the operation and the request URI for the response converter; the URI
        // comes from the invocation built above.
        ServiceDetails serviceDetails = new ServiceDetails(
        "OciMonitoringWhitelist",
        "DeleteOciWhitelist",
        ib.getRequestUri().toString(),
        "");
        // The converter function is created once and turns each raw Response into the typed
        // response.
        Function<Response, DeleteOciWhitelistResponse> transformer = DeleteOciWhitelistConverter.fromResponse(Optional.of(serviceDetails));
        // The outer retrier repeats the whole attempt according to the chosen retry configuration;
        // each attempt runs an inner retrier tied to the provider, so token refreshes are handled
        // within a single outer attempt.
        return retrier.<DeleteOciWhitelistRequest, DeleteOciWhitelistResponse>execute(
            request,
            (retryRequest) -> {
              // A new TokenRefreshRetrier is made for each outer attempt, so its state does not
              // carry over between attempts.
              TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
              return tokenRefreshRetrier.<DeleteOciWhitelistRequest, DeleteOciWhitelistResponse>execute(
                retryRequest,
                (retriedRequest) -> {
                  // Sends DELETE through the same invocation builder on every attempt, passing the
                  // request object the retriers handed in.
                  Response response = client.delete(ib, retriedRequest);
                  return transformer.apply(response);
                }
              );
            }
        );
    }


    @Override
    public GetOciWhitelistResponse getOciWhitelist(GetOciWhitelistRequest request) {
        LOG.trace("Called getOciWhitelist");
        // Same flow as deleteOciWhitelist; only the converter class, the operation label and the
        // HTTP GET differ.
        request = GetOciWhitelistConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetOciWhitelistConverter.fromRequest(client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(), retryConfiguration, false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails(
        "OciMonitoringWhitelist",
        "GetOciWhitelist",
        ib.getRequestUri().toString(),
        "");
        Function<Response, GetOciWhitelistResponse> transformer = GetOciWhitelistConverter.fromResponse(Optional.of(serviceDetails));
        return retrier.<GetOciWhitelistRequest, GetOciWhitelistResponse>execute(
            request,
            (retryRequest) -> {
              TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
              return tokenRefreshRetrier.<GetOciWhitelistRequest, GetOciWhitelistResponse>execute(
                retryRequest,
                (retriedRequest) -> {
                  // GET with no body; the request supplies only the values the converter put into
                  // the invocation.
                  Response response = client.get(ib, retriedRequest);
                  return transformer.apply(response);
                }
              );
            }
        );
    }


    @Override
    public ListOciWhitelistsResponse listOciWhitelists(ListOciWhitelistsRequest request) {
        LOG.trace("Called listOciWhitelists");
        // Same flow as getOciWhitelist, including GET, with its own converter and operation label.
        request = ListOciWhitelistsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListOciWhitelistsConverter.fromRequest(client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(), retryConfiguration, false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails(
        "OciMonitoringWhitelist",
        "ListOciWhitelists",
        ib.getRequestUri().toString(),
        "");
        Function<Response, ListOciWhitelistsResponse> transformer = ListOciWhitelistsConverter.fromResponse(Optional.of(serviceDetails));
        return retrier.<ListOciWhitelistsRequest, ListOciWhitelistsResponse>execute(
            request,
            (retryRequest) -> {
              TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
              return tokenRefreshRetrier.<ListOciWhitelistsRequest, ListOciWhitelistsResponse>execute(
                retryRequest,
                (retriedRequest) -> {
                  // Sends the GET through the invocation that ListOciWhitelistsConverter built
                  // from the request.
                  Response response = client.get(ib, retriedRequest);
                  return transformer.apply(response);
                }
              );
            }
        );
    }


    @Override
    public OciWhitelistPostResponse ociWhitelistPost(OciWhitelistPostRequest request) {
        LOG.trace("Called ociWhitelistPost");
        // Same flow as the other operations, but the call below sends a request body.
        request = OciWhitelistPostConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = OciWhitelistPostConverter.fromRequest(client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(), retryConfiguration, false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails(
        "OciMonitoringWhitelist",
        "OciWhitelistPost",
        ib.getRequestUri().toString(),
        "");
        Function<Response, OciWhitelistPostResponse> transformer = OciWhitelistPostConverter.fromResponse(Optional.of(serviceDetails));
        return retrier.<OciWhitelistPostRequest, OciWhitelistPostResponse>execute(
            request,
            (retryRequest) -> {
              TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
              return tokenRefreshRetrier.<OciWhitelistPostRequest, OciWhitelistPostResponse>execute(
                retryRequest,
                (retriedRequest) -> {
                  // POST whose body is the create details read from the retried request object.
                  Response response = client.post(ib, retriedRequest.getCreateOciWhitelistDetails(), retriedRequest);
                  return transformer.apply(response);
                }
              );
            }
        );
    }


    @Override
    public UpdateOciWhitelistResponse updateOciWhitelist(UpdateOciWhitelistRequest request) {
        LOG.trace("Called updateOciWhitelist");
        // Same flow as ociWhitelistPost, with the update converter and a PUT.
        request = UpdateOciWhitelistConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UpdateOciWhitelistConverter.fromRequest(client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(), retryConfiguration, false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails(
        "OciMonitoringWhitelist",
        "UpdateOciWhitelist",
        ib.getRequestUri().toString(),
        "");
        Function<Response, UpdateOciWhitelistResponse> transformer = UpdateOciWhitelistConverter.fromResponse(Optional.of(serviceDetails));
        return retrier.<UpdateOciWhitelistRequest, UpdateOciWhitelistResponse>execute(
            request,
            (retryRequest) -> {
              TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
              return tokenRefreshRetrier.<UpdateOciWhitelistRequest, UpdateOciWhitelistResponse>execute(
                retryRequest,
                (retriedRequest) -> {
                  // PUT whose body is the update details read from the retried request object.
                  Response response = client.put(ib, retriedRequest.getUpdateOciWhitelistDetails(), retriedRequest);
                  return transformer.apply(response);
                }
              );
            }
        );
    }

    @Override
    public OciMonitoringWhitelistWaiters getWaiters() {
        // Returns the single waiters instance created in the constructor, which runs on the
        // executor chosen there.
        return waiters;
    }
}
