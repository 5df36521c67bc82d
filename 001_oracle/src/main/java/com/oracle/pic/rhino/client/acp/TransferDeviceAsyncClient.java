/*
 * Asynchronous client for four transfer-device operations: it turns each request object into an
 * HTTP call on one shared RestClient and returns a Future that converts the raw Response into the
 * typed response. Construction builds that RestClient with a default signer and, for basic
 * providers, one signer per signing strategy. It then sets the endpoint from the provider's region
 * and from an explicit endpoint, in that order. Each operation intercepts the request, builds the
 * invocation, sends it, and wraps the handler and future with a way to re-issue the identical call
 * when the provider can refresh on failed authentication.
 */
package com.oracle.pic.rhino.client.acp;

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
import com.oracle.pic.rhino.client.acp.internal.http.ShowTransferDeviceConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ShowTransferDeviceTrackingStateConverter;
import com.oracle.pic.rhino.client.acp.internal.http.TrackTransferDeviceConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateTransferDeviceConverter;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferDeviceRequest;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferDeviceTrackingStateRequest;
import com.oracle.pic.rhino.client.acp.requests.TrackTransferDeviceRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferDeviceRequest;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferDeviceResponse;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferDeviceTrackingStateResponse;
import com.oracle.pic.rhino.client.acp.responses.TrackTransferDeviceResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferDeviceResponse;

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
 * Asynchronous service client implementation.
 */
public class TransferDeviceAsyncClient implements TransferDeviceAsync {
    /**
     * Shared by all instances; endpoint changes are logged at info and each operation's entry at
     * trace.
     */
    private final static Logger LOG = LoggerFactory.getLogger(TransferDeviceAsyncClient.class);

    /**
     * Service instance for TransferDevice.
     */
    public static final Service SERVICE = Services.create("TRANSFERDEVICE", "datatransferservice");

    /**
     * Built once in the last constructor and used by every operation. The endpoint setters change
     * it in place, so a change affects every call issued afterwards through this instance.
     */
    private final RestClient client;
    /**
     * Kept after construction because each operation checks whether it implements
     * RefreshableOnNotAuthenticatedProvider to decide whether to wrap the handler and the returned
     * future.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     *  Builds the client based on the configuration.
     *  It uses the default request signer factories provided by {@link DefaultRequestSignerFactory}.
     *
     * @param authenticationDetailsProvider authentication parameters for the signer
     */
    public TransferDeviceAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Delegates with a null configuration; the chain ends in the seven-argument constructor,
        // adding the standard signing strategy, no extra configurators and no endpoint on the way.
        this(authenticationDetailsProvider, (ClientConfiguration) null);
    }

    /**
     * Builds the client based on the configuration.
     * It uses the default request signer factories provided by {@link DefaultRequestSignerFactory}.
     *
     * @param authenticationDetailsProvider authentication parameters for the signer
     * @param configuration any client configuration, may be null
     */
    public TransferDeviceAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Builds the client based on the configuration.
     * It uses the default request signer factories provided by {@link DefaultRequestSignerFactory}.
     *
     * @param authenticationDetailsProvider authentication parameters for the signer
     * @param configuration any client configuration, may be null
     * @param clientConfigurator the client configurator to use, may be null
     */
    public TransferDeviceAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                         ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
        // The standard signing strategy supplies the default signer factory for clients built
        // through this and the shorter constructors.
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Builds the client based on the configuration.
     *
     * @param authenticationDetailsProvider authentication parameters for the signer
     * @param configuration any client configuration, may be null
     * @param clientConfigurator the client configurator to use, may be null
     * @param defaultRequestSignerFactory the default request signer factory
     */
    public TransferDeviceAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        // An empty mutable list stands for no additional configurators, so this path never hands
        // null to the factory builder.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, new ArrayList<>());
    }

    /**
     * Builds the client based on the configuration.
     *
     * @param authenticationDetailsProvider authentication parameters for the signer
     * @param configuration any client configuration, may be null
     * @param clientConfigurator the client configurator to use, may be null
     * @param defaultRequestSignerFactory the default request signer factory
     * @param additionalClientConfigurators the additional client configurators to use, may be null
     */
    public TransferDeviceAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
       // A null endpoint leaves the endpoint to come from the provider's region, if it has one.
       this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, additionalClientConfigurators, null);
    }

    /**
     * Builds the client based on the configuration.
     *
     * @param authenticationDetailsProvider authentication parameters for the signer
     * @param configuration any client configuration, may be null
     * @param clientConfigurator the client configurator to use, may be null
     * @param defaultRequestSignerFactory the default request signer factory
     * @param additionalClientConfigurators the additional client configurators to use, may be null
     * @param endpoint the endpoint to set on the built client, may be null
     */
    public TransferDeviceAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
       // Adds the library's default map of one request signer factory per signing strategy, which
       // the last constructor reads for basic providers.
       this(authenticationDetailsProvider, configuration, clientConfigurator,
           defaultRequestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
           additionalClientConfigurators, endpoint
       );
    }

    /**
     * Builds the client based on the configuration.
     *
     * @param authenticationDetailsProvider authentication parameters for the signer
     * @param configuration any client configuration, may be null
     * @param clientConfigurator the client configurator to use, may be null
     * @param defaultRequestSignerFactory the default request signer factory
     * @param signingStrategyRequestSignerFactories a map of {@link SigningStrategy} to
     *                                              {@link RequestSignerFactory}s used
     *                                              to create request signers for the {@link SigningStrategy}
     * @param additionalClientConfigurators the additional client configurators to use, may be null
     * @param endpoint the endpoint to set on the built client, may be null
     */
    public TransferDeviceAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Stored first because the signer creation below reads it through this field.
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        // Configurators are applied when the factory creates the RestClient; a null
        // clientConfigurator is passed through unchanged.
        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();
        // The default signer is created for every provider type, unlike the per-strategy signers
        // below.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(
                SERVICE, this.authenticationDetailsProvider);

        // Stays empty for providers that are not a BasicAuthenticationDetailsProvider, so such
        // clients carry only the default signer.
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // The map must hold a factory for every SigningStrategy value; a missing key makes get
            // return null and the call on it throws NullPointerException, aborting construction.
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                        s, signingStrategyRequestSignerFactories.get(s)
                                .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        // The RestClient must exist before the region and endpoint steps below, since both write
        // its endpoint.
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);
        // Region comes first and the explicit endpoint second, so the endpoint wins. Example: a
        // provider in region R plus endpoint E sets R's endpoint for this service, logs the
        // conflict, then replaces it with E.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            // A provider with a null region leaves the endpoint untouched here; with a null
            // endpoint argument as well, this constructor sets no endpoint at all.
            if (provider.getRegion() != null) {
                this.setRegion(provider.getRegion());

                // Only logs; the actual override happens in the endpoint step after this block.
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }

        // Runs whether or not a region was applied, replacing any region-derived endpoint.
        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }

    /**
     * Create a new builder.
     * @return the builder
     */
    public static Builder builder() {
        // The builder receives SERVICE, the same descriptor the client signs requests and resolves
        // region endpoints with.
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Logged every time, including when setRegion or the constructor is the caller.
        LOG.info("Setting endpoint to {}", endpoint);
        this.client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // Looks up this service's endpoint in the given region; when the region does not list one,
        // the exception below leaves the client's current endpoint unchanged.
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (!endpoint.isPresent()) {
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
        this.setEndpoint(endpoint.get());
    }

    @Override
    public void setRegion(String regionId) {
        // Lowercased with a fixed locale so mixed-case ids match and default-locale case rules
        // cannot alter letters; a null id throws NullPointerException here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        // The try also covers setRegion(Region), so a known region that lacks an endpoint for this
        // service throws IllegalArgumentException too and lands in the same fallback as an unknown
        // id.
        try {
            Region region = Region.fromRegionId(regionId);
            this.setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Builds the endpoint from the service and the lowercased id, so any string, even a
            // mistyped one, yields an endpoint and no error reaches the caller.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            this.setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        // Closes the shared RestClient; no method here reopens it.
        this.client.close();
    }

    /**
     * Read operation sent as a GET. The call is issued before this method returns, and its outcome
     * reaches the caller through the handler and the returned Future.
     */
    @Override
    public Future<ShowTransferDeviceResponse> showTransferDevice(
        ShowTransferDeviceRequest request,
        AsyncHandler<ShowTransferDeviceRequest, ShowTransferDeviceResponse> handler) {
        LOG.trace("Called async showTransferDevice");
        // The interceptor's output, not the caller's request, feeds the invocation, the consumers
        // and every re-issued call, so all of them work on the same object.
        final ShowTransferDeviceRequest interceptedRequest =
            ShowTransferDeviceConverter.interceptRequest(request);
        // The invocation builder is made once and reused by the first send and by every retry
        // path.
        final WrappedInvocationBuilder ib = ShowTransferDeviceConverter.fromRequest(
            client, interceptedRequest);
        // One transformer is shared by the success consumers and the returned future, turning the
        // raw Response into the typed response.
        final Function<Response, ShowTransferDeviceResponse> transformer =
                ShowTransferDeviceConverter.fromResponse();

        // Without a refreshable provider, or with a null handler, the caller's handler is passed
        // on as is.
        AsyncHandler<ShowTransferDeviceRequest, ShowTransferDeviceResponse> handlerToUse
                = handler;
        if (handler != null
                && (authenticationDetailsProvider
                        instanceof RefreshableOnNotAuthenticatedProvider)) {
            // Wrapping gives the handler a retryCall with which the refresh logic can send the
            // identical GET again.
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler
                    <ShowTransferDeviceRequest, ShowTransferDeviceResponse>(
                            (RefreshableOnNotAuthenticatedProvider)
                            authenticationDetailsProvider,
                            handler) {
                @Override
                public void retryCall() {
                    // Fresh consumers bound to the wrapper itself, so a retried result passes
                    // through the wrapper again instead of going straight to the caller's handler.
                    final Consumer<Response> onSuccess = new SuccessConsumer<>(
                                    this, transformer, interceptedRequest);
                    final Consumer<Throwable> onError = new ErrorConsumer<>(
                                    this, interceptedRequest);
                    // Same builder and intercepted request as the first attempt; the returned
                    // future is not kept.
                    client.get(ib, interceptedRequest, onSuccess, onError);
                }
            };
        }
        // Built from the possibly wrapped handler; they deliver the outcome of the first attempt.
        final Consumer<Response> onSuccess = new SuccessConsumer<>(
            handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError = new ErrorConsumer<>(
            handlerToUse, interceptedRequest);

        // Issued immediately; the method does not wait for the response.
        final Future<Response> responseFuture = client.get(
            ib, interceptedRequest, onSuccess, onError);

        // Same provider check as for the handler, so a refreshable provider gets a future holding
        // a supplier that can repeat the call even when no handler was given.
        if (authenticationDetailsProvider
                instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture
                <ShowTransferDeviceResponse>(
                        responseFuture,
                        transformer,
                        (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                        new Supplier<Future<Response>>() {
                            @Override
                            public Future<Response> get() {
                                // Reuses the first attempt's consumers, so a repeated call reports
                                // to the same handler.
                                return client.get(
                                        ib, interceptedRequest, onSuccess, onError);
                            }
                        });
        } else {
            // Non-refreshable case: the future only applies the transformer to the response.
            return new TransformingFuture
                <ShowTransferDeviceResponse>(
                        responseFuture,
                        transformer);
        }
    }

    /**
     * Same flow as showTransferDevice, as a GET built by the tracking-state converter.
     */
    @Override
    public Future<ShowTransferDeviceTrackingStateResponse> showTransferDeviceTrackingState(
        ShowTransferDeviceTrackingStateRequest request,
        AsyncHandler<ShowTransferDeviceTrackingStateRequest, ShowTransferDeviceTrackingStateResponse> handler) {
        LOG.trace("Called async showTransferDeviceTrackingState");
        final ShowTransferDeviceTrackingStateRequest interceptedRequest =
            ShowTransferDeviceTrackingStateConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib = ShowTransferDeviceTrackingStateConverter.fromRequest(
            client, interceptedRequest);
        final Function<Response, ShowTransferDeviceTrackingStateResponse> transformer =
                ShowTransferDeviceTrackingStateConverter.fromResponse();

        AsyncHandler<ShowTransferDeviceTrackingStateRequest, ShowTransferDeviceTrackingStateResponse> handlerToUse
                = handler;
        if (handler != null
                && (authenticationDetailsProvider
                        instanceof RefreshableOnNotAuthenticatedProvider)) {
            // Wrapped only when both a handler exists and the provider is refreshable, exactly as
            // in showTransferDevice.
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler
                    <ShowTransferDeviceTrackingStateRequest, ShowTransferDeviceTrackingStateResponse>(
                            (RefreshableOnNotAuthenticatedProvider)
                            authenticationDetailsProvider,
                            handler) {
                @Override
                public void retryCall() {
                    final Consumer<Response> onSuccess = new SuccessConsumer<>(
                                    this, transformer, interceptedRequest);
                    final Consumer<Throwable> onError = new ErrorConsumer<>(
                                    this, interceptedRequest);
                    client.get(ib, interceptedRequest, onSuccess, onError);
                }
            };
        }
        final Consumer<Response> onSuccess = new SuccessConsumer<>(
            handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError = new ErrorConsumer<>(
            handlerToUse, interceptedRequest);

        // GET issued immediately with consumers bound to the possibly wrapped handler.
        final Future<Response> responseFuture = client.get(
            ib, interceptedRequest, onSuccess, onError);

        if (authenticationDetailsProvider
                instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture
                <ShowTransferDeviceTrackingStateResponse>(
                        responseFuture,
                        transformer,
                        (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                        new Supplier<Future<Response>>() {
                            @Override
                            public Future<Response> get() {
                                return client.get(
                                        ib, interceptedRequest, onSuccess, onError);
                            }
                        });
        } else {
            return new TransformingFuture
                <ShowTransferDeviceTrackingStateResponse>(
                        responseFuture,
                        transformer);
        }
    }

    /**
     * Same flow as the GET operations, but sent as a PUT whose body is the intercepted request's
     * tracking-state payload; the first send and both retry routes read that body from the same
     * request.
     */
    @Override
    public Future<TrackTransferDeviceResponse> trackTransferDevice(
        TrackTransferDeviceRequest request,
        AsyncHandler<TrackTransferDeviceRequest, TrackTransferDeviceResponse> handler) {
        LOG.trace("Called async trackTransferDevice");
        final TrackTransferDeviceRequest interceptedRequest =
            TrackTransferDeviceConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib = TrackTransferDeviceConverter.fromRequest(
            client, interceptedRequest);
        final Function<Response, TrackTransferDeviceResponse> transformer =
                TrackTransferDeviceConverter.fromResponse();

        AsyncHandler<TrackTransferDeviceRequest, TrackTransferDeviceResponse> handlerToUse
                = handler;
        if (handler != null
                && (authenticationDetailsProvider
                        instanceof RefreshableOnNotAuthenticatedProvider)) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler
                    <TrackTransferDeviceRequest, TrackTransferDeviceResponse>(
                            (RefreshableOnNotAuthenticatedProvider)
                            authenticationDetailsProvider,
                            handler) {
                @Override
                public void retryCall() {
                    final Consumer<Response> onSuccess = new SuccessConsumer<>(
                                    this, transformer, interceptedRequest);
                    final Consumer<Throwable> onError = new ErrorConsumer<>(
                                    this, interceptedRequest);
                    // The body is read from the intercepted request again at retry time, so the
                    // same object is sent as in the first attempt.
                    client.put(
                        ib,
                        interceptedRequest.getUpdateTransferDeviceTrackingState(),
                        interceptedRequest,
                        onSuccess,
                        onError);
                }
            };
        }
        final Consumer<Response> onSuccess = new SuccessConsumer<>(
            handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError = new ErrorConsumer<>(
            handlerToUse, interceptedRequest);

        // Unlike get, put takes the body as its own argument, separate from the invocation
        // builder.
        final Future<Response> responseFuture = client.put(
            ib, interceptedRequest.getUpdateTransferDeviceTrackingState(), interceptedRequest, onSuccess, onError);

        if (authenticationDetailsProvider
                instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture
                <TrackTransferDeviceResponse>(
                        responseFuture,
                        transformer,
                        (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                        new Supplier<Future<Response>>() {
                            @Override
                            public Future<Response> get() {
                                // Repeats the PUT with the same body, builder and consumers as the
                                // first attempt.
                                return client.put(
                                        ib,
                                        interceptedRequest.getUpdateTransferDeviceTrackingState(),
                                        interceptedRequest,
                                        onSuccess,
                                        onError);
                            }
                        });
        } else {
            return new TransformingFuture
                <TrackTransferDeviceResponse>(
                        responseFuture,
                        transformer);
        }
    }

    /**
     * PUT like trackTransferDevice, built by the update converter and carrying the update details
     * as body.
     */
    @Override
    public Future<UpdateTransferDeviceResponse> updateTransferDevice(
        UpdateTransferDeviceRequest request,
        AsyncHandler<UpdateTransferDeviceRequest, UpdateTransferDeviceResponse> handler) {
        LOG.trace("Called async updateTransferDevice");
        final UpdateTransferDeviceRequest interceptedRequest =
            UpdateTransferDeviceConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib = UpdateTransferDeviceConverter.fromRequest(
            client, interceptedRequest);
        final Function<Response, UpdateTransferDeviceResponse> transformer =
                UpdateTransferDeviceConverter.fromResponse();

        AsyncHandler<UpdateTransferDeviceRequest, UpdateTransferDeviceResponse> handlerToUse
                = handler;
        if (handler != null
                && (authenticationDetailsProvider
                        instanceof RefreshableOnNotAuthenticatedProvider)) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler
                    <UpdateTransferDeviceRequest, UpdateTransferDeviceResponse>(
                            (RefreshableOnNotAuthenticatedProvider)
                            authenticationDetailsProvider,
                            handler) {
                @Override
                public void retryCall() {
                    final Consumer<Response> onSuccess = new SuccessConsumer<>(
                                    this, transformer, interceptedRequest);
                    final Consumer<Throwable> onError = new ErrorConsumer<>(
                                    this, interceptedRequest);
                    // Retried PUT sends the same details object as the first attempt, with
                    // consumers bound to the wrapper.
                    client.put(
                        ib,
                        interceptedRequest.getUpdateTransferDeviceDetails(),
                        interceptedRequest,
                        onSuccess,
                        onError);
                }
            };
        }
        final Consumer<Response> onSuccess = new SuccessConsumer<>(
            handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError = new ErrorConsumer<>(
            handlerToUse, interceptedRequest);

        // The same details object is sent again by retryCall and by the future's supplier.
        final Future<Response> responseFuture = client.put(
            ib, interceptedRequest.getUpdateTransferDeviceDetails(), interceptedRequest, onSuccess, onError);

        if (authenticationDetailsProvider
                instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture
                <UpdateTransferDeviceResponse>(
                        responseFuture,
                        transformer,
                        (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                        new Supplier<Future<Response>>() {
                            @Override
                            public Future<Response> get() {
                                return client.put(
                                        ib,
                                        interceptedRequest.getUpdateTransferDeviceDetails(),
                                        interceptedRequest,
                                        onSuccess,
                                        onError);
                            }
                        });
        } else {
            return new TransformingFuture
                <UpdateTransferDeviceResponse>(
                        responseFuture,
                        transformer);
        }
    }

    /**
     * Package-private accessor exposing the shared RestClient to code in the same package.
     */
    RestClient getClient() {
        return client;
    }

    /**
     * Fluent builder; the configuration, configurator, signer factory, extra configurators and
     * endpoint fields it passes come from RegionalClientBuilder.
     */
    public static class Builder extends RegionalClientBuilder<Builder, TransferDeviceAsyncClient> {
        private Builder(Service service) {
            super(service);
            // Preset so build() has a default signer factory even when the caller sets none.
            requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public TransferDeviceAsyncClient build(@NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Lombok's NonNull makes a null provider fail with NullPointerException before
            // construction; a builder endpoint, if set, still overrides the provider's region.
            return new TransferDeviceAsyncClient(authenticationDetailsProvider, configuration, clientConfigurator, requestSignerFactory, additionalClientConfigurators, endpoint);
        }
    }

}
