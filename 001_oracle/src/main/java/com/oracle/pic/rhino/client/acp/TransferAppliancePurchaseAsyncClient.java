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
import com.oracle.pic.rhino.client.acp.internal.http.CreateTransferAppliancePurchaseConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetTransferAppliancePurchaseConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListTransferAppliancePurchasesConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateTransferAppliancePurchaseConverter;
import com.oracle.pic.rhino.client.acp.requests.CreateTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.requests.GetTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferAppliancePurchasesRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.responses.CreateTransferAppliancePurchaseResponse;
import com.oracle.pic.rhino.client.acp.responses.GetTransferAppliancePurchaseResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferAppliancePurchasesResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferAppliancePurchaseResponse;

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
 * The Transfer Appliance Purchase API enables the creation, editing, management storage of purchases
 * for an Transfer Appliance.
 */
public class TransferAppliancePurchaseAsyncClient implements TransferAppliancePurchaseAsync {

    private static final Logger LOG = LoggerFactory.getLogger(TransferAppliancePurchaseAsyncClient.class);

    /**
     * Used both to create request signers and to resolve region endpoints, so all of them refer to
     * the same service.
     */
    public static final Service SERVICE = Services.create("TRANSFERAPPLIANCEPURCHASE", "datatransferservice");


    private final RestClient client;
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Creates a new TransferAppliancePurchaseAsyncClient.
     * <p>
     * Note: Avoid creating multiple clients for the same {@link Service}.
     *
     * @param authenticationDetailsProvider the authentication details provider, which will provide
     *                                      the security credentials with which to authorize service requests
     */
    public TransferAppliancePurchaseAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // A null configuration is passed through unchanged to the RestClient factory.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Creates a new TransferAppliancePurchaseAsyncClient with the provided authentication and client configuration.
     * <p>
     * Note: Avoid creating multiple clients for the same {@link Service}.
     *
     * @param authenticationDetailsProvider the signing strategy provider, which will provide
     *                                      the security credentials with which to authorize service requests
     * @param configuration                 the client configuration to use
     */
    public TransferAppliancePurchaseAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        // A null configurator is passed through, so only the built-in HTTP client configuration
        // applies.
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Creates a new TransferAppliancePurchaseAsyncClient with the provided authentication, client configuration, and a configurator for the HTTP client.
     * <p>
     * Note: Avoid creating multiple clients for the same {@link Service}.
     *
     * @param authenticationDetailsProvider the signing strategy provider, which will provide
     *                                      the security credentials with which to authorize service requests
     * @param configuration                 the client configuration to use
     * @param clientConfigurator            the HTTP client configurator to use for customization after the BMC configurator is done
     */
    public TransferAppliancePurchaseAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        // The simpler constructors all sign with the standard strategy unless a factory is
        // supplied.
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Creates a new TransferAppliancePurchaseAsyncClient with the provided authentication, client configuration, a configurator for the HTTP client, and a request signer factory.
     *
     * @param authenticationDetailsProvider   the signing strategy provider, which will provide
     *                                        the security credentials with which to authorize service requests
     * @param configuration                   the client configuration to use
     * @param clientConfigurator              the HTTP client configurator to use for customization after the BMC configurator is done
     * @param defaultRequestSignerFactory     the request signer factory to use
     */
    public TransferAppliancePurchaseAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration,
            ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory) {
        // An empty, mutable list stands for "no additional configurators", rather than null.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, new ArrayList<ClientConfigurator>());
    }

    /**
     * Creates a new TransferAppliancePurchaseAsyncClient with the provided authentication, client configuration, a configurator for the HTTP client, a request signer factory, and (optionally)
     * a set of additional configurators to run before the client is finalized.
     *
     * @param authenticationDetailsProvider   the signing strategy provider, which will provide
     *                                        the security credentials with which to authorize service requests
     * @param configuration                   the client configuration to use
     * @param clientConfigurator              the HTTP client configurator to use for customization after the BMC configurator is done
     * @param defaultRequestSignerFactory     the request signer factory to use
     * @param additionalClientConfigurators   an optional group of configurators to run before the client is finalized
     */
    public TransferAppliancePurchaseAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration,
            ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint leaves endpoint selection to the provider's region.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, additionalClientConfigurators, null);
    }

    /**
     * Creates a new TransferAppliancePurchaseAsyncClient with the provided authentication, client configuration, a configurator for the HTTP client, a request signer factory, (optionally)
     * a set of additional configurators to run before the client is finalized, and a custom endpoint.
     *
     * @param authenticationDetailsProvider   the signing strategy provider, which will provide
     *                                        the security credentials with which to authorize service requests
     * @param configuration                   the client configuration to use
     * @param clientConfigurator              the HTTP client configurator to use for customization after the BMC configurator is done
     * @param defaultRequestSignerFactory     the request signer factory to use
     * @param additionalClientConfigurators   an optional group of configurators to run before the client is finalized
     * @param endpoint                        the HTTP endpoint of the service (overrides any region set in authenticationDetailsProvider)
     */
    public TransferAppliancePurchaseAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration,
            ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        // Supplies the default factories for every signing strategy. The per-strategy loop in the
        // last constructor relies on finding one for each value.
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                defaultRequestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                additionalClientConfigurators, endpoint);
    }

    /**
     * Creates a new TransferAppliancePurchaseAsyncClient with the provided authentication, client configuration, a configurator for the HTTP client, a request signer factory, (optionally)
     * a set of additional configurators to run before the client is finalized, and a custom endpoint.
     *
     * @param authenticationDetailsProvider          the signing strategy provider, which will provide
     *                                               the security credentials with which to authorize service requests
     * @param configuration                          the client configuration to use
     * @param clientConfigurator                     the HTTP client configurator to use for customization after the BMC configurator is done
     * @param defaultRequestSignerFactory            the request signer factory to use
     * @param signingStrategyRequestSignerFactories  the signing strategy request signer factory map to use
     * @param additionalClientConfigurators          an optional group of configurators to run before the client is finalized
     * @param endpoint                               the HTTP endpoint of the service (overrides any region set in authenticationDetailsProvider)
     */
    public TransferAppliancePurchaseAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration,
            ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        // The provider is stored before the signers are created, because both the signers and
        // later refresh checks read this field.
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();
        // The default signer is always created, so defaultRequestSignerFactory must be non-null
        // even when the per-strategy map is filled.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(
                SERVICE, this.authenticationDetailsProvider);

        final Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();

        // Per-strategy signers are built only for BasicAuthenticationDetailsProvider; for any
        // other provider the map stays empty and only the default signer is available. The map of
        // factories must then hold an entry for every SigningStrategy value, because a missing
        // entry makes get(s) return null and the loop throws NullPointerException.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        // The RestClient must exist before the region and endpoint steps below, since setRegion
        // and setEndpoint both end in client.setEndpoint.
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            // A region-capable provider that returns no region leaves the endpoint untouched here.
            // In that case the endpoint argument is the only source of an endpoint.
            if (provider.getRegion() != null) {
                this.setRegion(provider.getRegion());
                if (endpoint != null) {
                    // Only logged, because the endpoint step further down will replace the region
                    // endpoint just set.
                    LOG.info("Authentication details provider configured for region '{}', but " +
                            "endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                        provider.getRegion(), endpoint);
                }
            }
        }
        // This runs after the region block on purpose, so an explicit endpoint always replaces the
        // one derived from the provider's region. It only does so if that block did not throw. A
        // region with no known endpoint for SERVICE makes setRegion(Region) throw
        // IllegalArgumentException, and construction then fails before this override is reached.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * Builders always target SERVICE.
     */
    public static Builder builder() {
            return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Every endpoint change, whether it comes from a region, a region id or an explicit value,
        // passes through here and is logged.
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // The endpoint is looked up for this client's SERVICE only; a region that is known but
        // lacks this service ends in the exception below.
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
            return;
        }
        // Reached only when the region has no endpoint for SERVICE; the endpoint stays unchanged.
        throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
    }

    @Override
    public void setRegion(String regionId) {
        // Normalize the region string to lower case in case the user provides a different case string.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        // The lower-cased id is what is looked up, what is logged, and what the fallback endpoint
        // is formatted from. A null regionId throws NullPointerException before this point.
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            // Logged so that an endpoint built from the pattern can be traced back to an
            // unrecognised id.
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // If we don't recognize the region, fall back on the behavior of building the URL
            // from the region pattern
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }


    @Override
    public void close() {
        // Closes the underlying RestClient; requests sent after this use a closed client.
        this.client.close();
    }


    /**

     * Create Transfer Appliance Purchase

     *

     * Create Purchase for an Transfer Appliance.

     *

     * @param request The request object containing the details to send

     * @param handler The request handler to invoke upon completion, may be null.

     * @return A {@link Future Future&lt;CreateTransferAppliancePurchaseResponse&gt;} that can be used to get the

     *     response, or used to check if the request completed.

     */
    @Override
        public Future<CreateTransferAppliancePurchaseResponse> createTransferAppliancePurchase(
            CreateTransferAppliancePurchaseRequest request,
        final AsyncHandler<CreateTransferAppliancePurchaseRequest, CreateTransferAppliancePurchaseResponse> handler) {
        LOG.trace("Called async createTransferAppliancePurchase");

        // The request is intercepted once, and only the intercepted copy is used afterwards: for
        // building the invocation, for the body, for the consumers, and for every retry. The
        // caller's original object is never sent directly.
        final CreateTransferAppliancePurchaseRequest interceptedRequest = CreateTransferAppliancePurchaseConverter.interceptRequest(
                request);
        // The invocation builder is created once and shared by the first attempt and both retry
        // paths, so a retry goes to the same target as the first call.
        WrappedInvocationBuilder ib = CreateTransferAppliancePurchaseConverter.fromRequest(client, interceptedRequest);
    Function<javax.ws.rs.core.Response, CreateTransferAppliancePurchaseResponse> transformer = CreateTransferAppliancePurchaseConverter.fromResponse();

        // Stays the caller's handler, possibly null, when no token refresh is possible.
        AsyncHandler<CreateTransferAppliancePurchaseRequest, CreateTransferAppliancePurchaseResponse> handlerToUse = handler;
        if (handler != null &&
            this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The caller's handler is wrapped only when one was given and the provider can refresh
            // its token. The wrapper's retryCall re-sends the same intercepted request and
            // invocation builder. Its consumers are bound to the wrapper itself, so a retried
            // result passes through the wrapper again rather than straight to the caller's
            // handler.
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<CreateTransferAppliancePurchaseRequest, CreateTransferAppliancePurchaseResponse>(
                (RefreshableOnNotAuthenticatedProvider<String>) this.authenticationDetailsProvider,
                handler) {

                @Override
                public void retryCall() {
                    Consumer<javax.ws.rs.core.Response> onSuccess =
                        new SuccessConsumer<>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);
                    // Create sends the purchase details as the POST body. A retry must pass the
                    // same body as the first call, or the retried request would differ from the
                    // one that failed authentication.
                    client.post(
                        ib,
                        interceptedRequest.getCreateTransferAppliancePurchaseDetails(),
                        interceptedRequest,
                        onSuccess,
                        onError);
                }
            };
        }

        // These consumers deliver the first attempt's result to handlerToUse, which is either the
        // wrapper or the caller's handler.
        Consumer<javax.ws.rs.core.Response> onSuccess =
            new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);
        final Future<javax.ws.rs.core.Response> responseFuture = this.client.post(
            ib,
            interceptedRequest.getCreateTransferAppliancePurchaseDetails(),
            interceptedRequest,
            onSuccess,
            onError
        );

        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // With a refreshable provider the returned future can re-issue the call through the
            // supplier below. That retry reuses the onSuccess and onError built above, so a
            // retried response still reaches handlerToUse. For any other provider no retry is
            // possible and the future only converts the response.
            return new RefreshAuthTokenTransformingFuture<>(
                responseFuture,
                transformer,
                (RefreshableOnNotAuthenticatedProvider<String>) this.authenticationDetailsProvider,
                new Supplier<Future<Response>>() {
                    @Override
                    public Future<Response> get() {
                        return client.post(
                            ib,
                            interceptedRequest.getCreateTransferAppliancePurchaseDetails(),
                            interceptedRequest,
                            onSuccess,
                            onError);
                    }
                }
            );
        }
        // The plain path converts the raw response with the converter's transformer and never
        // retries.
        return new TransformingFuture<>(responseFuture, transformer);
    }

    /**

     * Get Transfer Appliance Purchase

     *

     * Gets an Transfer Appliance purchase.

     *

     * @param request The request object containing the details to send

     * @param handler The request handler to invoke upon completion, may be null.

     * @return A {@link Future Future&lt;GetTransferAppliancePurchaseResponse&gt;} that can be used to get the

     *     response, or used to check if the request completed.

     */
    @Override
        public Future<GetTransferAppliancePurchaseResponse> getTransferAppliancePurchase(
            GetTransferAppliancePurchaseRequest request,
        final AsyncHandler<GetTransferAppliancePurchaseRequest, GetTransferAppliancePurchaseResponse> handler) {
        LOG.trace("Called async getTransferAppliancePurchase");

        final GetTransferAppliancePurchaseRequest interceptedRequest = GetTransferAppliancePurchaseConverter.interceptRequest(
                request);
        WrappedInvocationBuilder ib = GetTransferAppliancePurchaseConverter.fromRequest(client, interceptedRequest);
    Function<javax.ws.rs.core.Response, GetTransferAppliancePurchaseResponse> transformer = GetTransferAppliancePurchaseConverter.fromResponse();

        AsyncHandler<GetTransferAppliancePurchaseRequest, GetTransferAppliancePurchaseResponse> handlerToUse = handler;
        if (handler != null &&
            this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<GetTransferAppliancePurchaseRequest, GetTransferAppliancePurchaseResponse>(
                (RefreshableOnNotAuthenticatedProvider<String>) this.authenticationDetailsProvider,
                handler) {

                @Override
                public void retryCall() {
                    Consumer<javax.ws.rs.core.Response> onSuccess =
                        new SuccessConsumer<>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);
                    // Get carries no body. Only the invocation builder and the intercepted request
                    // are needed to repeat the call.
                    client.get(
                        ib,
                        interceptedRequest,
                        onSuccess,
                        onError);
                }
            };
        }

        Consumer<javax.ws.rs.core.Response> onSuccess =
            new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);
        final Future<javax.ws.rs.core.Response> responseFuture = this.client.get(
            ib,
            interceptedRequest,
            onSuccess,
            onError
        );

        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                responseFuture,
                transformer,
                (RefreshableOnNotAuthenticatedProvider<String>) this.authenticationDetailsProvider,
                new Supplier<Future<Response>>() {
                    @Override
                    public Future<Response> get() {
                        return client.get(
                            ib,
                            interceptedRequest,
                            onSuccess,
                            onError);
                    }
                }
            );
        }
        // Same plain conversion for get, with no retry.
        return new TransformingFuture<>(responseFuture, transformer);
    }

    /**

     * List Transfer Appliance Purchases

     *

     * Lists Transfer Appliance purchases.

     *

     * @param request The request object containing the details to send

     * @param handler The request handler to invoke upon completion, may be null.

     * @return A {@link Future Future&lt;ListTransferAppliancePurchasesResponse&gt;} that can be used to get the

     *     response, or used to check if the request completed.

     */
    @Override
        public Future<ListTransferAppliancePurchasesResponse> listTransferAppliancePurchases(
            ListTransferAppliancePurchasesRequest request,
        final AsyncHandler<ListTransferAppliancePurchasesRequest, ListTransferAppliancePurchasesResponse> handler) {
        LOG.trace("Called async listTransferAppliancePurchases");

        final ListTransferAppliancePurchasesRequest interceptedRequest = ListTransferAppliancePurchasesConverter.interceptRequest(
                request);
        WrappedInvocationBuilder ib = ListTransferAppliancePurchasesConverter.fromRequest(client, interceptedRequest);
    Function<javax.ws.rs.core.Response, ListTransferAppliancePurchasesResponse> transformer = ListTransferAppliancePurchasesConverter.fromResponse();

        AsyncHandler<ListTransferAppliancePurchasesRequest, ListTransferAppliancePurchasesResponse> handlerToUse = handler;
        if (handler != null &&
            this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<ListTransferAppliancePurchasesRequest, ListTransferAppliancePurchasesResponse>(
                (RefreshableOnNotAuthenticatedProvider<String>) this.authenticationDetailsProvider,
                handler) {

                @Override
                public void retryCall() {
                    Consumer<javax.ws.rs.core.Response> onSuccess =
                        new SuccessConsumer<>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);
                    // List carries no body either, so retries repeat the GET with the same
                    // invocation builder and intercepted request.
                    client.get(
                        ib,
                        interceptedRequest,
                        onSuccess,
                        onError);
                }
            };
        }

        Consumer<javax.ws.rs.core.Response> onSuccess =
            new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);
        final Future<javax.ws.rs.core.Response> responseFuture = this.client.get(
            ib,
            interceptedRequest,
            onSuccess,
            onError
        );

        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                responseFuture,
                transformer,
                (RefreshableOnNotAuthenticatedProvider<String>) this.authenticationDetailsProvider,
                new Supplier<Future<Response>>() {
                    @Override
                    public Future<Response> get() {
                        return client.get(
                            ib,
                            interceptedRequest,
                            onSuccess,
                            onError);
                    }
                }
            );
        }
        // Same plain conversion for list, with no retry.
        return new TransformingFuture<>(responseFuture, transformer);
    }

    /**

     * Update Transfer Appliance Purchase

     *

     * Updates an existing Transfer Appliance purchase.

     *

     * @param request The request object containing the details to send

     * @param handler The request handler to invoke upon completion, may be null.

     * @return A {@link Future Future&lt;UpdateTransferAppliancePurchaseResponse&gt;} that can be used to get the

     *     response, or used to check if the request completed.

     */
    @Override
        public Future<UpdateTransferAppliancePurchaseResponse> updateTransferAppliancePurchase(
            UpdateTransferAppliancePurchaseRequest request,
        final AsyncHandler<UpdateTransferAppliancePurchaseRequest, UpdateTransferAppliancePurchaseResponse> handler) {
        LOG.trace("Called async updateTransferAppliancePurchase");

        final UpdateTransferAppliancePurchaseRequest interceptedRequest = UpdateTransferAppliancePurchaseConverter.interceptRequest(
                request);
        WrappedInvocationBuilder ib = UpdateTransferAppliancePurchaseConverter.fromRequest(client, interceptedRequest);
    Function<javax.ws.rs.core.Response, UpdateTransferAppliancePurchaseResponse> transformer = UpdateTransferAppliancePurchaseConverter.fromResponse();

        AsyncHandler<UpdateTransferAppliancePurchaseRequest, UpdateTransferAppliancePurchaseResponse> handlerToUse = handler;
        if (handler != null &&
            this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<UpdateTransferAppliancePurchaseRequest, UpdateTransferAppliancePurchaseResponse>(
                (RefreshableOnNotAuthenticatedProvider<String>) this.authenticationDetailsProvider,
                handler) {

                @Override
                public void retryCall() {
                    Consumer<javax.ws.rs.core.Response> onSuccess =
                        new SuccessConsumer<>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);
                    // Update sends its details as the PUT body. The first call and both retry
                    // paths must pass the same body.
                    client.put(
                        ib,
                        interceptedRequest.getUpdateTransferAppliancePurchaseDetails(),
                        interceptedRequest,
                        onSuccess,
                        onError);
                }
            };
        }

        Consumer<javax.ws.rs.core.Response> onSuccess =
            new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);
        final Future<javax.ws.rs.core.Response> responseFuture = this.client.put(
            ib,
            interceptedRequest.getUpdateTransferAppliancePurchaseDetails(),
            interceptedRequest,
            onSuccess,
            onError
        );

        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                responseFuture,
                transformer,
                (RefreshableOnNotAuthenticatedProvider<String>) this.authenticationDetailsProvider,
                new Supplier<Future<Response>>() {
                    @Override
                    public Future<Response> get() {
                        return client.put(
                            ib,
                            interceptedRequest.getUpdateTransferAppliancePurchaseDetails(),
                            interceptedRequest,
                            onSuccess,
                            onError);
                    }
                }
            );
        }
        // Same plain conversion for update, with no retry.
        return new TransformingFuture<>(responseFuture, transformer);
    }

    /**
     * Package-private access to the underlying RestClient; nothing outside this package can reach
     * it through this client.
     */
    RestClient getClient() {
        return client;
    }

    /**
     * Builder for this client, keyed to SERVICE so that regional endpoint resolution uses the
     * right service.
     */
    public static class Builder extends RegionalClientBuilder<Builder, TransferAppliancePurchaseAsyncClient> {
        private Builder(Service service) {
            super(service);
            // Builders start with standard request signing; a signer factory set on the builder
            // later replaces this one.
            requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public TransferAppliancePurchaseAsyncClient build(@NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // @NonNull alone does not guarantee a runtime check, so null is rejected explicitly
            // here before any client state is built.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }
            // The builder's configuration, configurators, signer factory and endpoint are passed
            // as they are. A null endpoint means the endpoint comes from the provider's region, if
            // it has one.
            return new TransferAppliancePurchaseAsyncClient(
                authenticationDetailsProvider,
                this.configuration,
                this.clientConfigurator,
                this.requestSignerFactory,
                this.additionalClientConfigurators,
                this.endpoint);
        }
    }
}
