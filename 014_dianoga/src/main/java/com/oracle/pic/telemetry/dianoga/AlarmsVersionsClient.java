/*
 * Sends signed HTTP GET requests to a telemetry service for alarm versions: one call fetches a
 * single version of an alarm and the other lists an alarm's versions. The constructors chain down
 * to the protected one, which builds a RestClientFactory from the configurators, picks the client
 * configuration and circuit breaker, and calls refreshClient to create the RestClient; then the
 * provider's region or an explicit endpoint points it at a host. The live RestClient sits in a
 * volatile field, and refreshClient and setEndpoint swap or retarget it under one shared lock, so
 * an endpoint override carries over to each refreshed client. Each request method builds its
 * invocation once, then runs it inside an outer retrier wrapping a token-refresh retrier, and
 * converts each raw response into a typed result.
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

import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsAlarmIdVersionsAlarmVersionIdGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsAlarmIdVersionsGetConverter;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdVersionsAlarmVersionIdGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdVersionsGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdVersionsAlarmVersionIdGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdVersionsGetResponse;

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

import lombok.extern.slf4j.Slf4j;
import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;

@Slf4j
//CHECKSTYLE:OFF
public class AlarmsVersionsClient implements AlarmsVersions {
     private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;
    private final RetryConfiguration retryConfiguration;
    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;
    private final RestClientFactory restClientFactory;
    private final RequestSignerFactory defaultRequestSignerFactory;
    /**
     * Keyed by signing strategy; refreshClient looks up one factory for every SigningStrategy
     * value when the provider is a BasicAuthenticationDetailsProvider, so the map must then hold
     * an entry for each value.
     */
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;
    /**
     * Computed once in the constructor and passed to every RestClient that refreshClient creates.
     */
    private final boolean isNonBufferingApacheClient;
    /**
     * Either the configuration given to the constructor or, when that was null, a default one from
     * ClientConfiguration.builder().
     */
    private final ClientConfiguration clientConfigurationToUse;
    private final CircuitBreakerConfiguration circuitBreakerConfiguration;

    /**
     * Last region id applied by the constructor or a setRegion overload;
     * useRealmSpecificEndpointTemplate reads it to build its endpoint.
     */
    private String regionId;

    /**
     * Returns whichever RestClient is current; a later refreshClient call may replace it.
     */
    RestClient getClient() {
        return client;
    }

    /**
     * Lock shared by refreshClient and setEndpoint so swapping the client and recording the
     * endpoint override cannot interleave.
     */
    private final Object clientUpdate = new Object();
    /**
     * Volatile so the request methods, which read it without the lock, see a client swapped in by
     * refreshClient.
     */
    private volatile RestClient client;

    /**
     * Last endpoint passed to setEndpoint, or null if none; refreshClient reapplies it to each new
     * client so a refresh keeps the chosen host.
     */
    private volatile String overrideEndpoint = null;

    /**
     * Service descriptor used to create signers, to look up a region's endpoint and to format the
     * default endpoint for an unknown region id; the template has {ad} and {region} placeholders.
     */
    public static final Service SERVICE =
            Services.serviceBuilder()
                    .serviceName("ALARMSVERSIONS")
                    .serviceEndpointPrefix("telemetry-api")
                    .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
                    .endpointServiceName("Dianoga service")
                    .build();

    /**
     * Builds the client.
     * @param authenticationDetailsProvider The authentication details provider.
     */
    public AlarmsVersionsClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
       // The null configuration is replaced with a default one by the protected constructor.
       this(authenticationDetailsProvider, null);
    }

    /**
     * Builds the client.
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration The client configuration.
     */
    public AlarmsVersionsClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
       // A null configurator is handed to the RestClientFactoryBuilder as is.
       this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Builds the client.
     * The full configuration allows advanced customizations that are not generally required.
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration The client configuration.
     * @param clientConfigurator The client configurator to use.  This can be used to customize
     *                            various configurations of the underlying http client as well
     *                            as apply request/response interceptors.  The configurator
     *                            set here will be applied after all other configurations have
     *                            been applied.
     */
    public AlarmsVersionsClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
       // Signs requests with the STANDARD strategy unless a caller supplies another factory.
       this(authenticationDetailsProvider,
               configuration,
               clientConfigurator,
               new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
    * Builds the client.
    * The full configuration allows advanced customizations that are not generally required.
    * @param authenticationDetailsProvider The authentication details provider.
    * @param configuration The client configuration.
    * @param clientConfigurator The client configurator to use.  This can be used to customize
    *                            various configurations of the underlying http client as well
    *                            as apply request/response interceptors.  The configurator
    *                            set here will be applied after all other configurations have
    *                            been applied.
    * @param defaultRequestSignerFactory request signer to use when signing REST request
    */
    public AlarmsVersionsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
       // Starts with no additional configurators; any from the provider are added later.
       this(authenticationDetailsProvider,
               configuration,
               clientConfigurator,
               defaultRequestSignerFactory,
               new ArrayList<ClientConfigurator>());
    }

    /**
     * Builds the client.
     * The full configuration allows advanced customizations that are not generally required.
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration The client configuration.
     * @param clientConfigurator The client configurator to use.  This can be used to customize
     *                            various configurations of the underlying http client as well
     *                            as apply request/response interceptors.  The configurator
     *                            set here will be applied after all other configurations have
     *                            been applied.
     * @param defaultRequestSignerFactory request signer to use when signing REST request
     * @param additionalClientConfigurators A list of custom configurators to be applied
     * after the configured client configurator.  The configured client configurator is
     * either the one passed in using clientConfigurator or the default configurator.  The
     * purpose of this list is to guarantee that some configurations are applied no matter
     * what the configured configurator is doing.
     */
    public AlarmsVersionsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
       // With a null endpoint the host comes only from the provider's region, if it has one.
       this(authenticationDetailsProvider,
               configuration,
               clientConfigurator,
               defaultRequestSignerFactory,
               additionalClientConfigurators,
               null);
    }

    /**
     * Supplies the default set of per-strategy signer factories, which refreshClient reads by
     * SigningStrategy.
     */
    public AlarmsVersionsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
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
     * Passes a fresh RestClientFactoryBuilder to the protected overload, which accepts a
     * caller-supplied builder instead.
     */
    public AlarmsVersionsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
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
     * Order in this constructor matters: every field refreshClient reads must be set before it
     * runs, and the client must exist before any endpoint is applied.
     */
    protected AlarmsVersionsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint,
            RestClientFactoryBuilder restClientFactoryBuilder) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
          authenticationDetailsConfigurators.addAll(
                  ((ProvidesClientConfigurators) this.authenticationDetailsProvider)
                          .getClientConfigurators());
        }
        // The configurator order is the additional list first, then those contributed by a
        // provider implementing ProvidesClientConfigurators.
        List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);

        this.restClientFactory =
                restClientFactoryBuilder
                        .clientConfigurator(clientConfigurator)
                        .additionalClientConfigurators(allConfigurators)
                        .build();
        // Both values are read from the factory's resulting configurator rather than from the
        // clientConfigurator argument.
        this.isNonBufferingApacheClient =
                ApacheUtils.isNonBufferingClientConfigurator(
                        this.restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy =
                ApacheUtils.getApacheConnectionClosingStrategy(
                        this.restClientFactory.getClientConfigurator());
        this.clientConfigurationToUse =
                configuration != null ? configuration : ClientConfiguration.builder().build();
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;
        this.retryConfiguration = this.clientConfigurationToUse.getRetryConfiguration();
        // Receives the raw configuration argument, which may be null, not
        // clientConfigurationToUse; when no user-defined breaker is found the default breaker
        // configuration is used.
        CircuitBreakerConfiguration userCircuitBreakerConfiguration =
                CircuitBreakerUtils.getUserDefinedCircuitBreakerConfiguration(configuration);
        if (userCircuitBreakerConfiguration == null) {
            this.circuitBreakerConfiguration =
                    CircuitBreakerUtils.DEFAULT_CIRCUIT_BREAKER_CONFIGURATION;
        } else {
            this.circuitBreakerConfiguration = userCircuitBreakerConfiguration;
        }
        // Creates the first RestClient; setRegion and setEndpoint below call client.setEndpoint
        // and so need a non-null client.
        this.refreshClient();
        // A provider that knows its region sets the endpoint from that region first; an explicit
        // endpoint, if given, is applied afterwards and replaces it, as the log message says.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // Stored here as well as inside setRegion, before the endpoint lookup there can
                // throw.
                this.regionId = provider.getRegion().getRegionId();
                this.setRegion(provider.getRegion());
                if (endpoint != null) {
                    log.info(
                            "Authentication details provider configured for region '{}', but endpoint"
                                    + " specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(),
                            endpoint);
                }
            }
        }
        // Applied last, so it wins over any endpoint derived from the provider's region.
        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }

    /**
     * Create a builder for this client.
     *
     * @return builder
     */
    public static Builder builder() {
        // The builder starts from the SERVICE descriptor so region-based endpoint resolution can
        // use it.
        return new Builder(SERVICE);
    }

    /**
     * Builder pattern for the AlarmsVersionsClient.
     */
    public static class Builder
            extends RegionalClientBuilder<Builder, AlarmsVersionsClient> {
        /**
         * Defaults to STANDARD signing until a builder setter replaces the factory.
         */
        private Builder(Service service) {
            super(service);
            this.requestSignerFactory =
                    new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        /**
         * Build the client.
         *
         * @param authenticationDetailsProvider authentication details provider
         * @return AlarmsVersionsClient with the given configuration
         */
        @Override
        public AlarmsVersionsClient build(
                @Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // The @Nonnull annotation does not check anything at run time, so this throws
            // explicitly with a message naming the parameter.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider is marked non-null but is null");
            }
            // Goes through the seven-argument public constructor, so a fresh default
            // RestClientFactoryBuilder is used.
            return new AlarmsVersionsClient(
                    authenticationDetailsProvider,
                    this.configuration,
                    this.clientConfigurator,
                    this.requestSignerFactory,
                    this.signingStrategyRequestSignerFactories,
                    this.additionalClientConfigurators,
                    this.endpoint);
        }


    }

    @Override
    public void refreshClient() {
        // Logs the class of the client being replaced, or null on the first call from the
        // constructor.
        log.info("Refreshing client '{}'.", client != null ? client.getClass() : null);
        // Signer used when a request does not select a specific signing strategy.
        RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(
                        SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Per-strategy signers are made only for BasicAuthenticationDetailsProvider; for other
        // providers the map stays empty and only the default signer exists.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                        s,
                        this.signingStrategyRequestSignerFactories
                                .get(s)
                                .createRequestSigner(SERVICE, this.authenticationDetailsProvider));
            }
        }

        // Built outside the lock so that only the swap below is serialized.
        RestClient refreshedClient =
                this.restClientFactory.create(
                        defaultRequestSigner,
                        requestSigners,
                        clientConfigurationToUse,
                        isNonBufferingApacheClient,
                        null,
                        circuitBreakerConfiguration);

        // Holding the lock, a concurrent setEndpoint lands either before this block, so its
        // override is copied onto the new client, or after it, so it targets the new client
        // directly.
        synchronized (clientUpdate) {
            if (overrideEndpoint != null) {
                refreshedClient.setEndpoint(overrideEndpoint);
            }
            this.client = refreshedClient;
        }

        log.info("Refreshed client '{}'.", client != null ? client.getClass() : null);
    }

    /**
     * Records the override and retargets the current client under the same lock refreshClient
     * uses; both setRegion overloads and useRealmSpecificEndpointTemplate end here.
     */
    @Override
    public void setEndpoint(String endpoint) {
        log.info("Setting endpoint to {}", endpoint);
        synchronized (clientUpdate) {
            overrideEndpoint = endpoint;
            client.setEndpoint(endpoint);
        }
    }

    /**
     * Reads the base target URI of the current client and returns it as a string, or null when the
     * URI is null.
     */
    @Override
    public String getEndpoint() {
        String endpoint = null;
        URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    /**
     * Resolves this service's endpoint within the given region; regionId is updated before the
     * lookup, so it keeps the new value even when the lookup fails and this throws
     * IllegalArgumentException.
     */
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

    /**
     * Lowercases with the ENGLISH locale, so "US-ASHBURN-1" becomes "us-ashburn-1". The catch
     * covers both an unknown id from fromRegionId and an unknown endpoint from setRegion(Region),
     * since both throw IllegalArgumentException; either way the endpoint is formatted from SERVICE
     * and the id.
     */
    @Override
    public void setRegion(String regionId) {
        /* We try to validate for well known endpoints. If pre-defined region service endpoint is
           missing, we use default OCI format.
        */
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            log.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    /**
     * Synchronizes on this instance, not on clientUpdate, and builds the endpoint from the
     * regionId stored by an earlier region setting.
     */
    @Override
    public synchronized void useRealmSpecificEndpointTemplate(
            boolean useOfRealmSpecificEndpointTemplateEnabled) {

        setEndpoint(
                RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
                        useOfRealmSpecificEndpointTemplateEnabled, regionId, SERVICE));
    }

    /**
     * Closes only the client currently held in the field.
     */
    @Override
    public void close() {
        client.close();
    }

    /**
     * interceptRequest runs first so the invocation is built from the intercepted request. The
     * invocation builder is made once from the client current at that moment and reused on every
     * attempt. The request's own retry configuration takes preference over the client-level one,
     * and the retries header is set from the chosen retrier. ServiceDetails carries the operation
     * name and request URI into the response converter. Each outer attempt creates a new
     * TokenRefreshRetrier from the authentication provider and reads the client field again when
     * sending.
     */
    @Override
    public AlarmsAlarmIdVersionsAlarmVersionIdGetResponse alarmsAlarmIdVersionsAlarmVersionIdGet(AlarmsAlarmIdVersionsAlarmVersionIdGetRequest request) {
        log.trace("Called alarmsAlarmIdVersionsAlarmVersionIdGet");
        request = AlarmsAlarmIdVersionsAlarmVersionIdGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AlarmsAlarmIdVersionsAlarmVersionIdGetConverter.fromRequest(client, request);

        BmcGenericRetrier retrier =
                Retriers.createPreferredRetrier(request.getRetryConfiguration(), retryConfiguration, false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails("AlarmsVersions", "AlarmsAlarmIdVersionsAlarmVersionIdGet", ib.getRequestUri().toString(), "");
        Function<Response, AlarmsAlarmIdVersionsAlarmVersionIdGetResponse> transformer = AlarmsAlarmIdVersionsAlarmVersionIdGetConverter.fromResponse(Optional.of(serviceDetails));
        return retrier.execute(request, retryRequest -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(this.authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(retryRequest, retriedRequest -> {
                Response response = client.get(ib, retriedRequest);
                return transformer.apply(response);
            });
        });
    }

    /**
     * Same flow as the single-version call, using the list converter: intercept the request, build
     * the invocation once, choose the request-level or client-level retry configuration, set the
     * retries header, then run each attempt through a new TokenRefreshRetrier and convert the
     * response with the ServiceDetails carrying the operation name and request URI.
     */
    @Override
    public AlarmsAlarmIdVersionsGetResponse alarmsAlarmIdVersionsGet(AlarmsAlarmIdVersionsGetRequest request) {
        log.trace("Called alarmsAlarmIdVersionsGet");
        request = AlarmsAlarmIdVersionsGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AlarmsAlarmIdVersionsGetConverter.fromRequest(client, request);

        BmcGenericRetrier retrier =
                Retriers.createPreferredRetrier(request.getRetryConfiguration(), retryConfiguration, false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails("AlarmsVersions", "AlarmsAlarmIdVersionsGet", ib.getRequestUri().toString(), "");
        Function<Response, AlarmsAlarmIdVersionsGetResponse> transformer = AlarmsAlarmIdVersionsGetConverter.fromResponse(Optional.of(serviceDetails));
        return retrier.execute(request, retryRequest -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(this.authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(retryRequest, retriedRequest -> {
                Response response = client.get(ib, retriedRequest);
                return transformer.apply(response);
            });
        });
    }
}
