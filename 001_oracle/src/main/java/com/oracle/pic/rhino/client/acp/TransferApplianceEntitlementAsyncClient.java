/*
 * Asynchronous client for a transfer appliance entitlement service. Each public operation turns a
 * request object into a signed HTTP call on one shared RestClient and returns a Future of the
 * typed response, and it can also report to an AsyncHandler. The constructors all lead into one
 * that builds the RestClient from signer factories and configurators. That constructor then sets
 * the endpoint from the provider's region or from an explicit endpoint, and the explicit endpoint
 * wins. Every operation follows the same steps: intercept the request through its converter, build
 * an invocation, take a response transformer, then wrap the handler and Future for re-sending when
 * the provider is a RefreshableOnNotAuthenticatedProvider. setEndpoint and setRegion change the
 * endpoint of the single RestClient that every operation uses.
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
import com.oracle.pic.rhino.client.acp.internal.http.DeleteTransferApplianceEntitlementConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetBillingStatusConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetPropertyOverrideConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetTransferApplianceEntitlementConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListBillingStatusConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListTransferApplianceEntitlementsConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateTransferApplianceEntitlementConverter;
import com.oracle.pic.rhino.client.acp.requests.DeleteTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest;
import com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest;
import com.oracle.pic.rhino.client.acp.requests.GetTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.client.acp.requests.ListBillingStatusRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferApplianceEntitlementsRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.client.acp.responses.DeleteTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.client.acp.responses.GetBillingStatusResponse;
import com.oracle.pic.rhino.client.acp.responses.GetPropertyOverrideResponse;
import com.oracle.pic.rhino.client.acp.responses.GetTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.client.acp.responses.ListBillingStatusResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferApplianceEntitlementsResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceEntitlementResponse;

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
 * Holds one RestClient and one provider for its whole lifetime. The provider's runtime type
 * decides which signers the constructor builds and whether each call gets the re-send wrapping.
 */
public class TransferApplianceEntitlementAsyncClient implements TransferApplianceEntitlementAsync {
    private static final Logger LOG = LoggerFactory
        .getLogger(TransferApplianceEntitlementAsyncClient.class);

    /**
     * Service descriptor given to every signer factory and used by setRegion to look up this
     * service's endpoint in a Region. It also appears in the message when a region has no known
     * endpoint for it.
     */
    public static final Service SERVICE = Services.create("TRANSFERAPPLIANCEENTITLEMENT", "datatransferservice");

    /**
     * Single RestClient used by every operation, every re-send and every endpoint change.
     * setEndpoint mutates it in place, so a new endpoint applies to all later calls from this
     * instance.
     */
    private final RestClient client;

    /**
     * Kept after construction because each operation tests it against
     * RefreshableOnNotAuthenticatedProvider to choose between the re-sending and the plain handler
     * and Future.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;


    /**
     * Shortest form. It ends in the final constructor with a null configuration, a null
     * configurator, a STANDARD signer factory, an empty configurator list, the library's default
     * per-strategy signer map and a null endpoint.
     */
    public TransferApplianceEntitlementAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    /**
     * A null configuration is not replaced along the chain. It reaches restClientFactory.create
     * unchanged.
     */
    public TransferApplianceEntitlementAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                                                   ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Defaults the signer factory to the STANDARD strategy. This overload and the two shorter ones
     * accept only a BasicAuthenticationDetailsProvider, while the longer ones take any
     * AbstractAuthenticationDetailsProvider.
     */
    public TransferApplianceEntitlementAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                                                   ClientConfiguration configuration,
                                                   ClientConfigurator clientConfigurator) {
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Supplies a new empty list, so no additional configurators are applied unless a caller passes
     * some.
     */
    public TransferApplianceEntitlementAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                                   ClientConfiguration configuration,
                                                   ClientConfigurator clientConfigurator,
                                                   RequestSignerFactory defaultRequestSignerFactory) {
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<ClientConfigurator>());
    }

    /**
     * Endpoint defaults to null, which leaves the choice of endpoint to the provider's region in
     * the final constructor.
     */
    public TransferApplianceEntitlementAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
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
     * Adds the library's default map from signing strategy to signer factory. Builder.build also
     * reaches the final constructor through this overload.
     */
    public TransferApplianceEntitlementAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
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
                endpoint
        );
    }

    /**
     * All other constructors end here. The RestClient is created before setRegion or setEndpoint
     * is called, because both write to it. For example, a provider that reports a region, combined
     * with an explicit endpoint string, first gets the regional endpoint, then logs the conflict,
     * and finally has that endpoint replaced by the explicit one.
     */
    public TransferApplianceEntitlementAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                                   ClientConfiguration configuration,
                                                   ClientConfigurator clientConfigurator,
                                                   RequestSignerFactory defaultRequestSignerFactory,
                                                   Map<SigningStrategy, RequestSignerFactory>
                                                           signingStrategyRequestSignerFactories,
                                                   List<ClientConfigurator> additionalClientConfigurators,
                                                   String endpoint) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        // Builds the factory from the caller's configurator and any additional configurators. It
        // does this before any signer is created.
        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();

        // The default signer is created from the supplied factory for every provider type. The
        // per-strategy map below is passed next to it.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(
                SERVICE, this.authenticationDetailsProvider);

        // Per-strategy signers are built only when the provider is a
        // BasicAuthenticationDetailsProvider. For any other provider the map stays empty and the
        // RestClient receives just the default signer.
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // Each SigningStrategy value needs an entry in signingStrategyRequestSignerFactories,
            // because the result of get(s) is used directly to create a signer.
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s)
                        .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);
        // The provider's region is applied only if the provider also implements RegionProvider and
        // returns a non-null region. Otherwise no endpoint is set here unless an explicit one
        // follows.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider)this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                setRegion(provider.getRegion());
                // The region is applied before this check. So if the region has no known endpoint
                // for SERVICE, setRegion throws IllegalArgumentException before the explicit
                // endpoint is reached.
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but " +
                                    "endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(), endpoint);
                }
            }
        }
        // Runs last, so an explicit endpoint replaces any endpoint derived from the region.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * Returns a Builder bound to SERVICE. Its build method requires a non-null provider.
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /**
     * Passes the value straight to the shared RestClient with no checks of its own. It is logged
     * at info level first.
     */
    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);

    }

    /**
     * Resolves this service's endpoint from the Region. If the region has none for SERVICE, it
     * throws IllegalArgumentException and the current endpoint stays unchanged.
     */
    @Override
    public void setRegion(final Region region) {
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (!endpoint.isPresent()) {
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
        setEndpoint(endpoint.get());
    }

    @Override
    public void setRegion(String regionId) {
        // Lowercases with Locale.ENGLISH so the lookup does not depend on the JVM's default
        // locale. For example, "US-ASHBURN-1" becomes "us-ashburn-1" before the call to
        // Region.fromRegionId.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            // Reached when fromRegionId rejects the id, and also when a known region lacks an
            // endpoint for SERVICE, because setRegion(Region) throws the same exception type. In
            // both cases the endpoint is built from the default format using the lowercased id.
            LOG.info(
                    "Unknown regionId '{}', falling back to default endpoint format",
                    regionId);
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    /**
     * Closes the one RestClient that all operations and re-sends of this instance use.
     */
    @Override
    public void close() {
        client.close();
    }

    /**
     * Sends an HTTP DELETE for an entitlement. The returned Future gives the transformed response,
     * and the handler, when present, is told of the outcome through the success and error
     * consumers.
     */
    @Override
    public Future<DeleteTransferApplianceEntitlementResponse> deleteTransferApplianceEntitlement(
        DeleteTransferApplianceEntitlementRequest request,
        final AsyncHandler<DeleteTransferApplianceEntitlementRequest, DeleteTransferApplianceEntitlementResponse>
                handler) {

        LOG.trace("Called async deleteTransferApplianceEntitlement");
        // Everything below, including any re-send, uses the request returned by the converter, not
        // the argument passed in.
        final DeleteTransferApplianceEntitlementRequest interceptedRequest = DeleteTransferApplianceEntitlementConverter.interceptRequest(request);

        // The invocation builder is created once and reused by the first send and by every
        // re-send.
        WrappedInvocationBuilder ib = DeleteTransferApplianceEntitlementConverter.fromRequest(client, interceptedRequest);
        // Maps a raw Response to the typed response. The success consumer and the returned Future
        // share the same transformer.
        final Function<Response, DeleteTransferApplianceEntitlementResponse> transformer =
            DeleteTransferApplianceEntitlementConverter.fromResponse();
        AsyncHandler<DeleteTransferApplianceEntitlementRequest, DeleteTransferApplianceEntitlementResponse>
                handlerToUse = handler;
        // The handler is wrapped only when it is non-null and the provider is refreshable. A null
        // handler stays null and is passed to the consumers as is.
        if (handler != null && this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<DeleteTransferApplianceEntitlementRequest, DeleteTransferApplianceEntitlementResponse>(((RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider),
                            handler) {
                        // Builds new consumers that report to this wrapper rather than to the
                        // caller's handler. The result of a re-sent DELETE therefore comes back
                        // through the same wrapper.
                        @Override
                        public void retryCall() {
                            final Consumer<Response> onSuccess = new SuccessConsumer<>(this,
                                    transformer, interceptedRequest);
                            final Consumer<Throwable> onError = new ErrorConsumer<>(this,
                                    interceptedRequest);
                            client.delete(ib, interceptedRequest, onSuccess, onError);
                        }
                    };
        }

        // Built from handlerToUse, so with a refreshable provider every completion passes through
        // the wrapping handler before the caller's handler.
        final Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer,
                interceptedRequest);
        final Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse,
                interceptedRequest);

        // The DELETE is sent here, before the returned Future exists. The wrapper below only
        // adapts the result of this call that is already running.
        Future<Response> responseFuture = client.delete(ib, interceptedRequest, onSuccess, onError);
        // For a refreshable provider, the Future also gets a Supplier that sends the same DELETE
        // again with the same builder, request and consumers. Otherwise a plain TransformingFuture
        // applies the transformer to the single response.
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<Response, DeleteTransferApplianceEntitlementResponse>(
                    responseFuture, transformer,
                    ((RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider),
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.delete(ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        } else {
            return new TransformingFuture<Response, DeleteTransferApplianceEntitlementResponse>(
                    responseFuture, transformer);
        }

    }


    /**
     * Sends an HTTP GET for billing status, using the same intercept, build, wrap and send steps
     * as the delete operation.
     */
    @Override
    public Future<GetBillingStatusResponse> getBillingStatus(
        GetBillingStatusRequest request,
        final AsyncHandler<GetBillingStatusRequest, GetBillingStatusResponse>
                handler) {

        LOG.trace("Called async getBillingStatus");
        // After this line only the converter's returned request is used. Its fields build the
        // invocation and are given to both consumers.
        final GetBillingStatusRequest interceptedRequest = GetBillingStatusConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = GetBillingStatusConverter.fromRequest(client, interceptedRequest);
        final Function<Response, GetBillingStatusResponse> transformer =
            GetBillingStatusConverter.fromResponse();
        AsyncHandler<GetBillingStatusRequest, GetBillingStatusResponse>
                handlerToUse = handler;
        // Same condition as the other operations: the handler is wrapped only for a non-null
        // handler together with a refreshable provider.
        if (handler != null && this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<GetBillingStatusRequest, GetBillingStatusResponse>(((RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider),
                            handler) {
                        // Sends the GET again with consumers bound to this wrapper, reusing the
                        // builder that was built once above.
                        @Override
                        public void retryCall() {
                            final Consumer<Response> onSuccess = new SuccessConsumer<>(this,
                                    transformer, interceptedRequest);
                            final Consumer<Throwable> onError = new ErrorConsumer<>(this,
                                    interceptedRequest);
                            client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    };
        }

        final Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer,
                interceptedRequest);
        final Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse,
                interceptedRequest);

        // The GET is sent immediately, whichever branch below is taken.
        Future<Response> responseFuture = client.get(ib, interceptedRequest, onSuccess, onError);
        // The Supplier repeats exactly this GET, so a re-send goes to whatever endpoint the shared
        // RestClient has at that moment.
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<Response, GetBillingStatusResponse>(
                    responseFuture, transformer,
                    ((RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider),
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        } else {
            return new TransformingFuture<Response, GetBillingStatusResponse>(
                    responseFuture, transformer);
        }

    }


    /**
     * Sends an HTTP GET for a property override, using the same pipeline and the same re-send
     * rules as the other read operations.
     */
    @Override
    public Future<GetPropertyOverrideResponse> getPropertyOverride(
        GetPropertyOverrideRequest request,
        final AsyncHandler<GetPropertyOverrideRequest, GetPropertyOverrideResponse>
                handler) {

        LOG.trace("Called async getPropertyOverride");
        // Later steps read their values from the intercepted request, not from the original
        // argument.
        final GetPropertyOverrideRequest interceptedRequest = GetPropertyOverrideConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = GetPropertyOverrideConverter.fromRequest(client, interceptedRequest);
        final Function<Response, GetPropertyOverrideResponse> transformer =
            GetPropertyOverrideConverter.fromResponse();
        AsyncHandler<GetPropertyOverrideRequest, GetPropertyOverrideResponse>
                handlerToUse = handler;
        // A caller without a handler gets no wrapper. With a refreshable provider, though, the
        // returned Future still carries the re-send Supplier.
        if (handler != null && this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<GetPropertyOverrideRequest, GetPropertyOverrideResponse>(((RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider),
                            handler) {
                        // Re-send path for the wrapped handler. It creates new consumers whose
                        // target is the wrapper itself.
                        @Override
                        public void retryCall() {
                            final Consumer<Response> onSuccess = new SuccessConsumer<>(this,
                                    transformer, interceptedRequest);
                            final Consumer<Throwable> onError = new ErrorConsumer<>(this,
                                    interceptedRequest);
                            client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    };
        }

        // These consumers are captured by the Supplier below, so a re-send reports to the same
        // handler as the first send.
        final Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer,
                interceptedRequest);
        final Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse,
                interceptedRequest);

        // Starts the GET before deciding how to wrap the returned Future.
        Future<Response> responseFuture = client.get(ib, interceptedRequest, onSuccess, onError);
        // The plain TransformingFuture branch is used whenever the provider does not implement
        // RefreshableOnNotAuthenticatedProvider.
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<Response, GetPropertyOverrideResponse>(
                    responseFuture, transformer,
                    ((RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider),
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        } else {
            return new TransformingFuture<Response, GetPropertyOverrideResponse>(
                    responseFuture, transformer);
        }

    }


    /**
     * Sends an HTTP GET for one entitlement and returns a Future of its typed response.
     */
    @Override
    public Future<GetTransferApplianceEntitlementResponse> getTransferApplianceEntitlement(
        GetTransferApplianceEntitlementRequest request,
        final AsyncHandler<GetTransferApplianceEntitlementRequest, GetTransferApplianceEntitlementResponse>
                handler) {

        LOG.trace("Called async getTransferApplianceEntitlement");
        // The converter's returned request is the only request object used from here on, including
        // by re-sends.
        final GetTransferApplianceEntitlementRequest interceptedRequest = GetTransferApplianceEntitlementConverter.interceptRequest(request);

        // Invocation builder built once from the intercepted request. Later sends do not rebuild
        // it.
        WrappedInvocationBuilder ib = GetTransferApplianceEntitlementConverter.fromRequest(client, interceptedRequest);
        final Function<Response, GetTransferApplianceEntitlementResponse> transformer =
            GetTransferApplianceEntitlementConverter.fromResponse();
        AsyncHandler<GetTransferApplianceEntitlementRequest, GetTransferApplianceEntitlementResponse>
                handlerToUse = handler;
        // Wraps the handler only if the provider can refresh after an authentication failure and a
        // handler was supplied.
        if (handler != null && this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<GetTransferApplianceEntitlementRequest, GetTransferApplianceEntitlementResponse>(((RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider),
                            handler) {
                        // Sends the GET again and routes its result through this wrapper instead
                        // of straight to the caller's handler.
                        @Override
                        public void retryCall() {
                            final Consumer<Response> onSuccess = new SuccessConsumer<>(this,
                                    transformer, interceptedRequest);
                            final Consumer<Throwable> onError = new ErrorConsumer<>(this,
                                    interceptedRequest);
                            client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    };
        }

        final Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer,
                interceptedRequest);
        final Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse,
                interceptedRequest);

        // The GET goes out now. The transformer runs later, on the response.
        Future<Response> responseFuture = client.get(ib, interceptedRequest, onSuccess, onError);
        // The refreshable branch gives the Future the provider and a Supplier for the same GET.
        // The other branch just transforms the one response.
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<Response, GetTransferApplianceEntitlementResponse>(
                    responseFuture, transformer,
                    ((RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider),
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        } else {
            return new TransformingFuture<Response, GetTransferApplianceEntitlementResponse>(
                    responseFuture, transformer);
        }

    }


    /**
     * Sends an HTTP GET that lists billing statuses. It uses the same steps as the single-item
     * reads.
     */
    @Override
    public Future<ListBillingStatusResponse> listBillingStatus(
        ListBillingStatusRequest request,
        final AsyncHandler<ListBillingStatusRequest, ListBillingStatusResponse>
                handler) {

        LOG.trace("Called async listBillingStatus");
        // The request returned by the converter feeds the invocation builder and both consumers.
        final ListBillingStatusRequest interceptedRequest = ListBillingStatusConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = ListBillingStatusConverter.fromRequest(client, interceptedRequest);
        final Function<Response, ListBillingStatusResponse> transformer =
            ListBillingStatusConverter.fromResponse();
        AsyncHandler<ListBillingStatusRequest, ListBillingStatusResponse>
                handlerToUse = handler;
        // Without a handler, handlerToUse stays null, and both consumers below are created with
        // that null.
        if (handler != null && this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<ListBillingStatusRequest, ListBillingStatusResponse>(((RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider),
                            handler) {
                        // Re-sends the list GET unchanged, with the same builder and the same
                        // intercepted request.
                        @Override
                        public void retryCall() {
                            final Consumer<Response> onSuccess = new SuccessConsumer<>(this,
                                    transformer, interceptedRequest);
                            final Consumer<Throwable> onError = new ErrorConsumer<>(this,
                                    interceptedRequest);
                            client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    };
        }

        // The consumer transforms the Response with the same function the returned Future uses.
        final Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer,
                interceptedRequest);
        final Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse,
                interceptedRequest);

        // The call is made before the Future is wrapped. The wrapper does not send the first
        // request again.
        Future<Response> responseFuture = client.get(ib, interceptedRequest, onSuccess, onError);
        // Only a refreshable provider gets the Supplier that can send this GET again.
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<Response, ListBillingStatusResponse>(
                    responseFuture, transformer,
                    ((RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider),
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        } else {
            return new TransformingFuture<Response, ListBillingStatusResponse>(
                    responseFuture, transformer);
        }

    }


    /**
     * Sends an HTTP GET that lists entitlements. It follows the same intercept, build, wrap and
     * send order.
     */
    @Override
    public Future<ListTransferApplianceEntitlementsResponse> listTransferApplianceEntitlements(
        ListTransferApplianceEntitlementsRequest request,
        final AsyncHandler<ListTransferApplianceEntitlementsRequest, ListTransferApplianceEntitlementsResponse>
                handler) {

        LOG.trace("Called async listTransferApplianceEntitlements");
        // Every later step uses the converter's returned request, not the caller's argument.
        final ListTransferApplianceEntitlementsRequest interceptedRequest = ListTransferApplianceEntitlementsConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = ListTransferApplianceEntitlementsConverter.fromRequest(client, interceptedRequest);
        final Function<Response, ListTransferApplianceEntitlementsResponse> transformer =
            ListTransferApplianceEntitlementsConverter.fromResponse();
        AsyncHandler<ListTransferApplianceEntitlementsRequest, ListTransferApplianceEntitlementsResponse>
                handlerToUse = handler;
        // The wrapping condition is the same as in every other operation in this class.
        if (handler != null && this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<ListTransferApplianceEntitlementsRequest, ListTransferApplianceEntitlementsResponse>(((RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider),
                            handler) {
                        // Sends the list GET again with consumers that report to this wrapper.
                        @Override
                        public void retryCall() {
                            final Consumer<Response> onSuccess = new SuccessConsumer<>(this,
                                    transformer, interceptedRequest);
                            final Consumer<Throwable> onError = new ErrorConsumer<>(this,
                                    interceptedRequest);
                            client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    };
        }

        // Handler-facing consumers, shared by the first send and by the Future's Supplier.
        final Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer,
                interceptedRequest);
        final Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse,
                interceptedRequest);

        // The list GET is sent here, once per call of this method unless a re-send is triggered.
        Future<Response> responseFuture = client.get(ib, interceptedRequest, onSuccess, onError);
        // Refreshable providers get a Future that can send the same GET again. Others get a plain
        // transforming Future.
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<Response, ListTransferApplianceEntitlementsResponse>(
                    responseFuture, transformer,
                    ((RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider),
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        } else {
            return new TransformingFuture<Response, ListTransferApplianceEntitlementsResponse>(
                    responseFuture, transformer);
        }

    }


    /**
     * Sends an HTTP PUT that updates an entitlement, with the request's update details as the
     * body. Apart from the verb and the body, it follows the same steps as the other operations.
     */
    @Override
    public Future<UpdateTransferApplianceEntitlementResponse> updateTransferApplianceEntitlement(
        UpdateTransferApplianceEntitlementRequest request,
        final AsyncHandler<UpdateTransferApplianceEntitlementRequest, UpdateTransferApplianceEntitlementResponse>
                handler) {

        LOG.trace("Called async updateTransferApplianceEntitlement");
        // The body is also taken from this intercepted request, so the body that is sent is
        // whatever the converter's returned request holds.
        final UpdateTransferApplianceEntitlementRequest interceptedRequest = UpdateTransferApplianceEntitlementConverter.interceptRequest(request);

        // The builder is built once, and every PUT below reuses it.
        WrappedInvocationBuilder ib = UpdateTransferApplianceEntitlementConverter.fromRequest(client, interceptedRequest);
        final Function<Response, UpdateTransferApplianceEntitlementResponse> transformer =
            UpdateTransferApplianceEntitlementConverter.fromResponse();
        AsyncHandler<UpdateTransferApplianceEntitlementRequest, UpdateTransferApplianceEntitlementResponse>
                handlerToUse = handler;
        // The handler is wrapped only if it is present and the provider is refreshable.
        if (handler != null && this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<UpdateTransferApplianceEntitlementRequest, UpdateTransferApplianceEntitlementResponse>(((RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider),
                            handler) {
                        // Sends the PUT again, reading the details from the intercepted request
                        // each time, so every send uses the body that request holds at that
                        // moment.
                        @Override
                        public void retryCall() {
                            final Consumer<Response> onSuccess = new SuccessConsumer<>(this,
                                    transformer, interceptedRequest);
                            final Consumer<Throwable> onError = new ErrorConsumer<>(this,
                                    interceptedRequest);
                            client.put(ib, interceptedRequest.getUpdateTransferApplianceEntitlementDetails(), interceptedRequest, onSuccess, onError);
                        }
                    };
        }

        // These consumers also belong to the Supplier below, which reuses them when it sends the
        // PUT again.
        final Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer,
                interceptedRequest);
        final Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse,
                interceptedRequest);

        // Sends the PUT now, with the details object as the request body.
        Future<Response> responseFuture = client.put(ib, interceptedRequest.getUpdateTransferApplianceEntitlementDetails(), interceptedRequest, onSuccess, onError);
        // The re-send Supplier repeats the PUT with the same builder, body source and consumers.
        // Without a refreshable provider the one response is only transformed.
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<Response, UpdateTransferApplianceEntitlementResponse>(
                    responseFuture, transformer,
                    ((RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider),
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.put(ib, interceptedRequest.getUpdateTransferApplianceEntitlementDetails(), interceptedRequest, onSuccess, onError);
                        }
                    });
        } else {
            return new TransformingFuture<Response, UpdateTransferApplianceEntitlementResponse>(
                    responseFuture, transformer);
        }

    }


    /**
     * Package-private accessor for the shared RestClient, visible only inside this package.
     */
    RestClient getClient() {
        return client;
    }

    /**
     * Builder that creates the client from the configuration, configurator, signer factory, extra
     * configurators and endpoint held in the fields it inherits from RegionalClientBuilder.
     */
    public static class Builder extends RegionalClientBuilder<Builder, TransferApplianceEntitlementAsyncClient> {
        private Builder(Service service) {
            super(service);
            // Defaults the signer factory to the STANDARD strategy, the same default the short
            // constructors use.
            requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        /**
         * Calls the six-argument constructor, so the per-strategy signer factories are always the
         * library defaults.
         */
        @Override
        public TransferApplianceEntitlementAsyncClient build(
                @NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Explicit null check that names the parameter in its message. A null provider
            // therefore fails here, before any RestClient is built.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }


            // If the builder's endpoint is null, the provider's region (when it has one) decides
            // the endpoint in the final constructor.
            return new TransferApplianceEntitlementAsyncClient(
                    authenticationDetailsProvider, configuration, clientConfigurator,
                    requestSignerFactory, additionalClientConfigurators, endpoint);
        }
    }
}
