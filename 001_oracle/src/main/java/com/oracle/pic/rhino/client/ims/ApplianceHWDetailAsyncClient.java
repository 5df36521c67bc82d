/*
 * Exposes an asynchronous client for creating and fetching appliance hardware details over REST,
 * returning futures and optionally calling back an AsyncHandler. The constructors chain down to
 * one that builds a signed RestClient and then settles the endpoint: first from the provider's
 * region, then from an explicit endpoint, which wins because it is applied last. Each operation
 * passes the request through its converter, builds an invocation once, and sends it with success
 * and error consumers bound to the handler. When the auth provider can refresh on a 401, both the
 * handler and the returned future are wrapped so the same invocation can be sent again.
 */
package com.oracle.pic.rhino.client.ims;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.Region;
import com.oracle.bmc.Service;
import com.oracle.bmc.Services;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider;
import com.oracle.bmc.auth.RegionProvider;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.ClientConfigurator;
import com.oracle.bmc.http.internal.ErrorConsumer;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.RestClientFactory;
import com.oracle.bmc.http.internal.RestClientFactoryBuilder;
import com.oracle.bmc.http.internal.SuccessConsumer;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.bmc.util.internal.RefreshAuthTokenTransformingFuture;
import com.oracle.bmc.util.internal.RefreshAuthTokenWrappingAsyncHandler;
import com.oracle.bmc.util.internal.TransformingFuture;
import com.oracle.pic.rhino.client.ims.internal.http.CreateApplianceHWDetailConverter;
import com.oracle.pic.rhino.client.ims.internal.http.GetApplianceHWDetailConverter;
import com.oracle.pic.rhino.client.ims.requests.CreateApplianceHWDetailRequest;
import com.oracle.pic.rhino.client.ims.requests.GetApplianceHWDetailRequest;
import com.oracle.pic.rhino.client.ims.responses.CreateApplianceHWDetailResponse;
import com.oracle.pic.rhino.client.ims.responses.GetApplianceHWDetailResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

import javax.ws.rs.core.Response;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one RestClient for its whole life, so a single instance keeps its endpoint and signers
 * until close is called.
 */
public class ApplianceHWDetailAsyncClient implements ApplianceHWDetailAsync {

    private static final Logger LOG = LoggerFactory.getLogger(ApplianceHWDetailAsyncClient.class);
    /**
     * Service descriptor used both to look up the regional endpoint and to create every request
     * signer.
     */
    public static final Service SERVICE = Services.create("APPLIANCEHWDETAIL", "datatransferservice");

    /**
     * Created once in the main constructor, and every endpoint change and request goes through it.
     */
    private final RestClient client;
    /**
     * Kept so later calls can check whether the provider supports refresh on a 401.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Uses no client configuration; the chain below fills in the other defaults.
     */
    public ApplianceHWDetailAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    public ApplianceHWDetailAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Defaults to a request signer factory using the standard signing strategy.
     */
    public ApplianceHWDetailAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    public ApplianceHWDetailAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        // Starts with an empty list of additional configurators, so only the single configurator
        // applies.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<ClientConfigurator>());
    }

    public ApplianceHWDetailAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint means the endpoint comes only from the provider's region, if it has one.
        this(authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            defaultRequestSignerFactory,
            additionalClientConfigurators,
            null);
    }

    public ApplianceHWDetailAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Uses the library's default signer factory for each signing strategy.
        this(authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                additionalClientConfigurators,
                endpoint);
    }

    /**
     * The per-strategy factory map is read only when the provider is a
     * BasicAuthenticationDetailsProvider, and then it must hold a factory for every
     * SigningStrategy value, since each lookup result is called directly.
     */
    public ApplianceHWDetailAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        RestClientFactory restClientFactory =
                RestClientFactoryBuilder.builder()
                        .clientConfigurator(clientConfigurator)
                        .additionalClientConfigurators(additionalClientConfigurators)
                        .build();
        // This signer is used when a request does not select another signing strategy.
        final RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(
                        SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();

        // For other provider types the map stays empty and only the default signer is available.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                        s,
                        signingStrategyRequestSignerFactories
                                .get(s)
                                .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        // The client must exist before the endpoint code below, because setRegion and setEndpoint
        // both write into it.
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        // The region is applied before the explicit endpoint, so when both are given the endpoint
        // overwrites it, as the log message says.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info(
                            "Authentication details provider configured for region '{}', but endpoint "
                                    + "specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(),
                            endpoint);
                }
            }
        }

        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * The builder starts with the standard request signer factory and is finished with
     * build(provider).
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        this.client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        Optional<String> endpoint =
                region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException(
                    "Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Endpoint is supposed to be lower-case, but users may pass an upper-case
        // canonical region ID (or mix of upper and lower). Normalize it.
        regionId = regionId.toLowerCase(Locale.ENGLISH);

        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);

        } catch (IllegalArgumentException e) {
            LOG.info(
                    "Unknown regionId '{}', falling back to default endpoint format", regionId);
            String endpoint =
                    Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        client.close();
    }

    /** Create a Appliance */
    @Override
    public Future<CreateApplianceHWDetailResponse> createApplianceHWDetail(CreateApplianceHWDetailRequest request, AsyncHandler<CreateApplianceHWDetailRequest, CreateApplianceHWDetailResponse> handler) {
        LOG.trace("Called async createApplianceHWDetail");
        // The intercepted request, not the caller's original, is used for the first send, for
        // every retry and for building responses.
        final CreateApplianceHWDetailRequest interceptedRequest = CreateApplianceHWDetailConverter.interceptRequest(request);
        // The invocation is built once and reused by every retry below, so a retry sends the same
        // target and headers.
        final WrappedInvocationBuilder ib = CreateApplianceHWDetailConverter.fromRequest(client, interceptedRequest);
        final Function<Response, CreateApplianceHWDetailResponse> transformer = CreateApplianceHWDetailConverter.fromResponse();
        AsyncHandler<CreateApplianceHWDetailRequest, CreateApplianceHWDetailResponse>
            handlerToUse = handler;
        // The handler is wrapped only if one was given and the provider is refreshable. retryCall
        // reissues the same POST with consumers bound to the wrapper itself, so the result of a
        // retry also passes through the wrapper rather than going straight to the caller's
        // handler.
        if (handler != null
                && authenticationDetailsProvider
                instanceof RefreshableOnNotAuthenticatedProvider) {
            // If request uses an authentication details provider that can be
            // refreshed
            // upon authentication failure, wrap
            // it in an async handler that will automatically retry the request
            // upon a 401
            handlerToUse =
                new RefreshAuthTokenWrappingAsyncHandler<
                        CreateApplianceHWDetailRequest,
                        CreateApplianceHWDetailResponse>(
                        (RefreshableOnNotAuthenticatedProvider)
                                authenticationDetailsProvider,
                        handler) {
                    @Override
                    public void retryCall() {
                        Consumer<Response> onSuccess =
                                new SuccessConsumer<>(
                                        this, transformer, interceptedRequest);
                        Consumer<Throwable> onError =
                                new ErrorConsumer<>(this, interceptedRequest);
                        client.post(ib, interceptedRequest.getApplianceHWDetail(), interceptedRequest, onSuccess, onError);
                    }
                };
        }
        // These consumers report to the wrapper when one was made, and otherwise to the caller's
        // handler as given.
        Consumer<Response> onSuccess =
                new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);
        // The raw response future is kept so that it can be wrapped below and converted on get().
        final Future<javax.ws.rs.core.Response> responseFuture = client.post(ib, interceptedRequest.getApplianceHWDetail(), interceptedRequest, onSuccess, onError);

        // The supplier lets the returned future send the identical POST again with the same
        // consumers after the provider refreshes, so a retried result still reaches the handler.
        if (authenticationDetailsProvider
                instanceof RefreshableOnNotAuthenticatedProvider) {
            // If request uses an authentication details provider that can be
            // refreshed
            // upon authentication failure, wrap
            // it in a future that will automatically retry the request upon a
            // 401
            return new RefreshAuthTokenTransformingFuture<
                    javax.ws.rs.core.Response,
                    CreateApplianceHWDetailResponse>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider)
                            authenticationDetailsProvider,
                    new Supplier<Future<javax.ws.rs.core.Response>>() {
                        @Override
                        public Future<javax.ws.rs.core.Response> get() {
                            return client.post(ib, interceptedRequest.getApplianceHWDetail(), interceptedRequest, onSuccess, onError);
                        }
                    });
        }

        // With a non-refreshable provider there is no retry path, and the transformer only
        // converts the single response.
        return new TransformingFuture<
                javax.ws.rs.core.Response,
                CreateApplianceHWDetailResponse>(responseFuture, transformer);
    }

    /** Retrieves the Appliance */
    @Override
    public Future<GetApplianceHWDetailResponse> getApplianceHWDetail(GetApplianceHWDetailRequest request, AsyncHandler<GetApplianceHWDetailRequest, GetApplianceHWDetailResponse> handler) {
        LOG.trace("Called async getApplianceHWDetail");
        final GetApplianceHWDetailRequest interceptedRequest = GetApplianceHWDetailConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib = GetApplianceHWDetailConverter.fromRequest(client, interceptedRequest);
        final Function<Response, GetApplianceHWDetailResponse> transformer = GetApplianceHWDetailConverter.fromResponse();
        AsyncHandler<GetApplianceHWDetailRequest, GetApplianceHWDetailResponse>
            handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider
                instanceof RefreshableOnNotAuthenticatedProvider) {
            // If request uses an authentication details provider that can be
            // refreshed
            // upon authentication failure, wrap
            // it in an async handler that will automatically retry the request
            // upon a 401
            handlerToUse =
                new RefreshAuthTokenWrappingAsyncHandler<
                        GetApplianceHWDetailRequest,
                        GetApplianceHWDetailResponse>(
                        (RefreshableOnNotAuthenticatedProvider)
                                authenticationDetailsProvider,
                        handler) {
                    @Override
                    public void retryCall() {
                        Consumer<Response> onSuccess =
                                new SuccessConsumer<>(
                                        this, transformer, interceptedRequest);
                        Consumer<Throwable> onError =
                                new ErrorConsumer<>(this, interceptedRequest);
                        // A retry sends the same GET with consumers bound to this wrapper.
                        client.get(ib, interceptedRequest, onSuccess, onError);
                    }
                };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);
        final Future<javax.ws.rs.core.Response> responseFuture = client.get(ib, interceptedRequest, onSuccess, onError);

        if (authenticationDetailsProvider
                instanceof RefreshableOnNotAuthenticatedProvider) {
            // If request uses an authentication details provider that can be
            // refreshed
            // upon authentication failure, wrap
            // it in a future that will automatically retry the request upon a
            // 401
            return new RefreshAuthTokenTransformingFuture<
                    javax.ws.rs.core.Response,
                    GetApplianceHWDetailResponse>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider)
                            authenticationDetailsProvider,
                    new Supplier<Future<javax.ws.rs.core.Response>>() {
                        @Override
                        public Future<javax.ws.rs.core.Response> get() {
                            // Resends the GET with the original consumers after a refresh.
                            return client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        }

        return new TransformingFuture<
                javax.ws.rs.core.Response,
                GetApplianceHWDetailResponse>(responseFuture, transformer);
    }

    /**
     * Package-private so that code in the same package can reach the underlying RestClient.
     */
    RestClient getClient() {
        return client;
    }

    /**
     * Collects configuration, configurators, signer factory and endpoint from
     * RegionalClientBuilder, then passes them to the constructor in build.
     */
    public static class Builder
            extends RegionalClientBuilder<Builder, ApplianceHWDetailAsyncClient> {
        private Builder(Service service) {
            super(service);
            // Gives the builder a standard-strategy signer factory unless the caller replaces it.
            this.requestSignerFactory =
                    new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public ApplianceHWDetailAsyncClient build(
                @NonNull
                        AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // A null provider fails here with the parameter name, before any client is built.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }
            // Goes through the six-argument constructor, which supplies the library's default
            // per-strategy signer factories.
            return new ApplianceHWDetailAsyncClient(
                    authenticationDetailsProvider,
                    configuration,
                    clientConfigurator,
                    requestSignerFactory,
                    additionalClientConfigurators,
                    endpoint);
        }
    }
}
