package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.Region;
import com.oracle.bmc.Service;
import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.ApacheUtils;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.RestClientFactory;
import com.oracle.bmc.http.internal.RestClientFactoryBuilder;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory;
import com.oracle.bmc.util.RealmSpecificEndpointTemplateUtils;
import com.oracle.bmc.util.internal.RefreshAuthTokenWrapper;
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
import java.util.concurrent.Future;
import java.util.function.Function;

import javax.ws.rs.core.Response;

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OciMonitoringWhitelist Service
 */
public class OciMonitoringWhitelistAsyncClient implements OciMonitoringWhitelistAsync {
    /**
     * Requests address the service through the telemetry-api prefix and this endpoint template.
     * Regions without an explicit mapping use the template, with the availability domain and
     * region filled in.
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public static final Service SERVICE =
            com.oracle.bmc.Services.serviceBuilder()
            .serviceName("OCIMONITORINGWHITELIST")
            .serviceEndpointPrefix("telemetry-api")
            .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
            .endpointServiceName("Dianoga service")
            .build();
    private static final Logger LOG = LoggerFactory.getLogger(OciMonitoringWhitelistAsyncClient.class);

    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;
    @SuppressWarnings({"unused", "RedundantSuppression"})
    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;
    @SuppressWarnings({"unused", "RedundantSuppression"})
    private final RestClientFactory restClientFactory;
    @SuppressWarnings({"unused", "RedundantSuppression"})
    private final RequestSignerFactory defaultRequestSignerFactory;
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;
    @SuppressWarnings({"unused", "RedundantSuppression"})
    private final boolean isNonBufferingApacheClient;

    private final com.oracle.bmc.ClientConfiguration clientConfigurationToUse;
    private String regionId;

    /**
     * This lock orders client replacement against endpoint changes. Other fields do not use it.
     */
    private final Object clientUpdate = new Object();
    @SuppressWarnings({"unused", "RedundantSuppression"})
    private volatile RestClient client;

    // The override endpoint will override the endpoint that is set
    // based on region, endpoint or any other config combinations.
    private volatile String overrideEndpoint = null;

    /**
     * Builds the client based on the provided authentication provided.
     *
     * @param authenticationDetailsProvider authentication details provider, which cannot be {@code null}.
     */
    public OciMonitoringWhitelistAsyncClient(com.oracle.bmc.auth.BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    /**
     * Builds the client based on the provided authentication provided.
     *
     * @param authenticationDetailsProvider authentication details provider, which cannot be {@code null}.
     * @param configuration client configuration
     */
    public OciMonitoringWhitelistAsyncClient(
            com.oracle.bmc.auth.BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            com.oracle.bmc.ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Builds the client based on the provided authentication provided.
     *
     * @param authenticationDetailsProvider authentication details provider, which cannot be {@code null}.
     * @param configuration client configuration
     * @param clientConfigurator optional client configurator to control clients at a fundamental level (connector, ssl, etc.)
     */
    public OciMonitoringWhitelistAsyncClient(
            com.oracle.bmc.auth.BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            com.oracle.bmc.ClientConfiguration configuration,
            com.oracle.bmc.http.ClientConfigurator clientConfigurator) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Builds the client based on the provided authentication provided.
     *
     * @param authenticationDetailsProvider authentication details provider, which cannot be {@code null}.
     * @param configuration client configuration
     * @param clientConfigurator optional client configurator to control clients at a fundamental level (connector, ssl, etc.)
     * @param defaultRequestSignerFactory default signing strategy to use
     */
    public OciMonitoringWhitelistAsyncClient(
            com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            com.oracle.bmc.ClientConfiguration configuration,
            com.oracle.bmc.http.ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, new ArrayList<>());
    }

    /**
     * Builds the client based on the provided authentication provided.
     *
     * @param authenticationDetailsProvider authentication details provider, which cannot be {@code null}.
     * @param configuration client configuration
     * @param clientConfigurator optional client configurator to control clients at a fundamental level (connector, ssl, etc.)
     * @param defaultRequestSignerFactory default signing strategy to use
     * @param additionalClientConfigurators optional list of additional client configurations
     */
    public OciMonitoringWhitelistAsyncClient(
            com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            com.oracle.bmc.ClientConfiguration configuration,
            com.oracle.bmc.http.ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<com.oracle.bmc.http.ClientConfigurator> additionalClientConfigurators) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, additionalClientConfigurators, null);
    }

    /**
     * Builds the client based on the provided authentication provided.
     *
     * @param authenticationDetailsProvider authentication details provider, which cannot be {@code null}.
     * @param configuration client configuration
     * @param clientConfigurator optional client configurator to control clients at a fundamental level (connector, ssl, etc.)
     * @param defaultRequestSignerFactory default signing strategy to use
     * @param additionalClientConfigurators optional list of additional client configurations
     * @param endpoint the endpoint
     */
    public OciMonitoringWhitelistAsyncClient(
            com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            com.oracle.bmc.ClientConfiguration configuration,
            com.oracle.bmc.http.ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<com.oracle.bmc.http.ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        this(authenticationDetailsProvider, configuration, clientConfigurator,
            defaultRequestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
            additionalClientConfigurators, endpoint);
    }

    /**
     * Builds the client based on the provided authentication provided.
     *
     * @param authenticationDetailsProvider authentication details provider, which cannot be {@code null}.
     * @param configuration client configuration
     * @param clientConfigurator optional client configurator to control clients at a fundamental level (connector, ssl, etc.)
     * @param defaultRequestSignerFactory default signing strategy to use
     * @param signingStrategyRequestSignerFactories signing strategy to request signer factory mapping
     * @param additionalClientConfigurators optional list of additional client configurations
     * @param endpoint the endpoint
     */
    public OciMonitoringWhitelistAsyncClient(
            com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            com.oracle.bmc.ClientConfiguration configuration,
            com.oracle.bmc.http.ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<com.oracle.bmc.http.ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        this(authenticationDetailsProvider, configuration, clientConfigurator,
            defaultRequestSignerFactory,
            signingStrategyRequestSignerFactories,
            additionalClientConfigurators,
            endpoint, RestClientFactoryBuilder.builder());
    }

    /**
     * Builds the client based on the provided authentication provided.
     *
     * @param authenticationDetailsProvider authentication details provider, which cannot be {@code null}.
     * @param configuration client configuration
     * @param clientConfigurator optional client configurator to control clients at a fundamental level (connector, ssl, etc.)
     * @param defaultRequestSignerFactory default signing strategy to use
     * @param signingStrategyRequestSignerFactories signing strategy to request signer factory mapping
     * @param additionalClientConfigurators optional list of additional client configurations
     * @param endpoint the endpoint
     * @param restClientFactoryBuilder optional restClientFactoryBuilder to use
     */
    public OciMonitoringWhitelistAsyncClient(
            com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            com.oracle.bmc.ClientConfiguration configuration,
            com.oracle.bmc.http.ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<com.oracle.bmc.http.ClientConfigurator> additionalClientConfigurators,
            String endpoint,
            RestClientFactoryBuilder restClientFactoryBuilder) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        // Configurators supplied by the authentication provider are appended after the caller's
        // additional configurators. Their relative order in allConfigurators is kept when the rest
        // client factory is built.
        List<com.oracle.bmc.http.ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        if (this.authenticationDetailsProvider instanceof com.oracle.bmc.auth.ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(((com.oracle.bmc.auth.ProvidesClientConfigurators) this.authenticationDetailsProvider)
                .getClientConfigurators());
        }
        // This copies the list, so the caller's list is never changed.
        // additionalClientConfigurators must not be null. The public constructors that omit it
        // pass an empty list.
        List<com.oracle.bmc.http.ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);

        this.restClientFactory = restClientFactoryBuilder
            .clientConfigurator(clientConfigurator)
            .additionalClientConfigurators(allConfigurators)
            .build();
        // Both Apache settings are read from the configurator the factory actually resolved, so
        // they match the connector in use. isNonBufferingApacheClient is also passed to the rest
        // client factory on every refresh.
        this.isNonBufferingApacheClient =
            ApacheUtils.isNonBufferingClientConfigurator(restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy =
            ApacheUtils.getApacheConnectionClosingStrategy(restClientFactory.getClientConfigurator());

        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;
        this.clientConfigurationToUse = configuration;
        // refreshClient must run before setRegion or setEndpoint below, because both write to the
        // client field, and that field is null until the first refresh.
        refreshClient();
        // When the provider supplies a region, its endpoint is applied first. An explicit endpoint
        // argument is applied afterwards and therefore wins; the log line records that the region
        // setting was overridden.
        if (this.authenticationDetailsProvider instanceof com.oracle.bmc.auth.RegionProvider) {
            com.oracle.bmc.auth.RegionProvider provider = (com.oracle.bmc.auth.RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // regionId is kept even though setRegion also assigns it.
                // useRealmSpecificEndpointTemplate reads it later to build the realm-specific
                // endpoint.
                regionId = provider.getRegion().getRegionId();
                setRegion(provider.getRegion());

                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically " +
                        "set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * The builder is tied to this service's SERVICE definition. Region-based endpoint resolution
     * in RegionalClientBuilder uses that definition's prefix and template.
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    public static class Builder extends RegionalClientBuilder<Builder, OciMonitoringWhitelistAsyncClient> {
        private Builder(Service service) {
            super(service);
            // The default signer uses the standard strategy, matching the convenience
            // constructors. A builder caller can replace it before build.
            requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public OciMonitoringWhitelistAsyncClient build(@javax.annotation.Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // This explicit check backs the Nonnull annotation. Without it a null provider would
            // only fail later, inside refreshClient.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider is marked non-null but is null");
            }
            return new OciMonitoringWhitelistAsyncClient(authenticationDetailsProvider, this.configuration,
                    this.clientConfigurator, this.requestSignerFactory, this.signingStrategyRequestSignerFactories,
                    this.additionalClientConfigurators, this.endpoint);
        }
    }

    @SuppressWarnings("unused")
    RestClient getClient() {
        return client;
    }

    @Override
    public void refreshClient() {
        // This logs the class of the client being replaced, or null on the first call from the
        // constructor.
        LOG.info("Refreshing client '{}'.", client != null ? client.getClass() : null);
        RequestSigner defaultRequestSigner = this.defaultRequestSignerFactory.
            createRequestSigner(SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();

        // Per-strategy signers are only created for basic authentication details providers
        if (this.authenticationDetailsProvider instanceof com.oracle.bmc.auth.BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, this.signingStrategyRequestSignerFactories.get(s).
                    createRequestSigner(SERVICE, this.authenticationDetailsProvider));
            }
        }
        RestClient refreshedClient = this.restClientFactory
            .create(defaultRequestSigner,
                requestSigners,
                this.clientConfigurationToUse,
                isNonBufferingApacheClient);

        // Swapping the client and reapplying the override endpoint happen under the same lock that
        // setEndpoint uses. Otherwise a setEndpoint call running during a refresh could write its
        // endpoint to the old client after the new one was built, and the endpoint would be lost.
        synchronized (clientUpdate) {
            // The freshly built client starts from the configuration's default endpoint. Any
            // endpoint set earlier through setEndpoint, setRegion or the constructor is reapplied
            // here so that a refresh never silently changes where requests go.
            if (overrideEndpoint != null) {
                refreshedClient.setEndpoint(overrideEndpoint);
            }
            this.client = refreshedClient;
        }
        LOG.info("Refreshed client '{}'.", client != null ? client.getClass() : null);
    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        synchronized (clientUpdate) {
            // The override is recorded before the live client is updated. That lets a later
            // refreshClient carry it over to the replacement client.
            this.overrideEndpoint = endpoint;
            client.setEndpoint(endpoint);
        }
    }

    @Override
    public String getEndpoint() {
        String endpoint = null;
        // This reads whatever client is current. A concurrent refreshClient may replace it between
        // calls, but the replacement has the same endpoint because the override is carried over.
        java.net.URI uri = this.client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }

        return endpoint;
    }

    @Override
    public void setRegion(com.oracle.bmc.Region region) {
        // regionId is updated before the endpoint lookup. If the region has no known endpoint for
        // this service, the exception is thrown but regionId has already changed.
        this.regionId = region.getRegionId();

        Optional<String> endpoint = com.oracle.bmc.internal.GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            this.setEndpoint(endpoint.get());
        } else {
            // This fails fast instead of leaving the previous endpoint in place for a region that
            // was requested but cannot be served.
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Region ids are lower-cased with a fixed locale so that "US-Phoenix-1" and "us-phoenix-1"
        // resolve the same way regardless of the JVM's default locale. A null regionId throws
        // here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;

        try {
            Region region = Region.fromRegionId(regionId);
            this.setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            this.setEndpoint(endpoint);
        }
    }

    /**
     * This method is synchronized on the client instance, which is a different lock from
     * clientUpdate. Its only protection is against concurrent calls of this same method.
     */
    @Override
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
        // This relies on regionId having been set by the constructor or by a setRegion call. If no
        // region was ever set, regionId is null when passed to the template utility.
        this.setEndpoint(RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
                useOfRealmSpecificEndpointTemplateEnabled, regionId, SERVICE));
    }

    @Override
    public void close() {
        // Only the current RestClient is closed. Clients replaced by earlier refreshClient calls
        // are not closed here.
        client.close();
    }

    /**
     * Use this to delete a OciWhitelist
     *
     * @param request the request to send
     * @param handler The handler to invoke upon completion, may be null.
     *
     * @return A Future that can be cancelled or used to defer control flow until complete.
     */
    public java.util.concurrent.Future<DeleteOciWhitelistResponse> deleteOciWhitelist(
        DeleteOciWhitelistRequest request,
        com.oracle.bmc.responses.AsyncHandler<DeleteOciWhitelistRequest, DeleteOciWhitelistResponse> handler) {

        LOG.trace("Called async deleteOciWhitelist");
        // interceptRequest may return a different request object. Everything after this line,
        // including the retry wrapper, uses the returned object and not the argument.
        request = DeleteOciWhitelistConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = DeleteOciWhitelistConverter.fromRequest(client, request);
        // The request URI is captured when the call is made. Error responses report the endpoint
        // in effect at that moment, even if setEndpoint is called afterwards.
        ServiceDetails serviceDetails = new ServiceDetails("OciMonitoringWhitelist", "DeleteOciWhitelist", ib.getRequestUri().toString(), "");
        Function<Response, DeleteOciWhitelistResponse> transformer = DeleteOciWhitelistConverter.fromResponse(Optional.of(serviceDetails));

        // The handler may be null. It is passed through unchanged to the future supplier or to the
        // retry wrapper.
        com.oracle.bmc.responses.AsyncHandler<DeleteOciWhitelistRequest, DeleteOciWhitelistResponse> handlerToUse = handler;
        // The future supplier is built against the current client, but no request is sent until it
        // is applied to a handler. This lets the retry wrapper apply it again after refreshing
        // credentials.
        Function<com.oracle.bmc.responses.AsyncHandler<DeleteOciWhitelistRequest, DeleteOciWhitelistResponse>, Future<DeleteOciWhitelistResponse>> futureSupplier = client.deleteFutureSupplier(
            request,
            ib,
            transformer);

        // Providers that can refresh on a not-authenticated error are wrapped so the call can be
        // retried once the provider has refreshed. Other providers run the request a single time.
        if (authenticationDetailsProvider instanceof com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<DeleteOciWhitelistRequest, DeleteOciWhitelistResponse>(
                (com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handlerToUse, futureSupplier) {

                // Nothing extra is needed before a retry, because the retry reuses the same
                // invocation builder and transformer.
                @Override
                protected void beforeRetryAction() {

                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

    /**
     * Use this to get an OciWhitelist for a given customer
     *
     * @param request the request to send
     * @param handler The handler to invoke upon completion, may be null.
     *
     * @return A Future that can be cancelled or used to defer control flow until complete.
     */
    public java.util.concurrent.Future<GetOciWhitelistResponse> getOciWhitelist(
        GetOciWhitelistRequest request,
        com.oracle.bmc.responses.AsyncHandler<GetOciWhitelistRequest, GetOciWhitelistResponse> handler) {

        LOG.trace("Called async getOciWhitelist");
        request = GetOciWhitelistConverter.interceptRequest(request);
        // Like every operation here, the invocation builder binds to the client current at call
        // time. A client swapped in later by refreshClient does not affect requests already
        // prepared.
        WrappedInvocationBuilder ib = GetOciWhitelistConverter.fromRequest(client, request);
        ServiceDetails serviceDetails = new ServiceDetails("OciMonitoringWhitelist", "GetOciWhitelist", ib.getRequestUri().toString(), "");
        Function<Response, GetOciWhitelistResponse> transformer = GetOciWhitelistConverter.fromResponse(Optional.of(serviceDetails));

        com.oracle.bmc.responses.AsyncHandler<GetOciWhitelistRequest, GetOciWhitelistResponse> handlerToUse = handler;
        Function<com.oracle.bmc.responses.AsyncHandler<GetOciWhitelistRequest, GetOciWhitelistResponse>, Future<GetOciWhitelistResponse>> futureSupplier = client.getFutureSupplier(
            request,
            ib,
            transformer);

        // Retrying through the refreshable provider reapplies the same future supplier after its
        // token is renewed.
        if (authenticationDetailsProvider instanceof com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<GetOciWhitelistRequest, GetOciWhitelistResponse>(
                (com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handlerToUse, futureSupplier) {

                @Override
                protected void beforeRetryAction() {

                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

    /**
     * Use this to get OciWhitelist for a given customer
     *
     * @param request the request to send
     * @param handler The handler to invoke upon completion, may be null.
     *
     * @return A Future that can be cancelled or used to defer control flow until complete.
     */
    public java.util.concurrent.Future<ListOciWhitelistsResponse> listOciWhitelists(
        ListOciWhitelistsRequest request,
        com.oracle.bmc.responses.AsyncHandler<ListOciWhitelistsRequest, ListOciWhitelistsResponse> handler) {

        LOG.trace("Called async listOciWhitelists");
        request = ListOciWhitelistsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListOciWhitelistsConverter.fromRequest(client, request);
        ServiceDetails serviceDetails = new ServiceDetails("OciMonitoringWhitelist", "ListOciWhitelists", ib.getRequestUri().toString(), "");
        Function<Response, ListOciWhitelistsResponse> transformer = ListOciWhitelistsConverter.fromResponse(Optional.of(serviceDetails));

        com.oracle.bmc.responses.AsyncHandler<ListOciWhitelistsRequest, ListOciWhitelistsResponse> handlerToUse = handler;
        // The list operation is sent as a GET through the same supplier as a single get. Only the
        // converter differs.
        Function<com.oracle.bmc.responses.AsyncHandler<ListOciWhitelistsRequest, ListOciWhitelistsResponse>, Future<ListOciWhitelistsResponse>> futureSupplier = client.getFutureSupplier(
            request,
            ib,
            transformer);

        if (authenticationDetailsProvider instanceof com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<ListOciWhitelistsRequest, ListOciWhitelistsResponse>(
                (com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handlerToUse, futureSupplier) {

                @Override
                protected void beforeRetryAction() {

                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

    /**
     * Use this to create OciWhitelist for a given customer
     *
     * @param request the request to send
     * @param handler The handler to invoke upon completion, may be null.
     *
     * @return A Future that can be cancelled or used to defer control flow until complete.
     */
    public java.util.concurrent.Future<OciWhitelistPostResponse> ociWhitelistPost(
        OciWhitelistPostRequest request,
        com.oracle.bmc.responses.AsyncHandler<OciWhitelistPostRequest, OciWhitelistPostResponse> handler) {

        LOG.trace("Called async ociWhitelistPost");
        request = OciWhitelistPostConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = OciWhitelistPostConverter.fromRequest(client, request);
        ServiceDetails serviceDetails = new ServiceDetails("OciMonitoringWhitelist", "OciWhitelistPost", ib.getRequestUri().toString(), "");
        Function<Response, OciWhitelistPostResponse> transformer = OciWhitelistPostConverter.fromResponse(Optional.of(serviceDetails));

        com.oracle.bmc.responses.AsyncHandler<OciWhitelistPostRequest, OciWhitelistPostResponse> handlerToUse = handler;
        // The create details object becomes the POST body. Its serialisation happens inside the
        // rest client.
        Function<com.oracle.bmc.responses.AsyncHandler<OciWhitelistPostRequest, OciWhitelistPostResponse>, Future<OciWhitelistPostResponse>> futureSupplier = client.postFutureSupplier(
            request,
            request.getCreateOciWhitelistDetails(),
            ib,
            transformer);

        if (authenticationDetailsProvider instanceof com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<OciWhitelistPostRequest, OciWhitelistPostResponse>(
                (com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handlerToUse, futureSupplier) {

                @Override
                protected void beforeRetryAction() {

                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

    /**
     * Use this to update a OciWhitelist for a given customer
     *
     * @param request the request to send
     * @param handler The handler to invoke upon completion, may be null.
     *
     * @return A Future that can be cancelled or used to defer control flow until complete.
     */
    public java.util.concurrent.Future<UpdateOciWhitelistResponse> updateOciWhitelist(
        UpdateOciWhitelistRequest request,
        com.oracle.bmc.responses.AsyncHandler<UpdateOciWhitelistRequest, UpdateOciWhitelistResponse> handler) {

        LOG.trace("Called async updateOciWhitelist");
        request = UpdateOciWhitelistConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UpdateOciWhitelistConverter.fromRequest(client, request);
        ServiceDetails serviceDetails = new ServiceDetails("OciMonitoringWhitelist", "UpdateOciWhitelist", ib.getRequestUri().toString(), "");
        Function<Response, UpdateOciWhitelistResponse> transformer = UpdateOciWhitelistConverter.fromResponse(Optional.of(serviceDetails));

        com.oracle.bmc.responses.AsyncHandler<UpdateOciWhitelistRequest, UpdateOciWhitelistResponse> handlerToUse = handler;
        // The update details object becomes the PUT body. The request path is built by the
        // converter from the request's fields.
        Function<com.oracle.bmc.responses.AsyncHandler<UpdateOciWhitelistRequest, UpdateOciWhitelistResponse>, Future<UpdateOciWhitelistResponse>> futureSupplier = client.putFutureSupplier(
            request,
            request.getUpdateOciWhitelistDetails(),
            ib,
            transformer);

        if (authenticationDetailsProvider instanceof com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<UpdateOciWhitelistRequest, UpdateOciWhitelistResponse>(
                (com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handlerToUse, futureSupplier) {

                @Override
                protected void beforeRetryAction() {

                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

}
