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
import com.oracle.pic.telemetry.dianoga.internal.http.GetMetricsConverter;
import com.oracle.pic.telemetry.dianoga.requests.GetMetricsRequest;
import com.oracle.pic.telemetry.dianoga.responses.GetMetricsResponse;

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
import javax.ws.rs.core.Response;

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetMetricsClient implements GetMetrics {

    public static final Service SERVICE = Services.serviceBuilder().serviceName("GETMETRICS")
        .serviceEndpointPrefix("telemetry-api")
        .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
        .endpointServiceName("Dianoga service")
        .build();
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;
    private static final Logger LOG = LoggerFactory.getLogger(GetMetricsClient.class);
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
     * Volatile so request threads see a client swapped in by refreshClient without taking the
     * lock; writes go through clientUpdate.
     */
    private volatile RestClient client;
    private volatile String overrideEndpoint = null;

    /**
     * Creates a new client.
     *
     * @param authenticationDetailsProvider used to sign requests
     */
    public GetMetricsClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    /**
     * Creates a new client.
     *
     * @param authenticationDetailsProvider used to sign requests
     * @param configuration configuration for the client
     */
    public GetMetricsClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Creates a new client.
     *
     * @param authenticationDetailsProvider used to sign requests
     * @param configuration configuration for the client
     * @param clientConfigurator provides a hook to modify the Apache client before it is built
     */
    public GetMetricsClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
        this(authenticationDetailsProvider, configuration, clientConfigurator,
            new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Creates a new client.
     *
     * @param authenticationDetailsProvider used to sign requests
     * @param configuration configuration for the client
     * @param clientConfigurator provides a hook to modify the Apache client before it is built
     * @param defaultRequestSignerFactory optional override to automatically apply the default request signing
     *                                    that may be described in an API operation's signing strategy; for example
     *                                    an override that implements an alternate signing strategy
     */
    public GetMetricsClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration, ClientConfigurator clientConfigurator,
                             RequestSignerFactory defaultRequestSignerFactory) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
            new ArrayList<ClientConfigurator>());
    }

    /**
     * Creates a new client.
     *
     * @param authenticationDetailsProvider used to sign requests
     * @param configuration configuration for the client
     * @param clientConfigurator provides a hook to modify the Apache client before it is built
     * @param defaultRequestSignerFactory optional override to automatically apply the default request signing
     *                                    that may be described in an API operation's signing strategy; for example
     *                                    an override that implements an alternate signing strategy
     * @param additionalClientConfigurators used to apply additional client configurators which will be added to
     *                                      the default configurators by the auth plugins
     */
    public GetMetricsClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration, ClientConfigurator clientConfigurator,
                             RequestSignerFactory defaultRequestSignerFactory,
                             List<ClientConfigurator> additionalClientConfigurators) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
            additionalClientConfigurators, null);
    }

    /**
     * Creates a new client.
     *
     * @param authenticationDetailsProvider used to sign requests
     * @param configuration configuration for the client
     * @param clientConfigurator provides a hook to modify the Apache client before it is built
     * @param defaultRequestSignerFactory optional override to automatically apply the default request signing
     *                                    that may be described in an API operation's signing strategy; for example
     *                                    an override that implements an alternate signing strategy
     * @param additionalClientConfigurators used to apply additional client configurators which will be added to
     *                                      the default configurators by the auth plugins
     * @param endpoint override the default endpoint
     */
    public GetMetricsClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration, ClientConfigurator clientConfigurator,
                             RequestSignerFactory defaultRequestSignerFactory,
                             List<ClientConfigurator> additionalClientConfigurators,
                             String endpoint) {

        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
            DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators,
            endpoint);
    }

    /**
     * Creates a new client.
     *
     * @param authenticationDetailsProvider used to sign requests
     * @param configuration configuration for the client
     * @param clientConfigurator provides a hook to modify the Apache client before it is built
     * @param defaultRequestSignerFactory optional override to automatically apply the default request signing
     *                                    that may be described in an API operation's signing strategy; for example
     *                                    an override that implements an alternate signing strategy
     * @param additionalClientConfigurators used to apply additional client configurators which will be added to
     *                                      the default configurators by the auth plugins
     * @param endpoint override the default endpoint
     * @param signingStrategyRequestSignerFactories optional override to automatically apply the default request
     *                                              signing that may be described in an API operation's signing
     *                                              strategy; for example an override that implements alternate
     *                                              signing strategies
     */
    public GetMetricsClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration, ClientConfigurator clientConfigurator,
                             RequestSignerFactory defaultRequestSignerFactory,
                             Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                             List<ClientConfigurator> additionalClientConfigurators,
                             String endpoint) {

        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
            signingStrategyRequestSignerFactories, additionalClientConfigurators,
            endpoint, RestClientFactoryBuilder.builder());
    }

    protected GetMetricsClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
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
                ((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators());
        }

        // Caller-supplied configurators come first and the provider's configurators are appended
        // after them, so the provider's run later in the list.
        List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);

        this.restClientFactory = restClientFactoryBuilder
            .clientConfigurator(clientConfigurator)
            .additionalClientConfigurators(allConfigurators)
            .build();
        this.isNonBufferingApacheClient = ApacheUtils
            .isNonBufferingClientConfigurator(this.restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy =
            ApacheUtils.getApacheConnectionClosingStrategy(this.restClientFactory.getClientConfigurator());
        // A null configuration becomes a default-built ClientConfiguration, so retryConfiguration
        // below is always read from a non-null object.
        this.clientConfigurationToUse = (configuration != null) ? configuration :
            ClientConfiguration.builder().build();
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;
        this.retryConfiguration = clientConfigurationToUse.getRetryConfiguration();
        // The user-defined circuit breaker is looked up on the raw configuration argument, not on
        // clientConfigurationToUse, so a null configuration goes straight to the default breaker.
        CircuitBreakerConfiguration userCircuitBreakerConfiguration = CircuitBreakerUtils
            .getUserDefinedCircuitBreakerConfiguration(configuration);

        if (userCircuitBreakerConfiguration == null) {
            this.circuitBreakerConfiguration = CircuitBreakerUtils.DEFAULT_CIRCUIT_BREAKER_CONFIGURATION;
        } else {
            this.circuitBreakerConfiguration = userCircuitBreakerConfiguration;
        }

        // The RestClient must exist before the region or endpoint steps below, because setRegion
        // and setEndpoint both call setEndpoint on the current client and would fail on a null
        // client.
        refreshClient();

        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            // The region id is stored before setRegion, so useRealmSpecificEndpointTemplate has a
            // region id even when the region's own endpoint lookup throws.
            if (provider.getRegion() != null) {
                this.regionId = provider.getRegion().getRegionId();
                setRegion(provider.getRegion());

                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', "
                        + "but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                        provider.getRegion(), endpoint);
                }
            }
        }

        // An explicit endpoint is applied after the region so that it wins; with both set, the
        // region endpoint is set first and then overwritten, as the log message above states.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * @return new instance of builder class
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /**
     * A builder class for GetMetricsClient objects.
     *
     */
    public static class Builder extends RegionalClientBuilder<Builder, GetMetricsClient> {
        /**
         * A standard-strategy signer factory is the default; callers may replace it through the
         * builder before build.
         */
        private Builder(Service service) {

            super(service);
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        /**
         * Builds the client using the given authentication provider to
         * authenticate the requests. From the possible {@link
         * AbstractAuthenticationDetailsProvider} choices, the most common one to use is
         * {@link com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider}.
         *
         * @return a new {@link GetMetricsClient} instance.
         */
        @Override
        public GetMetricsClient build(@Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // A null provider is rejected here rather than failing later inside the constructor's
            // signer setup.
            Objects.requireNonNull(authenticationDetailsProvider, "authenticationDetailsProvider is marked non-null but"
                + " is null");
            return new GetMetricsClient(authenticationDetailsProvider, configuration, clientConfigurator,
                requestSignerFactory, signingStrategyRequestSignerFactories,
                additionalClientConfigurators, endpoint);
        }
    }

    @Override
    public void refreshClient() {
        LOG.info("Refreshing client '{}'.", (client != null) ? client.getClass() : null);

        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(SERVICE,
            authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();

        // Per-strategy signers are built only for a BasicAuthenticationDetailsProvider; any other
        // provider gets an empty map and every request falls back to the default signer. Every
        // SigningStrategy value must have an entry in signingStrategyRequestSignerFactories, or
        // get returns null and this loop throws a NullPointerException.
        if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s)
                    .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        RestClient refreshedClient = restClientFactory.create(
            defaultRequestSigner,
            requestSigners,
            this.clientConfigurationToUse,
            isNonBufferingApacheClient,
            null,
            this.circuitBreakerConfiguration);

        // Re-applying the override endpoint and swapping in the new client under the same lock as
        // setEndpoint means a concurrent setEndpoint can never be lost: either it runs first and
        // is copied onto the new client here, or it runs after and updates the published client.
        synchronized (clientUpdate) {
            if (overrideEndpoint != null) {
                refreshedClient.setEndpoint(overrideEndpoint);
            }
            this.client = refreshedClient;
        }

        LOG.info("Refreshed client '{}'.", (client != null) ? client.getClass() : null);

    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        // The override is recorded before touching the current client so that a later
        // refreshClient, which builds a fresh RestClient, carries this endpoint forward instead of
        // reverting to the default.
        synchronized (clientUpdate) {
            this.overrideEndpoint = endpoint;
            this.client.setEndpoint(endpoint);
        }
    }

    @Override
    public String getEndpoint() {
        String endpoint = null;
        // This reads whatever endpoint the current client holds, whether it came from a region, an
        // override or the realm template.
        URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    @Override
    public void setRegion(Region region) {
        // The region id is recorded before the endpoint lookup, so it stays updated even if this
        // method then throws IllegalArgumentException for a region with no known endpoint.
        this.regionId = region.getRegionId();
        Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (!endpoint.isPresent()) {
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
        setEndpoint(endpoint.get());
    }

    @Override
    public void setRegion(String regionId) {
        // Region ids are lower-cased with a fixed locale so that case differences in input such as
        // 'US-PHOENIX-1' do not change the result, and the default-locale casing rules cannot
        // alter the id.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            //no known endpoint - use default
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
        setEndpoint(RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
            useOfRealmSpecificEndpointTemplateEnabled,
            this.regionId,
            SERVICE));
    }

    @Override
    public void close() {
        // Only the RestClient is closed here; the authentication details provider is left open.
        client.close();
        // Instances of this class don't own the authenticationDetailsProvider when one is provided in the constructor,
        // it's up to the user of this class to close it.

    }

    @Override
    public GetMetricsResponse getMetrics(GetMetricsRequest request) {
        LOG.trace("Called getMetrics");
        // The request is passed through the converter's interceptor first, and the returned
        // request replaces the original for the steps below.
        request = GetMetricsConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = GetMetricsConverter.fromRequest(client, request);

        // The retry configuration on the request takes precedence when present; otherwise the one
        // from the client configuration is used.
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(),
            retryConfiguration, false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        // If a service error occurs we'll include details with the exception.
        ServiceDetails serviceDetails = new ServiceDetails("GetMetrics",
            "GetMetrics",
            ib.getRequestUri().toString(),
            "");
        Function<Response, GetMetricsResponse> transformer =
            GetMetricsConverter.fromResponse(Optional.of(serviceDetails));

        // Two retry layers are nested: the outer retrier repeats on its own configured conditions,
        // and each attempt is wrapped in a TokenRefreshRetrier bound to the same authentication
        // provider.
        return retrier.execute(request, retryRequest -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(retryRequest, retriedRequest -> {
                // The invocation builder is built once, before the retries, and reused on every
                // attempt; the client field is read again at each attempt, so a refresh between
                // attempts takes effect.
                Response response = client.get(ib, retriedRequest);
                return transformer.apply(response);
            });
        });
    }
}
