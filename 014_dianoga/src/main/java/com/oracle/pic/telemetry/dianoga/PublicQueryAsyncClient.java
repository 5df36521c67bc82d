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
import com.oracle.pic.telemetry.dianoga.internal.http.PublicSummarizeMetricsDataConverter;
import com.oracle.pic.telemetry.dianoga.requests.PublicSummarizeMetricsDataRequest;
import com.oracle.pic.telemetry.dianoga.responses.PublicSummarizeMetricsDataResponse;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Client for calling the PublicQuery service. */
public class PublicQueryAsyncClient implements PublicQueryAsync {

    /** Service instance for PublicQuery. */
    public static final Service SERVICE =
            Services.serviceBuilder()
                    .serviceName("PUBLICQUERY")
                    .serviceEndpointPrefix("telemetry-api")
                    .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
                    .endpointServiceName("Dianoga service")
                    .build();

    /** Logger instance for PublicQuery. */
    private static final Logger LOG = LoggerFactory.getLogger(PublicQueryAsyncClient.class);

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
     * Creates a new client.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     */
    public PublicQueryAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Null configuration is passed on, leaving the choice of defaults to the
        // RestClientFactory.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Creates a new client.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration The client configuration.
     */
    public PublicQueryAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Creates a new client.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration The client configuration.
     * @param clientConfigurator The http client configurator.
     */
    public PublicQueryAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Creates a new client.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration The client configuration.
     * @param clientConfigurator The http client configurator.
     * @param defaultRequestSignerFactory The http request signer factory.
     */
    public PublicQueryAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList());
    }

    /**
     * Creates a new client.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration The client configuration.
     * @param clientConfigurator The http client configurator.
     * @param defaultRequestSignerFactory The http request signer factory.
     * @param additionalClientConfigurators The list of additional client configurators to execute.
     */
    public PublicQueryAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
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
     * Creates a new client.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration The client configuration.
     * @param clientConfigurator The http client configurator.
     * @param defaultRequestSignerFactory The http request signer factory.
     * @param additionalClientConfigurators The list of additional client configurators to execute.
     * @param endpoint The client endpoint.
     */
    public PublicQueryAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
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
     * Creates a new client. This constructor is used by the builder.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration The client configuration.
     * @param clientConfigurator The http client configurator.
     * @param defaultRequestSignerFactory The http request signer factory.
     * @param signingStrategyRequestSignerFactories The map of strategy to http request signer
     *     factory.
     * @param additionalClientConfigurators The list of additional client configurators to execute.
     * @param endpoint The client endpoint.
     */
    public PublicQueryAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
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
     * Creates a new client.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration The client configuration.
     * @param clientConfigurator The http client configurator.
     * @param defaultRequestSignerFactory The http request signer factory.
     * @param signingStrategyRequestSignerFactories The map of strategy to http request signer
     *     factory.
     * @param additionalClientConfigurators The list of additional client configurators to execute.
     * @param endpoint The client endpoint.
     * @param restClientFactoryBuilder The rest client factory builder.
     */
    public PublicQueryAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint,
            RestClientFactoryBuilder restClientFactoryBuilder) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        final List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        // Configurators supplied by the provider are appended after the caller's additional ones,
        // so they run last in the list given to the factory.
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(
                    ((ProvidesClientConfigurators) this.authenticationDetailsProvider)
                            .getClientConfigurators());
        }

        // Copies the caller's list so the addAll below doesn't change it; a null list throws here.
        final List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);

        this.restClientFactory =
                restClientFactoryBuilder
                        .clientConfigurator(clientConfigurator)
                        .additionalClientConfigurators(allConfigurators)
                        .build();
        // Both values come from the configurator actually held by the factory, so they match the
        // client that refreshClient creates from it.
        this.isNonBufferingApacheClient =
                ApacheUtils.isNonBufferingClientConfigurator(
                        this.restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy =
                ApacheUtils.getApacheConnectionClosingStrategy(
                        this.restClientFactory.getClientConfigurator());
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;
        this.clientConfigurationToUse = configuration;
        // Must run after every field it reads is assigned (signer factories, configuration, rest
        // client factory), and before setRegion or setEndpoint below, since both write to
        // this.client.
        this.refreshClient();

        // A region from the provider sets both regionId and the endpoint; an endpoint passed in
        // explicitly is applied after it and wins, while regionId keeps the provider's value.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                this.regionId = provider.getRegion().getRegionId();
                // Throws IllegalArgumentException if the Region has no known endpoint for SERVICE,
                // and that aborts construction.
                setRegion(provider.getRegion());

                // if region is set via authentication details provider *and* endpoint is
                // specifically set -> then endpoint takes priority
                if (endpoint != null) {
                    LOG.info(
                            "Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(),
                            endpoint);
                }
            }
        }
        // With neither a provider region nor an endpoint, the client keeps the endpoint from the
        // factory and regionId stays null.
        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }

    /**
     * Gets a new builder.
     *
     * @return builder
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /** Builder class for PublicQuery clients. */
    public static class Builder extends RegionalClientBuilder<Builder, PublicQueryAsyncClient> {

        /**
         * Private so that instances come only from builder(), which always passes SERVICE.
         */
        private Builder(Service service) {
            super(service);
            // Build with Standard signing strategy by default
            this.requestSignerFactory =
                    new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        /**
         * Builds the client based on the configuration.
         *
         * @param authenticationDetailsProvider The authentication details provider
         * @return client instance
         */
        @Override
        public PublicQueryAsyncClient build(
                @Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Checked here so a null provider fails with a clear message before any client work
            // begins.
            Objects.requireNonNull(
                    authenticationDetailsProvider, "authenticationDetailsProvider is marked non-null but is null");
            return new PublicQueryAsyncClient(
                    authenticationDetailsProvider,
                    this.configuration,
                    this.clientConfigurator,
                    this.requestSignerFactory,
                    this.signingStrategyRequestSignerFactories,
                    this.additionalClientConfigurators,
                    this.endpoint);
        }
    }

    RestClient getClient() {
        return this.client;
    }

    /** {@inheritDoc} */
    @Override
    public void refreshClient() {
        // Logs the class of the RestClient about to be replaced, or null on the first call from
        // the constructor, when no client exists yet.
        PublicQueryAsyncClient.LOG.info("Refreshing client '{}'.", this.client == null ? null : this.client.getClass());
        RequestSigner defaultRequestSigner =
                this.defaultRequestSignerFactory.createRequestSigner(
                        SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Per-strategy signers are built only for BasicAuthenticationDetailsProvider instances;
        // any other provider leaves the map empty and every request uses the default signer.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                // Expects the strategy map to hold a factory for every SigningStrategy value; a
                // missing entry makes get return null and this line throws.
                requestSigners.put(
                        s,
                        this.signingStrategyRequestSignerFactories
                                .get(s)
                                .createRequestSigner(SERVICE, this.authenticationDetailsProvider));
            }
        }

        // The new client is built entirely outside the lock, so a failure in signer or client
        // creation throws before the swap and leaves the current client in place.
        final RestClient refreshedClient =
                this.restClientFactory.create(
                        defaultRequestSigner,
                        requestSigners,
                        this.clientConfigurationToUse,
                        this.isNonBufferingApacheClient);

        // only swap the client out for a new one if the refresh is successful
        synchronized (this.clientUpdate) {
            // if client created, before updating to use the most recent client -> set the endpoint of the client if overridden
            if (this.overrideEndpoint != null) {
                // The new client starts with the factory's default endpoint, so an endpoint set
                // earlier through setEndpoint, setRegion or the constructor must be reapplied
                // before it is published, or the refresh would drop it.
                refreshedClient.setEndpoint(this.overrideEndpoint);
            }
            // Publishing through the volatile field under the same lock as setEndpoint means an
            // endpoint change can't fall between reading overrideEndpoint and the swap and get
            // lost.
            this.client = refreshedClient;
        }
        PublicQueryAsyncClient.LOG.info("Refreshed client '{}'.", this.client == null ? null : this.client.getClass());
    }

    /** {@inheritDoc} */
    @Override
    public void setEndpoint(String endpoint) {
        PublicQueryAsyncClient.LOG.info("Setting endpoint to {}", endpoint);
        synchronized (this.clientUpdate) {
            // Recording the override first lets a later refreshClient apply it to the replacement
            // client.
            this.overrideEndpoint = endpoint;
            // Assumes the constructor has already created a client; this.client is never null
            // after construction.
            this.client.setEndpoint(endpoint);
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getEndpoint() {
        String endpoint = null;
        // Reads the live client without the lock; during a refresh it may return either the old
        // client's endpoint or the new one's.
        URI uri = this.client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    /** {@inheritDoc} */
    @Override
    public void setRegion(Region region) {
        // regionId is updated before the endpoint lookup, so it keeps the new value even when the
        // lookup throws below.
        this.regionId = region.getRegionId();
        Optional<String> endpoint =
                GuavaUtils.adaptFromGuava(region.getEndpoint(PublicQueryAsyncClient.SERVICE));
        if (endpoint.isPresent()) {
            this.setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException(
                    "Endpoint for "
                            + PublicQueryAsyncClient.SERVICE
                            + " is not known in region "
                            + region);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setRegion(String regionId) {
        // normalize regionId to all lowercase
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        // Lowercased ahead of the Region lookup and storage, so "US-ASHBURN-1" and "us-ashburn-1"
        // act the same.
        this.regionId = regionId;

        // For known regions, we can be type-safe with this method and use the Region enum.
        // For unknown regions, we should not fail and continue to allow the endpoint to be built.
        try {
            // Throws IllegalArgumentException for ids it doesn't recognise; that is caught below
            // to build a default-format endpoint rather than fail.
            Region region = Region.fromRegionId(regionId);
            setRegion(region);

        } catch (IllegalArgumentException e) {
            // The catch also catches an IllegalArgumentException from setRegion(Region) when a
            // known region has no endpoint for SERVICE, so that case falls back the same way.
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
        // Depends on regionId set earlier through a region setter or the provider; if neither ran,
        // regionId is null.
        final String endpoint = RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(useOfRealmSpecificEndpointTemplateEnabled, this.regionId, SERVICE);
        setEndpoint(endpoint);
    }

    /** {@inheritDoc} */
    @Override
    public void close() {
        // Closes only the client in use now; clients already replaced by refreshClient are not
        // closed here.
        this.client.close();
    }

    /**
     * {@inheritDoc}
     *
     * <p>Summarizes the metric data.
     */
    @Override
    public Future<PublicSummarizeMetricsDataResponse> publicSummarizeMetricsData(
            PublicSummarizeMetricsDataRequest request,
            AsyncHandler<PublicSummarizeMetricsDataRequest, PublicSummarizeMetricsDataResponse>
                    handler) {
        PublicQueryAsyncClient.LOG.trace("Called async publicSummarizeMetricsData");
        // The request passes through the converter's interceptor before the invocation is built,
        // so the URI and body below reflect any change it makes.
        request = PublicSummarizeMetricsDataConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                PublicSummarizeMetricsDataConverter.fromRequest(this.client, request);
        // The request URI is taken once here and goes into the response transformer, so it
        // describes the endpoint used for this call even if setEndpoint runs afterwards.
        ServiceDetails serviceDetails =
                new ServiceDetails(
                        "PublicQuery", "PublicSummarizeMetricsData", ib.getRequestUri().toString(), "");
        Function<Response, PublicSummarizeMetricsDataResponse> transformer =
                PublicSummarizeMetricsDataConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<PublicSummarizeMetricsDataRequest, PublicSummarizeMetricsDataResponse>
                handlerToUse = handler;
        // Reads this.client only once, so this call uses one client from start to finish even if
        // refreshClient replaces it while the call runs.
        Function<
                        AsyncHandler<
                                PublicSummarizeMetricsDataRequest, PublicSummarizeMetricsDataResponse>,
                        Future<PublicSummarizeMetricsDataResponse>>
                futureSupplier =
                this.client.postFutureSupplier(
                        request, request.getSummarizeMetricsDataDetails(), ib, transformer);
        // Only a provider that can refresh after an authentication failure gets the wrapper, which
        // is given the supplier so it can issue the request again; all other providers send it
        // once through the supplier directly.
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<
                    PublicSummarizeMetricsDataRequest, PublicSummarizeMetricsDataResponse>(
                    (RefreshableOnNotAuthenticatedProvider) this.authenticationDetailsProvider,
                    handlerToUse,
                    futureSupplier) {
                // Nothing needs to happen before a retry, since the wrapper and provider handle
                // the token refresh themselves.
                @Override
                protected void beforeRetryAction() {}
            };
        } else {
            return futureSupplier.apply(handlerToUse);
        }
    }
}
