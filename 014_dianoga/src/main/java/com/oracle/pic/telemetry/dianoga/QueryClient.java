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
import com.oracle.pic.telemetry.dianoga.internal.http.SummarizeMetricsDataConverter;
import com.oracle.pic.telemetry.dianoga.requests.SummarizeMetricsDataRequest;
import com.oracle.pic.telemetry.dianoga.responses.SummarizeMetricsDataResponse;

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
 * Service client for Query API.
 */
public class QueryClient implements Query {
    public static final Service SERVICE = Services.serviceBuilder()
            .serviceName("QUERY")
            .serviceEndpointPrefix("telemetry-api")
            .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
            .endpointServiceName("Dianoga service")
            .build();

    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    private static final Logger LOG = LoggerFactory.getLogger(QueryClient.class);
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    private final RetryConfiguration retryConfiguration;
    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;

    RestClient getClient() {
        return client;
    }

    private final RestClientFactory restClientFactory;

    private final RequestSignerFactory defaultRequestSignerFactory;
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;
    private final boolean isNonBufferingApacheClient;

    private final ClientConfiguration clientConfigurationToUse;

    private final CircuitBreakerConfiguration circuitBreakerConfiguration;

    private String regionId;

    private final Object clientUpdate = new Object();
    private volatile RestClient client;
    private volatile String overrideEndpoint = null;

    /**
     * Builds the client with the given authentication details provider.
     *
     * @param authenticationDetailsProvider authentication details provider to set up request signing
     */
    public QueryClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    /**
     * Builds the client with the given configuration provider.
     *
     * @param authenticationDetailsProvider authentication details provider to set up request signing
     * @param configuration the client configuration to use
     */
    public QueryClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                       ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Builds the client and customizes the client configuration. Default configuration
     * will be used if no configuration is provided.
     *
     * @param authenticationDetailsProvider authentication details provider to set up request signing
     * @param configuration the client configuration to use
     * @param clientConfigurator
     *      the client configurator to use; or null if default configuration is to be used
     */
    public QueryClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                       ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
        this(authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Builds the client and customizes the client configuration. Default configuration
     * will be used if no configuration is provided.
     *
     * @param authenticationDetailsProvider authentication details provider to set up request signing
     * @param configuration the client configuration to use
     * @param clientConfigurator
     *      the client configurator to use; or null if default configuration is to be used
     * @param defaultRequestSignerFactory
     *      the default creator for the signer used to sign requests
     */
    public QueryClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                       ClientConfiguration configuration,
                       ClientConfigurator clientConfigurator,
                       RequestSignerFactory defaultRequestSignerFactory) {
        this(authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<>());
    }

    /**
     * Builds the client and customizes the client configuration. Default configuration
     * will be used if no configuration is provided.
     *
     * @param authenticationDetailsProvider authentication details provider to set up request signing
     * @param configuration the client configuration to use
     * @param clientConfigurator
     *      the client configurator to use; or null if default configuration is to be used
     * @param defaultRequestSignerFactory
     *      the default creator for the signer used to sign requests
     * @param additionalClientConfigurators
     *      any additional client configurators, to be applied after other customizations
     */
    public QueryClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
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
     * Builds the client and customizes the client configuration. Default configuration
     * will be used if no configuration is provided.
     *
     * @param authenticationDetailsProvider authentication details provider to set up request signing
     * @param configuration the client configuration to use
     * @param clientConfigurator
     *      the client configurator to use; or null if default configuration is to be used
     * @param defaultRequestSignerFactory
     *      the default creator for the signer used to sign requests
     * @param additionalClientConfigurators
     *      any additional client configurators, to be applied after other customizations
     * @param endpoint
     *      the endpoint, this will then override any regional information
     */
    public QueryClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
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
     * Builds the client and customizes the client configuration. Default configuration
     * will be used if no configuration is provided.
     *
     * @param authenticationDetailsProvider authentication details provider to set up request signing
     * @param configuration the client configuration to use
     * @param clientConfigurator
     *      the client configurator to use; or null if default configuration is to be used
     * @param defaultRequestSignerFactory
     *      the default creator for the signer used to sign requests
     * @param signingStrategyRequestSignerFactories
     *      the creators for the signers used to sign requests
     * @param additionalClientConfigurators
     *      any additional client configurators, to be applied after other customizations
     * @param endpoint
     *      the endpoint, this will then override any regional information
     */
    public QueryClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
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
     * Builds the client and customizes the client configuration. Default configuration
     * will be used if no configuration is provided.
     *
     * @param authenticationDetailsProvider authentication details provider to set up request signing
     * @param configuration the client configuration to use
     * @param clientConfigurator
     *      the client configurator to use; or null if default configuration is to be used
     * @param defaultRequestSignerFactory
     *      the default creator for the signer used to sign requests
     * @param signingStrategyRequestSignerFactories
     *      the creators for the signers used to sign requests
     * @param additionalClientConfigurators
     *      any additional client configurators, to be applied after other customizations
     * @param endpoint
     *      the endpoint, this will then override any regional information
     * @param restClientFactoryBuilder
     *      the factory builder for building the rest client factory
     */
    protected QueryClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                       ClientConfiguration configuration,
                       ClientConfigurator clientConfigurator,
                       RequestSignerFactory defaultRequestSignerFactory,
                       Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                       List<ClientConfigurator> additionalClientConfigurators,
                       String endpoint,
                       final RestClientFactoryBuilder restClientFactoryBuilder) {

        // Every other constructor delegates here, so these steps run once per client in this
        // order; the factory must exist before refreshClient, and refreshClient must run before
        // any region or endpoint call, since those dereference client.
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(
                    ((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators());
        }

        // Caller configurators go first and those supplied by the authentication provider follow,
        // so the provider's customizations are applied last; a null list throws here.
        List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);

        this.restClientFactory = restClientFactoryBuilder
            .clientConfigurator(clientConfigurator)
            .additionalClientConfigurators(allConfigurators)
            .build();

        // Both flags are read from the configurator the factory ends up with, not from the
        // argument, so they reflect the combined configuration.
        this.isNonBufferingApacheClient =
                ApacheUtils.isNonBufferingClientConfigurator(this.restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy =
                ApacheUtils.getApacheConnectionClosingStrategy(this.restClientFactory.getClientConfigurator());
        // A null configuration falls back to defaults for retries and transport, but the circuit
        // breaker lookup below still receives the raw argument, which may be null.
        this.clientConfigurationToUse = ((configuration != null) ? configuration :
                ClientConfiguration.builder().build());
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;

        this.retryConfiguration = this.clientConfigurationToUse.getRetryConfiguration();

        CircuitBreakerConfiguration userCircuitBreakerConfiguration =
                CircuitBreakerUtils.getUserDefinedCircuitBreakerConfiguration(configuration);
        // With no user-defined breaker the shared default is used, so every client has a non-null
        // breaker configuration.
        if (userCircuitBreakerConfiguration == null) {
            this.circuitBreakerConfiguration = CircuitBreakerUtils.DEFAULT_CIRCUIT_BREAKER_CONFIGURATION;
        } else {
            this.circuitBreakerConfiguration = userCircuitBreakerConfiguration;
        }

        // Builds the first RestClient; until this returns, client is null and setRegion or
        // setEndpoint would fail.
        refreshClient();

        // A region from the provider sets both regionId and the endpoint; an explicit endpoint is
        // applied afterwards and so wins, while regionId stays for realm-specific templates.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                this.regionId = provider.getRegion().getRegionId();
                setRegion(provider.getRegion());

                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint " +
                            "specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(),
                            endpoint);
                }
            }
        }
        // Also stored as overrideEndpoint, so it survives later refreshClient calls.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    public static Builder builder() {
        return new Builder(SERVICE);
    }

    public static class Builder extends RegionalClientBuilder<Builder, QueryClient> {

        private Builder(Service service) {
            super(service);
            // Standard signing is the default unless the builder is given another signer factory.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public QueryClient build(@Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Checked by hand so a missing provider fails at build time with a clear message
            // rather than deep inside construction.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider is marked non-null but is null");
            }
            return new QueryClient(authenticationDetailsProvider, this.configuration,
                    this.clientConfigurator, this.requestSignerFactory, this.signingStrategyRequestSignerFactories,
                    this.additionalClientConfigurators, this.endpoint);
        }
    }

    /**
     * Rebuilds the RestClient with fresh signers, for example after credentials change; the old
     * client is replaced but not closed here.
     */
    @Override
    public void refreshClient() {
        LOG.info("Refreshing client '{}'.", client != null ? client.getClass() : null);
        RequestSigner defaultRequestSigner =
                this.defaultRequestSignerFactory.createRequestSigner(SERVICE, this.authenticationDetailsProvider);

        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();

        // Per-strategy signers are created only for basic providers, and every SigningStrategy
        // value must have an entry in the map or get(s) returns null and this throws.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s,
                        signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE,
                                this.authenticationDetailsProvider));
            }
        }

        RestClient refreshedClient = restClientFactory.create(defaultRequestSigner, requestSigners,
                this.clientConfigurationToUse, this.isNonBufferingApacheClient, null,
                this.circuitBreakerConfiguration);

        // The endpoint copy and the publish happen under the same lock as setEndpoint, so an
        // endpoint set while the new client is built is not lost.
        synchronized (clientUpdate) {
            if (overrideEndpoint != null) {
                refreshedClient.setEndpoint(overrideEndpoint);
            }
            this.client = refreshedClient;
        }
        LOG.info("Refreshed client '{}'.", client != null ? client.getClass() : null);
    }

    /**
     * Sets the endpoint to call (ex, https://www.example.com).
     *
     * @param endpoint The endpoint of the serivce.
     */
    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        // Recording the override and applying it together under the lock keeps a concurrent
        // refreshClient from publishing a client with the old endpoint.
        synchronized (clientUpdate) {
            this.overrideEndpoint = endpoint;
            client.setEndpoint(endpoint);
        }
    }

    /**
     * @return the used endpoint
     */
    @Override
    public String getEndpoint() {
        String endpoint = null;
        // Reflects the current client's base target, so it shows any endpoint set by region, realm
        // template or override.
        URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    /**
     * Sets the region.
     * @param region the region
     */
    @Override
    public void setRegion(Region region) {
        // regionId is updated before the lookup, so it stays changed even when no endpoint is
        // known and this throws.
        this.regionId = region.getRegionId();
        Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    /**
     * Sets the region.
     * @param regionId the system id of the region (ie. us-phoenix-1)
     */
    @Override
    public void setRegion(String regionId) {
        // Lowercased with a fixed locale so region ids match regardless of the default locale; a
        // null id throws here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            // An unknown id is not an error: the endpoint is built from the service's default
            // format, for example from the template on SERVICE with this region.
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
        // Uses the last recorded regionId; when no region was ever set it is null.
        setEndpoint(RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(useOfRealmSpecificEndpointTemplateEnabled, regionId, SERVICE));
    }

    /**
     * Closes the REST clients.
     */
    @Override
    public void close() {
        // Closes only the current client; clients replaced by refreshClient are not closed here.
        client.close();
    }
    
    /**
    *
    * Summarize metrics matching the query conditions.
    * Supports aggregations and aggregations with grouping of data.
    *
    * @param request contains all the fields required for the request
    *
    * @return the response
    */
   @Override
   public SummarizeMetricsDataResponse summarizeMetricsData(
           SummarizeMetricsDataRequest request) {
       LOG.trace("Called summarizeMetricsData");
       // The intercepted request, not the original, is used for building the call, choosing
       // retries and every attempt.
       SummarizeMetricsDataRequest interceptedRequest = SummarizeMetricsDataConverter.interceptRequest(request);
       WrappedInvocationBuilder ib = SummarizeMetricsDataConverter.fromRequest(client, interceptedRequest);

       // A retry configuration on the request takes precedence over the client's.
       BmcGenericRetrier retrier = Retriers.createPreferredRetrier(
                interceptedRequest.getRetryConfiguration(),
                this.retryConfiguration,
                false);
       // Advertises the retry setup in a request header before any attempt is sent.
       RetryUtils.setClientRetriesHeader(ib, retrier);

       ServiceDetails serviceDetails = new ServiceDetails(
                "Query",
                "SummarizeMetricsData",
                ib.getRequestUri().toString(),
                ""
       );
       Function<Response, SummarizeMetricsDataResponse> transformer =
               SummarizeMetricsDataConverter.fromResponse(Optional.of(serviceDetails));
       // The outer retrier covers general retryable failures; inside each attempt the token
       // retrier can retry once credentials are refreshed, and the same invocation builder is
       // reused for every attempt.
       return retrier.execute(interceptedRequest, (retryRequest) -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(this.authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(retryRequest, (retriedRequest) -> {
                // Reads client on each attempt, so a refresh or endpoint change between attempts
                // takes effect on the next try.
                Response response = client.post(ib, retriedRequest.getSummarizeMetricsDataDetails(), retriedRequest);
                return transformer.apply(response);
            });
       });
   }

     
}
