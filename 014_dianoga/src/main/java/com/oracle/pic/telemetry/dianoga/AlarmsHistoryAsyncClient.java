/*
 * Asynchronous client for the AlarmsHistory API that signs requests and returns futures for three
 * read operations. Each public constructor passes defaults down the chain to the last one, which
 * builds a RestClientFactory from the configurators, creates the signed RestClient through
 * refreshClient, and then resolves the endpoint. A region from the authentication provider is
 * applied first, and an explicit endpoint is applied after it so the explicit endpoint wins. The
 * clientUpdate lock keeps the volatile client and overrideEndpoint in step, so a later refresh
 * keeps an endpoint set earlier. Each operation follows the same path: intercept the request,
 * build the invocation against the current client, attach a response transformer, and return a
 * future, wrapped for token refresh when the provider supports it.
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
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsAlarmIdHistoryAlarmHistoryIdGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsAlarmIdHistoryGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsAlarmIdHistoryPaginationTokensGetConverter;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdHistoryGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdHistoryPaginationTokensGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdHistoryGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdHistoryPaginationTokensGetResponse;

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
import javax.ws.rs.core.Response;

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Non-blocking asynchronous client implementation for the AlarmsHistory API.
 */
public class AlarmsHistoryAsyncClient implements AlarmsHistoryAsync {

    /**
     * Service instance for AlarmsHistory.
     */
    public static final Service SERVICE =
        Services.serviceBuilder()
        .serviceName("ALARMSHISTORY")
        .serviceEndpointPrefix("telemetry-api")
        .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
        .endpointServiceName("Dianoga service")
        .build();

    private static final Logger LOG = LoggerFactory.getLogger(AlarmsHistoryAsyncClient.class);

    /**
     * Kept for the life of the client because refreshClient builds new signers from it and each
     * operation checks whether it can refresh on an authentication failure.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;
    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;
    private final RestClientFactory restClientFactory;
    private final RequestSignerFactory defaultRequestSignerFactory;
    /**
     * Read only in refreshClient, and only when the provider is a
     * BasicAuthenticationDetailsProvider.
     */
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;
    /**
     * Worked out once from the factory's final configurator and passed to every RestClient that
     * refreshClient creates.
     */
    private final boolean isNonBufferingApacheClient;

    private final ClientConfiguration clientConfigurationToUse;

    /**
     * Updated by both setRegion overloads and read by useRealmSpecificEndpointTemplate to fill in
     * the endpoint template.
     */
    private String regionId;
    /**
     * Lock that pairs each update of overrideEndpoint with the matching client, so a refresh and a
     * setEndpoint running at the same time cannot leave the new client on a stale endpoint.
     */
    private final Object clientUpdate = new Object();
    /**
     * Replaced as a whole by refreshClient. Operations read it without taking the lock, so each
     * call uses whichever client was current when it started.
     */
    private volatile RestClient client;
    /**
     * Holds the last endpoint passed to setEndpoint so that refreshClient can apply it to each
     * client it builds. While it is null, a refreshed client keeps the endpoint the factory gave
     * it.
     */
    private volatile String overrideEndpoint = null;

    /**
     * Creates a new AlarmsHistoryAsyncClient with the provided parameters.
     * <p>
     * Service endpoint is calculated per the following hierarchy:
     *  1. If an endpoint is explicitly set with {@code AlarmsHistoryAsyncClient#setEndpoint}, it will
     *     be used.
     *  2. Otherwise, an available region that has been set with
     *     {@code AlarmsHistoryAsyncClient#setRegion} will be mapped to a service
     *     endpoint.
     *  3. Finally, if a region has not been set, but is available from
     *     {@code AbstractAuthenticationDetailsProvider#getRegion()}, the region will be mapped to
     *     a service endpoint.
     * </p>
     * @param authenticationDetailsProvider auth details to configure the client with
     */
    public AlarmsHistoryAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Passes a null configuration, which the chain carries unchanged into
        // clientConfigurationToUse.
        this(authenticationDetailsProvider, null);
    }

    /**
     * See {@link #AlarmsHistoryAsyncClient(BasicAuthenticationDetailsProvider)} for more info.
     */
    public AlarmsHistoryAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * See {@link #AlarmsHistoryAsyncClient(BasicAuthenticationDetailsProvider)} for more info.
     */
    public AlarmsHistoryAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        // Supplies a default signer factory that uses the STANDARD signing strategy.
        this(authenticationDetailsProvider, configuration, clientConfigurator, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * See {@link #AlarmsHistoryAsyncClient(BasicAuthenticationDetailsProvider)} for more info.
     */
    public AlarmsHistoryAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        // An empty list means only the provider's own configurators, if it has any, are added
        // later.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, new ArrayList<>());
    }

    /**
     * See {@link #AlarmsHistoryAsyncClient(BasicAuthenticationDetailsProvider)} for more info.
     */
    public AlarmsHistoryAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, additionalClientConfigurators, null);
    }

    /**
     * See {@link #AlarmsHistoryAsyncClient(BasicAuthenticationDetailsProvider)} for more info.
     */
    public AlarmsHistoryAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Supplies the default map of per-strategy signer factories that refreshClient looks up
        // for each SigningStrategy.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators, endpoint);
    }

    /**
     * See {@link #AlarmsHistoryAsyncClient(BasicAuthenticationDetailsProvider)} for more info.
     */
    public AlarmsHistoryAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, signingStrategyRequestSignerFactories, additionalClientConfigurators, endpoint, RestClientFactoryBuilder.builder());
    }

    /**
     * See {@link #AlarmsHistoryAsyncClient(BasicAuthenticationDetailsProvider)} for more info.
     */
    public AlarmsHistoryAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint,
            RestClientFactoryBuilder restClientFactoryBuilder) {
        // Field assignment order matters here, because refreshClient reads the factory, the signer
        // factories and the configuration, so all of them must be set before it runs.
        super();

        // Save the (maybe refreshable) provider
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        // Configurators supplied by the provider are appended after the caller's additional ones,
        // so the factory receives the caller's list first and the provider's list last.
        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators());
        }
        List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);
        this.restClientFactory = restClientFactoryBuilder.clientConfigurator(clientConfigurator).additionalClientConfigurators(allConfigurators).build();
        // Both values come from the factory's resolved configurator, so they match the
        // configurator that the factory actually uses.
        this.isNonBufferingApacheClient = ApacheUtils.isNonBufferingClientConfigurator(this.restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy = ApacheUtils.getApacheConnectionClosingStrategy(this.restClientFactory.getClientConfigurator());
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;

        this.clientConfigurationToUse = configuration;

        // Runs before any endpoint is set, because setRegion and setEndpoint call
        // client.setEndpoint and need a non-null client.
        this.refreshClient();

        // Endpoint may be provided explicitly, in which case it takes precedence.
        // If not, we try to construct the endpoint from the region, which is either provided directly,
        // or via the authentication details provider.
        if (authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider)authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                this.regionId = provider.getRegion().getRegionId();
                // Throws IllegalArgumentException if the service has no known endpoint in the
                // provider's region, which makes construction fail even when an explicit endpoint
                // was also given.
                setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }

        // Applied last so that an explicit endpoint replaces whatever endpoint the region
        // produced, which the log message above also reports.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
    * Builder pattern to construct an instance of the AlarmsHistoryAsync client
    * @return builder for the async client
    */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /**
    * Builder pattern to construct an instance of the AlarmsHistoryAsync
    */
    public static class Builder extends RegionalClientBuilder<Builder, AlarmsHistoryAsyncClient> {

        private Builder(Service service) {
            super(service);
            // Sets the STANDARD signer as the builder's default, which a caller can replace before
            // calling build.
            requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

         /**
         * Builds the client based on the configuration and the {@link AbstractAuthenticationDetailsProvider authentication details provider}
         * @param authenticationDetailsProvider authentication details for signing
         * @return AlarmsHistoryAsyncClient - an instance of the client to make API calls against
         */
        @Override
        public AlarmsHistoryAsyncClient build(@Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Rejects a null provider before any work, since the constructor calls methods on it
            // and refreshClient signs with it.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider is marked non-null but is null");
            }
            // Calls the seven-argument constructor, so every built client uses a fresh
            // RestClientFactoryBuilder.
            return new AlarmsHistoryAsyncClient(authenticationDetailsProvider, configuration, clientConfigurator, requestSignerFactory, signingStrategyRequestSignerFactories, additionalClientConfigurators, endpoint);
        }
    }

    RestClient getClient() {
        return client;
    }

    @Override
    public void refreshClient() {
        LOG.info("Refreshing client '{}'.", this.client != null ? this.client.getClass() : null);


        // New signers are created from the provider on each refresh, so changed credentials or
        // keys take effect only after this method runs.
        RequestSigner defaultRequestSigner = this.defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<SigningStrategy, RequestSigner>();
        // For any other provider type the map stays empty, and the RestClient receives only the
        // default signer.
        if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, this.signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        // The new client is fully built outside the lock, so requests already running keep using
        // the old client until the swap below.
        RestClient refreshedClient = restClientFactory.create(
                defaultRequestSigner, 
                requestSigners, 
                clientConfigurationToUse,
                isNonBufferingApacheClient);

        // Applying the override and publishing the client under the same lock as setEndpoint means
        // an endpoint set during the build is never lost.
        synchronized (clientUpdate) {
            if (overrideEndpoint != null) {
                refreshedClient.setEndpoint(overrideEndpoint);
            }
            this.client = refreshedClient;
        }


        LOG.info("Refreshed client '{}'.", this.client != null ? this.client.getClass() : null);
    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        // Updating the stored override and the live client together lets a later refreshClient
        // carry the same endpoint onto its new client.
        synchronized (clientUpdate) {
            this.overrideEndpoint = endpoint;
            // This relies on the constructor having already called refreshClient, so client is
            // non-null here.
            client.setEndpoint(endpoint);
        }
    }

    @Override
    public String getEndpoint() {
        // Reads the endpoint from the current client's base target, so it reflects what the client
        // will actually call. It returns null only when that target has no URI.
        String endpoint = null;
        URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    @Override
    public void setRegion(Region region) {
        // Set before the endpoint lookup, so regionId changes even when the lookup fails and
        // throws below.
        this.regionId = region.getRegionId();

        // region.getEndpoint returns a Guava Optional, which is converted to a java.util.Optional
        // here.
        Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // The ENGLISH locale keeps the lowercasing free of locale-specific rules, so "AB-CD-1"
        // becomes "ab-cd-1" on any JVM.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;

        try {
            // The catch covers both an unknown id from fromRegionId and an exception from
            // setRegion when a known region has no endpoint for this service. Either way, the code
            // falls back to the default endpoint format.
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
        setEndpoint(RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
                useOfRealmSpecificEndpointTemplateEnabled, regionId, SERVICE));
    }

    @Override
    public void close() {
        // Closes only the client that is current at this moment.
        client.close();
    }


    @Override
    public Future<AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse> alarmsAlarmIdHistoryAlarmHistoryIdGet(
            AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest request,
            final AsyncHandler<AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest, AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse> handler) {
        LOG.trace("Called async alarmsAlarmIdHistoryAlarmHistoryIdGet");
        // The request is intercepted before the invocation is built, so any change the converter
        // makes also appears in the request URI and in the future.
        AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest interceptedRequest = AlarmsAlarmIdHistoryAlarmHistoryIdGetConverter.interceptRequest(request);
        // Built against the client current at this moment, which also fixes the endpoint for this
        // call.
        WrappedInvocationBuilder ib = AlarmsAlarmIdHistoryAlarmHistoryIdGetConverter.fromRequest(client, interceptedRequest);

        // Records the service name, the operation name and the resolved request URI with an empty
        // last field, and the transformer below attaches these details to the response it
        // produces.
        ServiceDetails serviceDetails = new ServiceDetails(
            "AlarmsHistory",
            "AlarmsAlarmIdHistoryAlarmHistoryIdGet",
            ib.getRequestUri().toString(),
            "");

        Function<Response, AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse> transformer = AlarmsAlarmIdHistoryAlarmHistoryIdGetConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest, AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse> handlerToUse = handler;
        // Only assembled here. Nothing is sent until the supplier is applied to a handler, either
        // below or by the wrapper.
        Function<AsyncHandler<AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest, AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse>, Future<AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse>> futureSupplier =
            client.getFutureSupplier(interceptedRequest, ib, transformer);

        // With a provider that can refresh on an authentication failure, the wrapper owns the
        // supplier and can apply it again after a refresh. beforeRetryAction adds no extra step
        // before that retry.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<
                AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest, AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse>(
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider, handlerToUse, futureSupplier) {
                @Override protected void beforeRetryAction() {
                    /* no-op */
                }
            };
        }
        // Any other provider gets a single attempt, and the handler receives the outcome directly.
        return futureSupplier.apply(handlerToUse);
    }

    @Override
    public Future<AlarmsAlarmIdHistoryGetResponse> alarmsAlarmIdHistoryGet(
            AlarmsAlarmIdHistoryGetRequest request,
            final AsyncHandler<AlarmsAlarmIdHistoryGetRequest, AlarmsAlarmIdHistoryGetResponse> handler) {
        LOG.trace("Called async alarmsAlarmIdHistoryGet");
        // Follows the same intercept, build, transform and supply steps as
        // alarmsAlarmIdHistoryAlarmHistoryIdGet, with this operation's converter.
        AlarmsAlarmIdHistoryGetRequest interceptedRequest = AlarmsAlarmIdHistoryGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AlarmsAlarmIdHistoryGetConverter.fromRequest(client, interceptedRequest);

        ServiceDetails serviceDetails = new ServiceDetails(
            "AlarmsHistory",
            "AlarmsAlarmIdHistoryGet",
            ib.getRequestUri().toString(),
            "");

        Function<Response, AlarmsAlarmIdHistoryGetResponse> transformer = AlarmsAlarmIdHistoryGetConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<AlarmsAlarmIdHistoryGetRequest, AlarmsAlarmIdHistoryGetResponse> handlerToUse = handler;
        Function<AsyncHandler<AlarmsAlarmIdHistoryGetRequest, AlarmsAlarmIdHistoryGetResponse>, Future<AlarmsAlarmIdHistoryGetResponse>> futureSupplier =
            client.getFutureSupplier(interceptedRequest, ib, transformer);

        // The token-refresh wrapper is chosen by the same provider check, and beforeRetryAction
        // again does nothing.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<
                AlarmsAlarmIdHistoryGetRequest, AlarmsAlarmIdHistoryGetResponse>(
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider, handlerToUse, futureSupplier) {
                @Override protected void beforeRetryAction() {
                    /* no-op */
                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

    @Override
    public Future<AlarmsAlarmIdHistoryPaginationTokensGetResponse> alarmsAlarmIdHistoryPaginationTokensGet(
            AlarmsAlarmIdHistoryPaginationTokensGetRequest request,
            final AsyncHandler<AlarmsAlarmIdHistoryPaginationTokensGetRequest, AlarmsAlarmIdHistoryPaginationTokensGetResponse> handler) {
        LOG.trace("Called async alarmsAlarmIdHistoryPaginationTokensGet");
        // Uses the pagination-tokens converter for both interception and invocation building, so
        // the two steps agree on the request.
        AlarmsAlarmIdHistoryPaginationTokensGetRequest interceptedRequest = AlarmsAlarmIdHistoryPaginationTokensGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AlarmsAlarmIdHistoryPaginationTokensGetConverter.fromRequest(client, interceptedRequest);

        // The operation name recorded here is what separates this call's response details from
        // those of the other two operations.
        ServiceDetails serviceDetails = new ServiceDetails(
            "AlarmsHistory",
            "AlarmsAlarmIdHistoryPaginationTokensGet",
            ib.getRequestUri().toString(),
            "");

        Function<Response, AlarmsAlarmIdHistoryPaginationTokensGetResponse> transformer = AlarmsAlarmIdHistoryPaginationTokensGetConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<AlarmsAlarmIdHistoryPaginationTokensGetRequest, AlarmsAlarmIdHistoryPaginationTokensGetResponse> handlerToUse = handler;
        Function<AsyncHandler<AlarmsAlarmIdHistoryPaginationTokensGetRequest, AlarmsAlarmIdHistoryPaginationTokensGetResponse>, Future<AlarmsAlarmIdHistoryPaginationTokensGetResponse>> futureSupplier =
            client.getFutureSupplier(interceptedRequest, ib, transformer);

        // A refreshable provider gets a retrying wrapper here as well. Otherwise the
        // single-attempt future below is returned.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<
                AlarmsAlarmIdHistoryPaginationTokensGetRequest, AlarmsAlarmIdHistoryPaginationTokensGetResponse>(
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider, handlerToUse, futureSupplier) {
                @Override protected void beforeRetryAction() {
                    /* no-op */
                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

}
