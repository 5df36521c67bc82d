/*
 * Asynchronous client for a whitelist service's overlay whitelist operations: delete, get, list,
 * update and create. The constructors feed a chain that ends in one constructor, which builds a
 * REST client factory and request signers and then settles the endpoint from the provider's region
 * or an explicit endpoint. Each operation runs the same steps: intercept the request, build an
 * invocation against the current REST client, attach service details, and get a future from the
 * client. The REST client can be swapped by refreshClient, and the endpoint survives the swap
 * because it is remembered in overrideEndpoint under a shared lock.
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
import java.util.concurrent.Future;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelemetryWhitelistAsyncClient implements TelemetryWhitelistAsync {
    /**
     * Service descriptor passed to every signer and to region endpoint lookup; the endpoint
     * template carries {ad} and {region} placeholders that region and realm helpers fill in.
     */
    public static final Service SERVICE = Services.serviceBuilder().serviceName("TELEMETRYWHITELIST").serviceEndpointPrefix("telemetry-api").serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}").endpointServiceName("Dianoga service").build();

    private static final Logger LOG = LoggerFactory.getLogger(TelemetryWhitelistAsyncClient.class);
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;

    private final RestClientFactory restClientFactory;
    private final RequestSignerFactory defaultRequestSignerFactory;

    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;
    private final boolean isNonBufferingApacheClient;
    private final ClientConfiguration clientConfigurationToUse;
    /**
     * Last region id given to a setRegion call or taken from the provider, kept so
     * useRealmSpecificEndpointTemplate can rebuild the endpoint; it stays null if neither
     * happened.
     */
    private String regionId;
    /**
     * Lock shared by refreshClient and setEndpoint so that swapping the client and changing the
     * endpoint cannot interleave.
     */
    private final Object clientUpdate = new Object();
    /**
     * Volatile so operation calls on other threads see a client swapped in by refreshClient
     * without taking the lock.
     */
    private volatile RestClient client;
    /**
     * Endpoint set through setEndpoint, reapplied to each new client built by refreshClient; null
     * means the factory's default endpoint is kept.
     */
    private volatile String overrideEndpoint = null;

    public TelemetryWhitelistAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, (ClientConfiguration)null);
    }

    public TelemetryWhitelistAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, (ClientConfigurator)null);
    }

    public TelemetryWhitelistAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
        // Default signing uses the STANDARD strategy.
        this(authenticationDetailsProvider, configuration, clientConfigurator, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    public TelemetryWhitelistAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory) {
        // No extra configurators beyond the given one.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, new ArrayList());
    }

    public TelemetryWhitelistAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators) {
        // Null endpoint means the endpoint comes only from the provider's region, if it has one.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, additionalClientConfigurators, (String)null);
    }

    public TelemetryWhitelistAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        // Per-strategy signer factories fall back to the SDK's default set.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators, endpoint);
    }

    public TelemetryWhitelistAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories, List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        // A fresh factory builder, so no caller-supplied REST client factory settings apply.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, signingStrategyRequestSignerFactories, additionalClientConfigurators, endpoint, RestClientFactoryBuilder.builder());
    }

    public TelemetryWhitelistAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories, List<ClientConfigurator> additionalClientConfigurators, String endpoint, RestClientFactoryBuilder restClientFactoryBuilder) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(((ProvidesClientConfigurators)this.authenticationDetailsProvider).getClientConfigurators());
        }

        // Caller-supplied configurators come first and the provider's own configurators are
        // appended after them.
        List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);
        this.restClientFactory = restClientFactoryBuilder.clientConfigurator(clientConfigurator).additionalClientConfigurators(allConfigurators).build();
        // Both flags are derived from the factory's primary configurator, not from the additional
        // ones.
        this.isNonBufferingApacheClient = ApacheUtils.isNonBufferingClientConfigurator(this.restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy = ApacheUtils.getApacheConnectionClosingStrategy(this.restClientFactory.getClientConfigurator());
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;
        this.clientConfigurationToUse = configuration;
        this.refreshClient();
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider)this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // regionId is also set inside setRegion; it is assigned here before the call as
                // well.
                this.regionId = provider.getRegion().getRegionId();
                this.setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }

        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }

    }

    public static TelemetryWhitelistAsyncClient.Builder builder() {
        return new TelemetryWhitelistAsyncClient.Builder(SERVICE);
    }

    /**
     * Package-private access to the current REST client; it may be replaced at any time by
     * refreshClient.
     */
    RestClient getClient() {
        return this.client;
    }

    /**
     * Builds a complete new REST client rather than mutating the old one. Signers are created
     * outside the lock; only the endpoint reapply and the swap are locked. Without reapplying
     * overrideEndpoint, a refresh would revert the client to the factory's default endpoint.
     */
    @Override
    public void refreshClient() {
        LOG.info("Refreshing client '{}'.", this.client != null ? this.client.getClass() : null);
        RequestSigner defaultRequestSigner = this.defaultRequestSignerFactory.createRequestSigner(SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Per-strategy signers are built only for Basic providers; otherwise the map stays empty.
        // The factory map must have an entry for every SigningStrategy value, since a missing one
        // yields null and the createRequestSigner call throws NullPointerException.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, this.signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, this.authenticationDetailsProvider));
            }
        }

        RestClient refreshedClient = this.restClientFactory.create(defaultRequestSigner, requestSigners, this.clientConfigurationToUse, this.isNonBufferingApacheClient);
        // If setEndpoint runs before this block, its value is read here. If it runs after, it sets
        // the new client. Either way the final client carries the latest endpoint.
        synchronized(this.clientUpdate) {
            if (this.overrideEndpoint != null) {
                refreshedClient.setEndpoint(this.overrideEndpoint);
            }

            this.client = refreshedClient;
        }

        LOG.info("Refreshed client '{}'.", this.client != null ? this.client.getClass() : null);
    }

    /**
     * Stores the endpoint before applying it, so a later refreshClient keeps it. Both steps run
     * under the same lock as the client swap.
     */
    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        synchronized(this.clientUpdate) {
            this.overrideEndpoint = endpoint;
            this.client.setEndpoint(endpoint);
        }
    }

    @Override
    public String getEndpoint() {
        String endpoint = null;
        // Reads the live client's base target, so the result reflects the current client after any
        // refresh; it returns null when the URI is null.
        URI uri = this.client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }

        return endpoint;
    }

    /**
     * Looks up this service's endpoint in the given region. regionId is updated even when the
     * lookup fails and IllegalArgumentException is thrown, which leaves the previous endpoint in
     * place.
     */
    @Override
    public void setRegion(Region region) {
        this.regionId = region.getRegionId();
        Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            this.setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    /**
     * Normalizes the id to lower case with an English locale before use, so "US-Phoenix-1" becomes
     * "us-phoenix-1". Ids unknown to Region.fromRegionId do not fail. They get an endpoint built
     * from the service's default format for that id instead.
     */
    @Override
    public void setRegion(String regionId) {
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
     * Replaces the endpoint with one derived from the stored regionId, the flag and SERVICE, and
     * goes through setEndpoint so later refreshes keep it.
     */
    @Override
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
        this.setEndpoint(RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(useOfRealmSpecificEndpointTemplateEnabled, this.regionId, SERVICE));
    }

    /**
     * Closes only the current REST client. A client created later by refreshClient would need its
     * own close.
     */
    @Override
    public void close() {
        this.client.close();
    }

    /**
     * Sends the intercepted request as a DELETE through the current client. The request URI is
     * captured in ServiceDetails so errors from the transformer can name the operation and target.
     */
    @Override
    public Future<DeleteOverlayWhitelistResponse> deleteOverlayWhitelist(DeleteOverlayWhitelistRequest request, AsyncHandler<DeleteOverlayWhitelistRequest, DeleteOverlayWhitelistResponse> handler) {
        LOG.trace("Called async deleteOverlayWhitelist");
        final DeleteOverlayWhitelistRequest interceptedRequest = DeleteOverlayWhitelistConverter.interceptRequest(request);
        // The invocation is built against whichever client is current at call time, so its
        // endpoint is the one in effect now.
        WrappedInvocationBuilder ib = DeleteOverlayWhitelistConverter.fromRequest(this.client, interceptedRequest);
        ServiceDetails serviceDetails = new ServiceDetails("TelemetryWhitelist", "DeleteOverlayWhitelist", ib.getRequestUri().toString(), "");
        final Function<Response, DeleteOverlayWhitelistResponse> transformer = DeleteOverlayWhitelistConverter.fromResponse(Optional.of(serviceDetails));
        final AsyncHandler<DeleteOverlayWhitelistRequest, DeleteOverlayWhitelistResponse> handlerToUse = handler;
        final Function<AsyncHandler<DeleteOverlayWhitelistRequest, DeleteOverlayWhitelistResponse>, Future<DeleteOverlayWhitelistResponse>> futureSupplier = this.client.deleteFutureSupplier(interceptedRequest, ib, transformer);
        // For providers that can refresh after an authentication failure, the future supplier is
        // wrapped so the call can be retried with refreshed credentials. beforeRetryAction is
        // empty, so nothing else runs between attempts.
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<DeleteOverlayWhitelistRequest, DeleteOverlayWhitelistResponse>((RefreshableOnNotAuthenticatedProvider)this.authenticationDetailsProvider, handlerToUse, futureSupplier) {
                protected void beforeRetryAction() {
                }
            };
        }

        // Otherwise the request is sent once, with the caller's handler.
        return futureSupplier.apply(handlerToUse);
    }

    /**
     * Fetches one overlay whitelist with a GET, using the same intercept, build, transform and
     * refresh-wrapper steps as the delete operation.
     */
    @Override
    public Future<GetOverlayWhitelistResponse> getOverlayWhitelist(GetOverlayWhitelistRequest request, AsyncHandler<GetOverlayWhitelistRequest, GetOverlayWhitelistResponse> handler) {
        LOG.trace("Called async getOverlayWhitelist");
        final GetOverlayWhitelistRequest interceptedRequest = GetOverlayWhitelistConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetOverlayWhitelistConverter.fromRequest(this.client, interceptedRequest);
        ServiceDetails serviceDetails = new ServiceDetails("TelemetryWhitelist", "GetOverlayWhitelist", ib.getRequestUri().toString(), "");
        final Function<Response, GetOverlayWhitelistResponse> transformer = GetOverlayWhitelistConverter.fromResponse(Optional.of(serviceDetails));
        final AsyncHandler<GetOverlayWhitelistRequest, GetOverlayWhitelistResponse> handlerToUse = handler;
        final Function<AsyncHandler<GetOverlayWhitelistRequest, GetOverlayWhitelistResponse>, Future<GetOverlayWhitelistResponse>> futureSupplier = this.client.getFutureSupplier(interceptedRequest, ib, transformer);
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<GetOverlayWhitelistRequest, GetOverlayWhitelistResponse>((RefreshableOnNotAuthenticatedProvider)this.authenticationDetailsProvider, handlerToUse, futureSupplier) {
                protected void beforeRetryAction() {
                }
            };
        }

        return futureSupplier.apply(handlerToUse);
    }

    /**
     * Lists overlay whitelists with a GET. Any query parameters come from the converter's
     * fromRequest, not from this method.
     */
    @Override
    public Future<ListOverlayWhitelistsResponse> listOverlayWhitelists(ListOverlayWhitelistsRequest request, AsyncHandler<ListOverlayWhitelistsRequest, ListOverlayWhitelistsResponse> handler) {
        LOG.trace("Called async listOverlayWhitelists");
        final ListOverlayWhitelistsRequest interceptedRequest = ListOverlayWhitelistsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListOverlayWhitelistsConverter.fromRequest(this.client, interceptedRequest);
        ServiceDetails serviceDetails = new ServiceDetails("TelemetryWhitelist", "ListOverlayWhitelists", ib.getRequestUri().toString(), "");
        final Function<Response, ListOverlayWhitelistsResponse> transformer = ListOverlayWhitelistsConverter.fromResponse(Optional.of(serviceDetails));
        final AsyncHandler<ListOverlayWhitelistsRequest, ListOverlayWhitelistsResponse> handlerToUse = handler;
        final Function<AsyncHandler<ListOverlayWhitelistsRequest, ListOverlayWhitelistsResponse>, Future<ListOverlayWhitelistsResponse>> futureSupplier = this.client.getFutureSupplier(interceptedRequest, ib, transformer);
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<ListOverlayWhitelistsRequest, ListOverlayWhitelistsResponse>((RefreshableOnNotAuthenticatedProvider)this.authenticationDetailsProvider, handlerToUse, futureSupplier) {
                protected void beforeRetryAction() {
                }
            };
        }

        return futureSupplier.apply(handlerToUse);
    }

    /**
     * Sends a PUT whose body is the request's update details. The whole request is also passed so
     * the client can apply its headers.
     */
    @Override
    public Future<UpdateOverlayWhitelistResponse> updateOverlayWhitelist(UpdateOverlayWhitelistRequest request, AsyncHandler<UpdateOverlayWhitelistRequest, UpdateOverlayWhitelistResponse> handler) {
        LOG.trace("Called async updateOverlayWhitelist");
        final UpdateOverlayWhitelistRequest interceptedRequest = UpdateOverlayWhitelistConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UpdateOverlayWhitelistConverter.fromRequest(this.client, interceptedRequest);
        ServiceDetails serviceDetails = new ServiceDetails("TelemetryWhitelist", "UpdateOverlayWhitelist", ib.getRequestUri().toString(), "");
        final Function<Response, UpdateOverlayWhitelistResponse> transformer = UpdateOverlayWhitelistConverter.fromResponse(Optional.of(serviceDetails));
        final AsyncHandler<UpdateOverlayWhitelistRequest, UpdateOverlayWhitelistResponse> handlerToUse = handler;
        // The body is read from the intercepted request, so any change the interceptor makes to it
        // is what gets sent.
        final Function<AsyncHandler<UpdateOverlayWhitelistRequest, UpdateOverlayWhitelistResponse>, Future<UpdateOverlayWhitelistResponse>> futureSupplier = this.client.putFutureSupplier(interceptedRequest, interceptedRequest.getUpdateWhitelistDetails(), ib, transformer);
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<UpdateOverlayWhitelistRequest, UpdateOverlayWhitelistResponse>((RefreshableOnNotAuthenticatedProvider)this.authenticationDetailsProvider, handlerToUse, futureSupplier) {
                protected void beforeRetryAction() {
                }
            };
        }

        return futureSupplier.apply(handlerToUse);
    }

    /**
     * Creates an overlay whitelist with a POST whose body is the request's create details.
     * Otherwise it follows the same steps and refresh wrapping as the other operations.
     */
    @Override
    public Future<WhitelistPostResponse> whitelistPost(WhitelistPostRequest request, AsyncHandler<WhitelistPostRequest, WhitelistPostResponse> handler) {
        LOG.trace("Called async whitelistPost");
        final WhitelistPostRequest interceptedRequest = WhitelistPostConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = WhitelistPostConverter.fromRequest(this.client, interceptedRequest);
        ServiceDetails serviceDetails = new ServiceDetails("TelemetryWhitelist", "WhitelistPost", ib.getRequestUri().toString(), "");
        final Function<Response, WhitelistPostResponse> transformer = WhitelistPostConverter.fromResponse(Optional.of(serviceDetails));
        final AsyncHandler<WhitelistPostRequest, WhitelistPostResponse> handlerToUse = handler;
        final Function<AsyncHandler<WhitelistPostRequest, WhitelistPostResponse>, Future<WhitelistPostResponse>> futureSupplier = this.client.postFutureSupplier(interceptedRequest, interceptedRequest.getCreateOverlayWhitelistDetails(), ib, transformer);
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<WhitelistPostRequest, WhitelistPostResponse>((RefreshableOnNotAuthenticatedProvider)this.authenticationDetailsProvider, handlerToUse, futureSupplier) {
                protected void beforeRetryAction() {
                }
            };
        }

        return futureSupplier.apply(handlerToUse);
    }

    /**
     * Builder with region and endpoint options inherited from RegionalClientBuilder. Its private
     * constructor means instances come only from TelemetryWhitelistAsyncClient.builder().
     */
    public static class Builder extends RegionalClientBuilder<TelemetryWhitelistAsyncClient.Builder, TelemetryWhitelistAsyncClient> {
        private Builder(Service service) {
            super(service);
            // Starts with STANDARD signing; a setter on the base builder can replace it before
            // build.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public TelemetryWhitelistAsyncClient build(@Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider is marked non-null but is null");
            } else {
                return new TelemetryWhitelistAsyncClient(authenticationDetailsProvider, this.configuration, this.clientConfigurator, this.requestSignerFactory, this.signingStrategyRequestSignerFactories, this.additionalClientConfigurators, this.endpoint);
            }
        }
    }
}
