package com.oracle.pic.rhino;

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
import com.oracle.pic.rhino.internal.http.CreateTransferApplianceEntitlementConverter;
import com.oracle.pic.rhino.internal.http.GetTransferApplianceEntitlementConverter;
import com.oracle.pic.rhino.internal.http.ListTransferApplianceEntitlementConverter;
import com.oracle.pic.rhino.requests.CreateTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.requests.GetTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.requests.ListTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.responses.CreateTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.responses.GetTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.responses.ListTransferApplianceEntitlementResponse;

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
 * Service client for asynchronous calls via HTTP.
 */
public class TransferApplianceEntitlementAsyncClient implements TransferApplianceEntitlementAsync {

    /**
     * Service instance for TransferApplianceEntitlement.
     */
    public static final Service SERVICE = Services.create("TRANSFERAPPLIANCEENTITLEMENT", "datatransferservice");

    /**
     * A single RestClient is shared by all calls and by retries from wrapped handlers and
     * refreshing futures.
     */
    private final RestClient client;
    /**
     * The provider type decides signing and region setup at construction, and token refresh on
     * each call.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    private static final Logger LOG = LoggerFactory.getLogger(TransferApplianceEntitlementAsyncClient.class);

    /**
     * Constructs a client using the default configuration provided by the {@link RestClientFactory}.
     *
     * @param authenticationDetailsProvider {@code BasicAuthenticationDetailsProvider} to authenticate the requests.
     */
    public TransferApplianceEntitlementAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // A null configuration is passed on, so the factory's default configuration applies.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Constructs a client with given {@link ClientConfiguration}.
     *
     * @param authenticationDetailsProvider {@code BasicAuthenticationDetailsProvider} to authenticate the
     * requests.
     * @param configuration the client configuration
     */
    public TransferApplianceEntitlementAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                                                   ClientConfiguration configuration) {
        // A null configurator is passed on, leaving the HTTP client setup to the factory.
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Constructs a client with given {@link ClientConfigurator}.
     *
     * @param authenticationDetailsProvider {@code BasicAuthenticationDetailsProvider} to authenticate the
     * requests.
     * @param configuration the client configuration
     * @param clientConfigurator the builder used to construct the http client
     */
    public TransferApplianceEntitlementAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                                                   ClientConfiguration configuration,
                                                   ClientConfigurator clientConfigurator) {
        // Requests are signed with the STANDARD strategy by default.
        this(authenticationDetailsProvider,
                configuration,
            clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Constructs a client with given {@link ClientConfigurator} and {@link RequestSignerFactory}.
     *
     * @param authenticationDetailsProvider {@code AbstractAuthenticationDetailsProvider} to authenticate the
     * requests.
     * @param configuration the client configuration
     * @param clientConfigurator the builder used to construct the http client
     * @param defaultRequestSignerFactory a factory for the default request signer
     */
    public TransferApplianceEntitlementAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                                   ClientConfiguration configuration,
                                                   ClientConfigurator clientConfigurator,
                                                   RequestSignerFactory defaultRequestSignerFactory) {
        // An empty, mutable list is passed so that the chain never hands a null list of additional
        // configurators onward.
        this(authenticationDetailsProvider,
                configuration,
            clientConfigurator,
            defaultRequestSignerFactory,
                new ArrayList<ClientConfigurator>());
    }

    /**
     * Constructs a client with given {@link ClientConfigurator}, {@link RequestSignerFactory}, and a list of custom
     * client configurators.
     *
     * @param authenticationDetailsProvider {@code AbstractAuthenticationDetailsProvider} to authenticate the
     * requests.
     * @param configuration the client configuration
     * @param clientConfigurator the builder used to construct the http client
     * @param defaultRequestSignerFactory a factory for the default request signer
     * @param additionalClientConfigurators a list of configurators to add to the list. Useful if you don't need full
     *                                      control of the client but rather just want to add additional functionality
     */
    public TransferApplianceEntitlementAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                                   ClientConfiguration configuration,
                                                   ClientConfigurator clientConfigurator,
                                                   RequestSignerFactory defaultRequestSignerFactory,
                                                   List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint means the client uses the region-derived or default endpoint.
        this(authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                additionalClientConfigurators,
                null);
    }

    /**
     * Constructs a client with given {@link ClientConfigurator}, {@link RequestSignerFactory},
     * and a list of custom client configurators.
     *
     * @param authenticationDetailsProvider {@code AbstractAuthenticationDetailsProvider} to authenticate the
     * requests.
     * @param configuration the client configuration
     * @param clientConfigurator the builder used to construct the http client
     * @param defaultRequestSignerFactory a factory for the default request signer
     * @param additionalClientConfigurators a list of configurators to add to the list during request processing.
     *                                      Useful if you don't need full control of the client but rather just
     *                                      want to add additional functionality
     * @param endpoint from which client will connect to. Null will use the default endpoint.
     */
    public TransferApplianceEntitlementAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                                   ClientConfiguration configuration,
                                                   ClientConfigurator clientConfigurator,
                                                   RequestSignerFactory defaultRequestSignerFactory,
                                                   List<ClientConfigurator> additionalClientConfigurators,
                                                   String endpoint) {
        // The per-strategy signer factories default to
        // DefaultRequestSignerFactory.createDefaultRequestSignerFactories().
        this(authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                additionalClientConfigurators,
                endpoint);
    }

    /**
     * Constructs a client with given {@link ClientConfigurator}, {@link RequestSignerFactory}, and a list of custom
     * client configurators.
     *
     * @param authenticationDetailsProvider {@code AbstractAuthenticationDetailsProvider} to authenticate the
     * requests.
     * @param configuration the client configuration
     * @param clientConfigurator the builder used to construct the http client
     * @param defaultRequestSignerFactory a factory for the default request signer
     * @param signingStrategyRequestSignerFactories a map of
     * {@link com.oracle.bmc.http.signing.SigningStrategy} to {@link RequestSignerFactory} to
     *                                             use when constructing request signers. Some request signing implementations may require
     *                                             multiple request signers for a given request. Each request signer needs to have its
     *                                             own associated strategy for loading pieces of a request than need to be sign for
     *                                             that strategy.
     * @param additionalClientConfigurators a list of configurators to add to the list during request processing.
     *                                      Useful if you don't need full control of the client but rather just
     *                                      want to add additional functionality
     * @param endpoint from which client will connect to. Null will use the default endpoint.
     */
    public TransferApplianceEntitlementAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                                   ClientConfiguration configuration,
                                                   ClientConfigurator clientConfigurator,
                                                   RequestSignerFactory defaultRequestSignerFactory,
                                                   Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                                                   List<ClientConfigurator> additionalClientConfigurators,
                                                   String endpoint) {

        // The provider is stored first because the signer setup and the region step below read it
        // from the field.
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        // The factory combines the main configurator with the additional ones. A null configurator
        // is passed through unchanged.
        RestClientFactory restClientFactory =
            RestClientFactoryBuilder.builder()
            .clientConfigurator(clientConfigurator)
            .additionalClientConfigurators(additionalClientConfigurators)
            .build();
        // The default signer is always created, whatever the provider type. It is the only signer
        // when the strategy map stays empty.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(
            SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Per-strategy signers are built only for a BasicAuthenticationDetailsProvider. For any
        // other provider the map stays empty and every request is signed by defaultRequestSigner.
        // The factory map must hold an entry for every SigningStrategy value, or get(s) returns
        // null and construction fails with a NullPointerException.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // Create a request signer for every signing strategy
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                    s,
                    signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        // The RestClient must exist before the region and endpoint steps below, because setRegion
        // and setEndpoint both write through client.setEndpoint. Moving those steps above this
        // line would dereference a null client.
        this.client =
            restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            // A provider that reports no region leaves the endpoint to the explicit argument or to
            // the client's own default.
            if (provider.getRegion() != null) {
                setRegion(provider.getRegion());
                // The region endpoint has already been applied here. The message only records that
                // the explicit endpoint set below will replace it.
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but " +
                        "endpoint specifically set to '{}'. Using endpoint setting instead" +
                        " of region.", provider.getRegion(), endpoint);
                }
            }
        }
        // This runs after the region step, so an explicit endpoint always replaces the one derived
        // from the provider's region. Swapping the two blocks would let the region win instead.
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
        // Each builder is bound to SERVICE, which is used to look up regional endpoints.
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Every endpoint change is logged, including the ones made by setRegion.
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // A region with no known endpoint for this service is rejected with an
        // IllegalArgumentException rather than leaving the previous endpoint in place.
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
            return;
        }

        throw new IllegalArgumentException(
                "Endpoint for " + SERVICE + " is not known in region " + region);
    }


    @Override
    public void setRegion(String regionId) {
        // Lower-casing with Locale.ENGLISH keeps the result independent of the JVM default locale,
        // since some locales map letters such as 'I' differently. A null regionId throws a
        // NullPointerException here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);

        // This catch covers two cases. One is an unknown regionId from Region.fromRegionId. The
        // other is a known region that has no endpoint for SERVICE, thrown by setRegion(Region).
        // In both cases the endpoint falls back to the default format instead of failing.
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        // Closing releases the underlying RestClient. Calls made after this go through a closed
        // client.
        client.close();
    }

    /**
         * Creates a TransferApplianceEntitlement with the given details.
         *
     * @param request the request to send
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler
         * was specified. Note, if you don't specify a handler and don't get the
         * response, any checked exceptions from the call will be wrapped
         * inside of an ExecutionException.
     */
    @Override
    public Future<CreateTransferApplianceEntitlementResponse> createTransferApplianceEntitlement(
            CreateTransferApplianceEntitlementRequest request,
            AsyncHandler<CreateTransferApplianceEntitlementRequest, CreateTransferApplianceEntitlementResponse> handler) {
                        LOG.trace("Called async createTransferApplianceEntitlement");

                    // The request is intercepted once, before the invocation builder is made. The
                    // first call and every retry send this intercepted request, not the caller's
                    // original.
                    CreateTransferApplianceEntitlementRequest interceptedRequest =
                          CreateTransferApplianceEntitlementConverter.interceptRequest(request);
                WrappedInvocationBuilder ib =
                    CreateTransferApplianceEntitlementConverter.fromRequest(client, interceptedRequest);
                Function<Response, CreateTransferApplianceEntitlementResponse> transformer =
                    CreateTransferApplianceEntitlementConverter.fromResponse();

                AsyncHandler<CreateTransferApplianceEntitlementRequest, CreateTransferApplianceEntitlementResponse> handlerToUse = handler;
                // The handler is wrapped only when a caller-supplied handler exists and the
                // provider can refresh on a not-authenticated failure. Otherwise the handler is
                // used as given, which may be null.
                if (handler != null && this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
                    handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<CreateTransferApplianceEntitlementRequest, CreateTransferApplianceEntitlementResponse>(
                        (RefreshableOnNotAuthenticatedProvider) this.authenticationDetailsProvider, handler) {
                        // retryCall sends the same invocation builder, body and intercepted
                        // request again. Its consumers are bound to this wrapper rather than the
                        // raw handler, so the result of the retried call also goes back through
                        // the wrapper.
                        @Override
                        public void retryCall() {
                            Consumer<javax.ws.rs.core.Response> onSuccess =
                                new SuccessConsumer<>(this, transformer, interceptedRequest);
                            Consumer<Throwable> onError =
                                new ErrorConsumer<>(this, interceptedRequest);
                            TransferApplianceEntitlementAsyncClient.this.client.post(
                                ib,
                                interceptedRequest.getCreateTransferApplianceEntitlementDetails(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    };
                }

                // Completion callbacks go to handlerToUse, so when the provider is refreshable
                // they pass through the refreshing wrapper.
                Consumer<javax.ws.rs.core.Response> onSuccess =
                        new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
                Consumer<Throwable> onError =
                        new ErrorConsumer<>(handlerToUse, interceptedRequest);

                Future<Response> responseFuture =
                        client.post(
                                ib,
                                interceptedRequest.getCreateTransferApplianceEntitlementDetails(),
                                interceptedRequest,
                                onSuccess,
                                onError);

                // With a refreshable provider, the returned Future gets a supplier that can issue
                // the same POST again. The supplier reuses onSuccess and onError, so a reissued
                // call also reports to handlerToUse.
                if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
                    return new RefreshAuthTokenTransformingFuture<>(
                        responseFuture,
                        transformer,
                        (RefreshableOnNotAuthenticatedProvider)this.authenticationDetailsProvider,
                        new Supplier<Future<Response>>() {
                            @Override
                            public Future<Response> get() {
                                return client.post(
                                    ib,
                                    interceptedRequest.getCreateTransferApplianceEntitlementDetails(),
                                    interceptedRequest,
                                    onSuccess,
                                    onError);
                            }
                        });
                } else {
                    // Without a refreshable provider there is no reissue path. The Future only
                    // converts the raw Response with transformer.
                    return new TransformingFuture<>(responseFuture, transformer);
                }
    }
        /**
         * Gets a TransferApplianceEntitlement by id.
         *
     * @param request the request to send
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler
         * was specified. Note, if you don't specify a handler and don't get the
         * response, any checked exceptions from the call will be wrapped
         * inside of an ExecutionException.
     */
    @Override
    public Future<GetTransferApplianceEntitlementResponse> getTransferApplianceEntitlement(
            GetTransferApplianceEntitlementRequest request,
            AsyncHandler<GetTransferApplianceEntitlementRequest, GetTransferApplianceEntitlementResponse> handler) {
                        LOG.trace("Called async getTransferApplianceEntitlement");

                    GetTransferApplianceEntitlementRequest interceptedRequest =
                          GetTransferApplianceEntitlementConverter.interceptRequest(request);
                WrappedInvocationBuilder ib =
                    GetTransferApplianceEntitlementConverter.fromRequest(client, interceptedRequest);
                Function<Response, GetTransferApplianceEntitlementResponse> transformer =
                    GetTransferApplianceEntitlementConverter.fromResponse();

                AsyncHandler<GetTransferApplianceEntitlementRequest, GetTransferApplianceEntitlementResponse> handlerToUse = handler;
                // Same wrapping rule as for create: wrap only when a handler exists and the
                // provider is refreshable.
                if (handler != null && this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
                    handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<GetTransferApplianceEntitlementRequest, GetTransferApplianceEntitlementResponse>(
                        (RefreshableOnNotAuthenticatedProvider) this.authenticationDetailsProvider, handler) {
                        // Retries the same GET with the intercepted request, reporting through
                        // this wrapper.
                        @Override
                        public void retryCall() {
                            Consumer<javax.ws.rs.core.Response> onSuccess =
                                new SuccessConsumer<>(this, transformer, interceptedRequest);
                            Consumer<Throwable> onError =
                                new ErrorConsumer<>(this, interceptedRequest);
                            TransferApplianceEntitlementAsyncClient.this.client.get(
                                ib,
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    };
                }

                Consumer<javax.ws.rs.core.Response> onSuccess =
                        new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
                Consumer<Throwable> onError =
                        new ErrorConsumer<>(handlerToUse, interceptedRequest);

                Future<Response> responseFuture =
                        client.get(
                                ib,
                                interceptedRequest,
                                onSuccess,
                                onError);

                // A refreshable provider gets a Future that can reissue the GET. The supplier
                // reuses the same callbacks.
                if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
                    return new RefreshAuthTokenTransformingFuture<>(
                        responseFuture,
                        transformer,
                        (RefreshableOnNotAuthenticatedProvider)this.authenticationDetailsProvider,
                        new Supplier<Future<Response>>() {
                            @Override
                            public Future<Response> get() {
                                return client.get(
                                    ib,
                                    interceptedRequest,
                                    onSuccess,
                                    onError);
                            }
                        });
                } else {
                    return new TransformingFuture<>(responseFuture, transformer);
                }
    }
        /**
         * Gets a list of TransferApplianceEntitlements.
         *
     * @param request the request to send
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler
         * was specified. Note, if you don't specify a handler and don't get the
         * response, any checked exceptions from the call will be wrapped
         * inside of an ExecutionException.
     */
    @Override
    public Future<ListTransferApplianceEntitlementResponse> listTransferApplianceEntitlement(
            ListTransferApplianceEntitlementRequest request,
            AsyncHandler<ListTransferApplianceEntitlementRequest, ListTransferApplianceEntitlementResponse> handler) {
                        LOG.trace("Called async listTransferApplianceEntitlement");

                    ListTransferApplianceEntitlementRequest interceptedRequest =
                          ListTransferApplianceEntitlementConverter.interceptRequest(request);
                WrappedInvocationBuilder ib =
                    ListTransferApplianceEntitlementConverter.fromRequest(client, interceptedRequest);
                Function<Response, ListTransferApplianceEntitlementResponse> transformer =
                    ListTransferApplianceEntitlementConverter.fromResponse();

                AsyncHandler<ListTransferApplianceEntitlementRequest, ListTransferApplianceEntitlementResponse> handlerToUse = handler;
                // Same wrapping rule as for create: wrap only when a handler exists and the
                // provider is refreshable.
                if (handler != null && this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
                    handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<ListTransferApplianceEntitlementRequest, ListTransferApplianceEntitlementResponse>(
                        (RefreshableOnNotAuthenticatedProvider) this.authenticationDetailsProvider, handler) {
                        // Retries the same list GET with the intercepted request, reporting
                        // through this wrapper.
                        @Override
                        public void retryCall() {
                            Consumer<javax.ws.rs.core.Response> onSuccess =
                                new SuccessConsumer<>(this, transformer, interceptedRequest);
                            Consumer<Throwable> onError =
                                new ErrorConsumer<>(this, interceptedRequest);
                            TransferApplianceEntitlementAsyncClient.this.client.get(
                                ib,
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    };
                }

                Consumer<javax.ws.rs.core.Response> onSuccess =
                        new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
                Consumer<Throwable> onError =
                        new ErrorConsumer<>(handlerToUse, interceptedRequest);

                Future<Response> responseFuture =
                        client.get(
                                ib,
                                interceptedRequest,
                                onSuccess,
                                onError);

                // A refreshable provider gets a Future that can reissue the list GET. The supplier
                // reuses the same callbacks.
                if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
                    return new RefreshAuthTokenTransformingFuture<>(
                        responseFuture,
                        transformer,
                        (RefreshableOnNotAuthenticatedProvider)this.authenticationDetailsProvider,
                        new Supplier<Future<Response>>() {
                            @Override
                            public Future<Response> get() {
                                return client.get(
                                    ib,
                                    interceptedRequest,
                                    onSuccess,
                                    onError);
                            }
                        });
                } else {
                    return new TransformingFuture<>(responseFuture, transformer);
                }
    }


/**
 * Package-private access to the underlying RestClient, for code in the same package.
 */
RestClient getClient() {
        return client;
    }

    /**
     * The regional settings come from RegionalClientBuilder. This subclass only sets the default
     * signer factory and builds the client.
     */
    public static class Builder
        extends RegionalClientBuilder<Builder, TransferApplianceEntitlementAsyncClient> {

        private Builder(Service service) {
            super(service);
            // The builder starts with the same STANDARD default signer factory that the
            // three-argument constructor uses.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        /**
         * Builds the client.
         *
         * @param authenticationDetailsProvider The authentication provider,
         * it must not be null.
         * @return TransferApplianceEntitlementAsyncClient
         */
        @Override
        public TransferApplianceEntitlementAsyncClient build(
                @NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {

            // A null provider fails here with a NullPointerException naming the parameter, before
            // any client is built.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }

            // The builder uses the six-argument constructor, so the per-strategy signer factories
            // come from DefaultRequestSignerFactory defaults. The builder's configuration,
            // configurators and endpoint may each be null.
            return new TransferApplianceEntitlementAsyncClient(
                authenticationDetailsProvider,
                    this.configuration,
                this.clientConfigurator,
                this.requestSignerFactory,
                    this.additionalClientConfigurators,
                    this.endpoint);
        }
    }

}
