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
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsAlarmIdDeleteConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsAlarmIdExpansionGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsAlarmIdGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsAlarmIdPutConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsManagedByManagerNameGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsPostConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsSearchGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsTestEvaluationPostConverter;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdDeleteRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdExpansionGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdPutRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsManagedByManagerNameGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsPostRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsSearchGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsTestEvaluationPostRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdDeleteResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdExpansionGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdPutResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsManagedByManagerNameGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsPostResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsSearchGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsTestEvaluationPostResponse;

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
 * Service client for the Alarms API.
 */
public class AlarmsClient implements Alarms {

    public static final Service SERVICE = Services.serviceBuilder()
            .serviceName("ALARMS")
            .serviceEndpointPrefix("telemetry-api")
            .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
            .endpointServiceName("Dianoga service")
            .build();

    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    private static final Logger LOG = LoggerFactory.getLogger(
            AlarmsClient.class);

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

    private volatile RestClient client;

    private volatile String overrideEndpoint = null;

    /**
     * Create a new AlarmsClient with the provided authentication details
     * provider.
     *
     * @param authenticationDetailsProvider Authentication details provider
     *                                      that is able to obtain authentication information for authenticating
     *                                      the required calls
     */
    public AlarmsClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    /**
     * Create a new AlarmsClient with the provided authentication details
     * provider and {@link ClientConfiguration}.
     *
     * @param authenticationDetailsProvider Authentication details provider
     *                                      that is able to obtain authentication information for authenticating
     *                                      the required calls
     * @param configuration                 Client configuration which can be
     *                                      used to fine tune the client behavior.
     */
    public AlarmsClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Create a new AlarmsClient with the provided authentication details
     * provider, {@link ClientConfiguration} and {@link ClientConfigurator}.
     *
     * @param authenticationDetailsProvider Authentication details provider
     *                                      that is able to obtain authentication information for authenticating
     *                                      the required calls
     * @param configuration                 Client configuration which can be
     *                                      used to fine tune the client behavior.
     * @param clientConfigurator            Client configurator which can
     *                                      be used to configure the underlying HTTP client.
     */
    public AlarmsClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Create a new AlarmsClient with the provided authentication details
     * provider, {@link ClientConfiguration},
     * {@link ClientConfigurator} and {@link RequestSignerFactory}.
     *
     * @param authenticationDetailsProvider Authentication details provider
     *                                      that is able to obtain authentication information for
     *                                      authenticating the required calls
     * @param configuration                 Client configuration which can be
     *                                      used to fine tune the client behavior.
     * @param clientConfigurator            Client configurator which can
     *                                      be used to configure the underlying HTTP client.
     * @param defaultRequestSignerFactory   the custom request signer factory.
     */
    public AlarmsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                defaultRequestSignerFactory, new ArrayList<>());
    }

    /**
     * Create a new AlarmsClient with the provided authentication details
     * provider, {@link ClientConfiguration},
     * {@link ClientConfigurator} and {@link RequestSignerFactory}.
     *
     * @param authenticationDetailsProvider Authentication details provider
     *                                      that is able to obtain authentication information for
     *                                      authenticating the required calls
     * @param configuration                 Client configuration which can be
     *                                      used to fine tune the client behavior.
     * @param clientConfigurator            Client configurator which can
     *                                      be used to configure the underlying HTTP client.
     * @param defaultRequestSignerFactory   the custom request signer factory.
     * @param additionalClientConfigurators     A list of ClientConfigurator implementations to
     *                                      augment the {@link com.oracle.bmc.http.ClientConfigurator} already provided
     */
    public AlarmsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                defaultRequestSignerFactory, additionalClientConfigurators, null);
    }

    /**
     * Create a new AlarmsClient with the provided authentication details
     * provider, {@link ClientConfiguration},
     * {@link ClientConfigurator} and {@link RequestSignerFactory}.
     *
     * @param authenticationDetailsProvider Authentication details provider
     *                                      that is able to obtain authentication information for
     *                                      authenticating the required calls
     * @param configuration                 Client configuration which can be
     *                                      used to fine tune the client behavior.
     * @param clientConfigurator            Client configurator which can
     *                                      be used to configure the underlying HTTP client.
     * @param defaultRequestSignerFactory   the custom request signer factory.
     * @param additionalClientConfigurators A list of ClientConfigurator implementations to
     *                                      augment the {@link com.oracle.bmc.http.ClientConfigurator} already provided
     * @param endpoint                      default endpoint to make calls. if non-null, will override any
     *                                      setting from region or regionId
     */
    public AlarmsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                defaultRequestSignerFactory,
                DefaultRequestSignerFactory
                        .createDefaultRequestSignerFactories(),
                additionalClientConfigurators, endpoint);
    }

    /**
     * Create a new AlarmsClient with the provided authentication details
     * provider, {@link ClientConfiguration},
     * {@link ClientConfigurator} and {@link RequestSignerFactory}.
     *
     * @param authenticationDetailsProvider Authentication details provider
     *                                      that is able to obtain authentication information for
     *                                      authenticating the required calls
     * @param configuration                 Client configuration which can be
     *                                      used to fine tune the client behavior.
     * @param clientConfigurator            Client configurator which can
     *                                      be used to configure the underlying HTTP client.
     * @param defaultRequestSignerFactory   the custom default request signer
     *                                      factory.
     * @param signingStrategyRequestSignerFactories the custom request signer
     *                                      factory per signing strategy.
     * @param additionalClientConfigurators A list of ClientConfigurator implementations to
     *                                      augment the {@link com.oracle.bmc.http.ClientConfigurator} already provided
     * @param endpoint                      default endpoint to make calls. if non-null, will override any
     *                                      setting from region or regionId
     */
    public AlarmsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                defaultRequestSignerFactory, signingStrategyRequestSignerFactories,
                additionalClientConfigurators, endpoint,
                RestClientFactoryBuilder.builder());
    }

    protected AlarmsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators, String endpoint,
            RestClientFactoryBuilder restClientFactoryBuilder) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        // Providers that implement ProvidesClientConfigurators add their own HTTP configurators;
        // any other provider contributes none.
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators());
        }

        // A copy is made so the caller's list is never modified. Caller-supplied configurators
        // come first and the provider's are appended after them, so for example two additional
        // configurators and one from the provider give a list of three in that order. A null list
        // here fails with a NullPointerException.
        final List<ClientConfigurator> allConfigurators = new ArrayList<>(
                additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);

        // The factory is built before the fields below because the non-buffering flag and the
        // connection closing strategy are both read from the configurator it ends up holding.
        this.restClientFactory = restClientFactoryBuilder.clientConfigurator(clientConfigurator).additionalClientConfigurators(allConfigurators).build();

        this.isNonBufferingApacheClient = ApacheUtils.isNonBufferingClientConfigurator(
                this.restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy = ApacheUtils.getApacheConnectionClosingStrategy(
                this.restClientFactory.getClientConfigurator());

        // A null configuration is replaced by a default one, so clientConfigurationToUse is never
        // null and the retry configuration can be read from it directly.
        this.clientConfigurationToUse = (configuration != null) ? configuration : ClientConfiguration
                .builder().build();
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;
        this.retryConfiguration = this.clientConfigurationToUse.getRetryConfiguration();

        // This is passed the original configuration, not clientConfigurationToUse, so a null
        // argument or a configuration without a breaker falls through to the default breaker
        // configuration.
        CircuitBreakerConfiguration userCircuitBreakerConfiguration =
                CircuitBreakerUtils.getUserDefinedCircuitBreakerConfiguration(configuration);
        if (userCircuitBreakerConfiguration == null) {
            this.circuitBreakerConfiguration =
                    CircuitBreakerUtils.DEFAULT_CIRCUIT_BREAKER_CONFIGURATION;
        } else {
            this.circuitBreakerConfiguration = userCircuitBreakerConfiguration;
        }

        // The REST client has to exist before setRegion or setEndpoint run below, because both of
        // them call client.setEndpoint.
        refreshClient();

        // When the provider carries a region, that region sets the endpoint first. An explicit
        // endpoint is applied afterwards and so replaces it, which is the conflict the log line
        // reports.
        if ( this.authenticationDetailsProvider instanceof RegionProvider ) {
            RegionProvider provider = (RegionProvider)this.authenticationDetailsProvider;

            if (provider.getRegion() != null) {
                this.regionId = provider.getRegion().getRegionId();
                this.setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info(
                            "Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(), endpoint);
                }
            }
        }

        // This runs last so that an explicit endpoint always wins over one derived from the
        // provider's region.
        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }

    /**
     * Create a builder for AlarmsClient instances.
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /**
     * Builder class for AlarmsClient objects.
     */
    public static class Builder
            extends RegionalClientBuilder<Builder, AlarmsClient> {

        /**
         * The builder starts with standard request signing and keeps it unless the caller supplies
         * another signer factory.
         */
        private Builder(Service service) {
            super(service);
            requestSignerFactory = new DefaultRequestSignerFactory(
                    SigningStrategy.STANDARD);
        }

        @Override
        public AlarmsClient build(
                @Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // The @Nonnull annotation is not enforced at runtime, so this check rejects null
            // before any construction work begins.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider is marked non-null but is null");
            }
            return new AlarmsClient(authenticationDetailsProvider, configuration,
                    clientConfigurator, requestSignerFactory,
                    signingStrategyRequestSignerFactories, additionalClientConfigurators,
                    endpoint);
        }

    }

    /**
     * Builds a new REST client with freshly created signers and swaps it in. Calls already running
     * keep the client instance they read, and the previous client is not closed here.
     */
    @Override
    public void refreshClient() {
        LOG.info("Refreshing client '{}'.", this.client != null ? this.client.getClass() : null);

        // recreate the request signer whenever we recreate the client to use
        // security tokens from auth provider (if available)
        RequestSigner defaultRequestSigner = this.defaultRequestSignerFactory
                .createRequestSigner(SERVICE, this.authenticationDetailsProvider);
        // Per-strategy signers are created only for BasicAuthenticationDetailsProvider. Other
        // providers get an empty map and rely only on the default signer. Every SigningStrategy
        // value must have an entry in the factory map, or get() returns null and this throws.
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s,
                        this.signingStrategyRequestSignerFactories.get(s)
                                .createRequestSigner(SERVICE,
                                        this.authenticationDetailsProvider));
            }
        }

        // The client is created outside the lock so that slow setup does not block setEndpoint.
        // Only the endpoint hand-off and the swap are guarded.
        RestClient refreshedClient = this.restClientFactory.create(defaultRequestSigner,
                requestSigners, this.clientConfigurationToUse,
                this.isNonBufferingApacheClient, null, this.circuitBreakerConfiguration);
        // The override is applied under the same lock setEndpoint uses. Without it, a setEndpoint
        // call made while the new client is being built could be lost when the client is swapped
        // in.
        synchronized (clientUpdate) {
            if (overrideEndpoint != null) {
                refreshedClient.setEndpoint(overrideEndpoint);
            }
            client = refreshedClient;
        }

        LOG.info("Refreshed client '{}'.", this.client != null ? this.client.getClass() : null);
    }

    /**
     * Set the endpoint with which to perform service calls.
     *
     * @param endpoint The endpoint to be used for the service
     */
    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        // The endpoint is recorded in overrideEndpoint so that later refreshClient calls carry it
        // onto each new client. The lock keeps the recorded value and the live client's endpoint
        // in step.
        synchronized (clientUpdate) {
            overrideEndpoint = endpoint;
            this.client.setEndpoint(endpoint);
        }
    }

    @Override
    /**
     * Retrieve the endpoint which is currently configured in client.
     *
     * @return the endpoint associated with the client
     */
    public String getEndpoint() {
        // The value comes from the live client's base target rather than overrideEndpoint, so it
        // returns null when that target has no URI.
        String endpoint = null;
        URI uri = this.client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }

        return endpoint;
    }

    /**
     * Sets the region to use.
     * <p>
     * This will substitute a region variable in the endpoint.  For example, if
     * the endpoint were http://iaas.{region}.oraclecloud.com, invoking
     * setRegion(Region.US_PHOENIX_1) would
     * cause the resulting endpoint to be http://iaas.us-phoenix-1.oraclecloud.com.
     * <p>
     * It may also choose the correct endpoint for some services.
     *
     * @param region The region of the service.
     */
    @Override
    public void setRegion(Region region) {
        // regionId is stored before the lookup, so it is still updated even when this throws for a
        // region with no known endpoint.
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
     * Sets the regionId to use.
     * <p>
     * This will attempt to resolve what the appropriate service endpoint is for the region.
     *
     * @param regionId The systemID of the region (like "us-phoenix-1")
     */
    @Override
    public void setRegion(String regionId) {
        // Region ids are lower-cased with a fixed locale, so "US-PHOENIX-1" resolves the same as
        // "us-phoenix-1" whatever the default locale is.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) { // unknown region
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
        // This uses the last region id that was set. It is null if no region was ever configured.
        setEndpoint(RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(useOfRealmSpecificEndpointTemplateEnabled, regionId, SERVICE));
    }

    /**
     * Only the current client is closed. Clients replaced earlier by refreshClient are not touched
     * here.
     */
    @Override
    public void close() {
        client.close();
    }

    @Override
    public AlarmsAlarmIdDeleteResponse alarmsAlarmIdDelete(AlarmsAlarmIdDeleteRequest request) {
        LOG.trace("Called alarmsAlarmIdDelete");
        // Every operation follows the same order. The request is intercepted first, the invocation
        // is then built against the client current at that moment, and the retry header is set
        // before sending. The same invocation builder is reused on every retry attempt.
        request = AlarmsAlarmIdDeleteConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AlarmsAlarmIdDeleteConverter.fromRequest(client, request);
        // A retry configuration set on the request takes precedence over the client-wide one.
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(),
                this.retryConfiguration,
                false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails("Alarms", "AlarmsAlarmIdDelete",
                ib.getRequestUri().toString(), "");

        Function<Response, AlarmsAlarmIdDeleteResponse> transformer = AlarmsAlarmIdDeleteConverter.fromResponse(Optional.of(serviceDetails));
        // The outer retrier handles retryable failures. The inner TokenRefreshRetrier, created
        // fresh for each attempt, retries when the token needs refreshing, using the same
        // provider.
        return retrier.execute(request, request1 -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(this.authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(request1, request2 -> {
                Response response = client.delete(ib, request2);
                return transformer.apply(response);
            });
        });
    }

    @Override
    public AlarmsAlarmIdExpansionGetResponse alarmsAlarmIdExpansionGet(AlarmsAlarmIdExpansionGetRequest request) {
        LOG.trace("Called alarmsAlarmIdExpansionGet");
        request = AlarmsAlarmIdExpansionGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AlarmsAlarmIdExpansionGetConverter.fromRequest(client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(),
                this.retryConfiguration,
                false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails("Alarms", "AlarmsAlarmIdExpansionGet",
                ib.getRequestUri().toString(), "");

        Function<Response, AlarmsAlarmIdExpansionGetResponse> transformer = AlarmsAlarmIdExpansionGetConverter.fromResponse(Optional.of(serviceDetails));
        return retrier.execute(request, request1 -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(this.authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(request1, request2 -> {
                Response response = client.get(ib, request2);
                return transformer.apply(response);
            });
        });
    }

    @Override
    public AlarmsAlarmIdGetResponse alarmsAlarmIdGet(AlarmsAlarmIdGetRequest request) {
        LOG.trace("Called alarmsAlarmIdGet");
        request = AlarmsAlarmIdGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AlarmsAlarmIdGetConverter.fromRequest(client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(),
                this.retryConfiguration,
                false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails("Alarms", "AlarmsAlarmIdGet",
                ib.getRequestUri().toString(), "");

        Function<Response, AlarmsAlarmIdGetResponse> transformer = AlarmsAlarmIdGetConverter.fromResponse(Optional.of(serviceDetails));
        return retrier.execute(request, request1 -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(this.authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(request1, request2 -> {
                Response response = client.get(ib, request2);
                return transformer.apply(response);
            });
        });
    }

    @Override
    public AlarmsAlarmIdPutResponse alarmsAlarmIdPut(AlarmsAlarmIdPutRequest request) {
        LOG.trace("Called alarmsAlarmIdPut");
        request = AlarmsAlarmIdPutConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AlarmsAlarmIdPutConverter.fromRequest(client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(),
                this.retryConfiguration,
                false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails("Alarms", "AlarmsAlarmIdPut",
                ib.getRequestUri().toString(), "");

        Function<Response, AlarmsAlarmIdPutResponse> transformer = AlarmsAlarmIdPutConverter.fromResponse(Optional.of(serviceDetails));
        return retrier.execute(request, request1 -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(this.authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(request1, request2 -> {
                // The body comes from request2, the request object handed into this attempt,
                // rather than the original request.
                Response response = client.put(ib, request2.getCreateUpdateAlarmRequest(), request2);
                return transformer.apply(response);
            });
        });
    }

    @Override
    public AlarmsGetResponse alarmsGet(AlarmsGetRequest request) {
        LOG.trace("Called alarmsGet");
        request = AlarmsGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AlarmsGetConverter.fromRequest(client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(),
                this.retryConfiguration,
                false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails("Alarms", "AlarmsGet",
                ib.getRequestUri().toString(), "");

        Function<Response, AlarmsGetResponse> transformer = AlarmsGetConverter.fromResponse(Optional.of(serviceDetails));
        return retrier.execute(request, request1 -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(this.authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(request1, request2 -> {
                Response response = client.get(ib, request2);
                return transformer.apply(response);
            });
        });
    }

    @Override
    public AlarmsManagedByManagerNameGetResponse alarmsManagedByManagerNameGet(AlarmsManagedByManagerNameGetRequest request) {
        LOG.trace("Called alarmsManagedByManagerNameGet");
        request = AlarmsManagedByManagerNameGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AlarmsManagedByManagerNameGetConverter.fromRequest(client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(),
                this.retryConfiguration,
                false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails("Alarms", "AlarmsManagedByManagerNameGet",
                ib.getRequestUri().toString(), "");

        Function<Response, AlarmsManagedByManagerNameGetResponse> transformer = AlarmsManagedByManagerNameGetConverter.fromResponse(Optional.of(serviceDetails));
        return retrier.execute(request, request1 -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(this.authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(request1, request2 -> {
                Response response = client.get(ib, request2);
                return transformer.apply(response);
            });
        });
    }

    @Override
    public AlarmsPostResponse alarmsPost(AlarmsPostRequest request) {
        LOG.trace("Called alarmsPost");
        request = AlarmsPostConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AlarmsPostConverter.fromRequest(client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(),
                this.retryConfiguration,
                false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails("Alarms", "AlarmsPost",
                ib.getRequestUri().toString(), "");

        Function<Response, AlarmsPostResponse> transformer = AlarmsPostConverter.fromResponse(Optional.of(serviceDetails));
        return retrier.execute(request, request1 -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(this.authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(request1, request2 -> {
                Response response = client.post(ib, request2.getCreateUpdateAlarmRequest(), request2);
                return transformer.apply(response);
            });
        });
    }

    @Override
    public AlarmsSearchGetResponse alarmsSearchGet(AlarmsSearchGetRequest request) {
        LOG.trace("Called alarmsSearchGet");
        request = AlarmsSearchGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AlarmsSearchGetConverter.fromRequest(client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(),
                this.retryConfiguration,
                false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails("Alarms", "AlarmsSearchGet",
                ib.getRequestUri().toString(), "");

        Function<Response, AlarmsSearchGetResponse> transformer = AlarmsSearchGetConverter.fromResponse(Optional.of(serviceDetails));
        return retrier.execute(request, request1 -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(this.authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(request1, request2 -> {
                Response response = client.get(ib, request2);
                return transformer.apply(response);
            });
        });
    }

    @Override
    public AlarmsTestEvaluationPostResponse alarmsTestEvaluationPost(AlarmsTestEvaluationPostRequest request) {
        LOG.trace("Called alarmsTestEvaluationPost");
        request = AlarmsTestEvaluationPostConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AlarmsTestEvaluationPostConverter.fromRequest(client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(),
                this.retryConfiguration,
                false);
        RetryUtils.setClientRetriesHeader(ib, retrier);

        ServiceDetails serviceDetails = new ServiceDetails("Alarms", "AlarmsTestEvaluationPost",
                ib.getRequestUri().toString(), "");

        Function<Response, AlarmsTestEvaluationPostResponse> transformer = AlarmsTestEvaluationPostConverter.fromResponse(Optional.of(serviceDetails));
        return retrier.execute(request, request1 -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(this.authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(request1, request2 -> {
                // The body sent here is the evaluation request, not the create or update alarm
                // payload that the other POST and PUT calls send.
                Response response = client.post(ib, request2.getAlarmEvaluationRequest(), request2);
                return transformer.apply(response);
            });
        });
    }
}
