package com.oracle.pic.rhino.client.xacp;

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
import com.oracle.pic.rhino.client.xacp.internal.http.ActivateNfsDatasetConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.CreateNfsDatasetConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.DeactivateNfsDatasetConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.DeleteNfsDatasetConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.GetNfsDatasetConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.GetNfsDatasetSealManifestConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.GetNfsDatasetSealStatusConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.InitiateSealOnNfsDatasetConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.ListNfsDatasetsConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.ReopenNfsDatasetConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.UpdateNfsDatasetConverter;
import com.oracle.pic.rhino.client.xacp.requests.ActivateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.CreateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.DeactivateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.DeleteNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.GetNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.GetNfsDatasetSealManifestRequest;
import com.oracle.pic.rhino.client.xacp.requests.GetNfsDatasetSealStatusRequest;
import com.oracle.pic.rhino.client.xacp.requests.InitiateSealOnNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.ListNfsDatasetsRequest;
import com.oracle.pic.rhino.client.xacp.requests.ReopenNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.UpdateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.responses.ActivateNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.CreateNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.DeactivateNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.DeleteNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.GetNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.GetNfsDatasetSealManifestResponse;
import com.oracle.pic.rhino.client.xacp.responses.GetNfsDatasetSealStatusResponse;
import com.oracle.pic.rhino.client.xacp.responses.InitiateSealOnNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.ListNfsDatasetsResponse;
import com.oracle.pic.rhino.client.xacp.responses.ReopenNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.UpdateNfsDatasetResponse;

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
 * Async client for the NfsDataset service. Every operation follows the same steps: intercept the
 * request, build the invocation, pick the HTTP verb and dispatch through the shared RestClient.
 * With a RefreshableOnNotAuthenticatedProvider, both the handler and the returned future can
 * reissue the identical call.
 */
@SuppressWarnings({"RedundantCast", "JavadocReference", "PMD.UnnecessaryFullyQualifiedName"})
public class NfsDatasetAsyncClient implements NfsDatasetAsync  {
    private static final Logger LOG = LoggerFactory.getLogger(NfsDatasetAsyncClient.class);
    // SERVICE is used both to create request signers and to look up region endpoints. Changing it
    // affects signing and endpoint resolution together.
    public static final Service SERVICE = Services.create("NFSDATASET", "datatransferservice");

    /**
     * Service instance for NfsDataset.
     */
    private final RestClient client;

    /**
     * The auth provider used by this rest client
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Default constructor for the NfsDatasetAsyncClient class.
     * @param authenticationDetailsProvider the authentication details provider
     */
    public NfsDatasetAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Delegates with a null configuration, so the RestClient factory applies its own defaults.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Constructor for the NfsDatasetAsyncClient class that allows a Configuration object to be passed in
     * to allow control over certain behaviors.
     * @param authenticationDetailsProvider the authentication details provider for this client
     * @param configuration Client Configuration to be used by the client
     */
    public NfsDatasetAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Constructor for the NfsDatasetAsyncClient class that allow a Configuration object and
     * ClientConfigurator argument to be passed in that can override various other defaults from the
     * Configuration.
     * @param authenticationDetailsProvider the authentication details provider for this client
     * @param configuration Client Configuration to be used by the client
     * @param clientConfigurator ClientConfigurator that can override various defaults from the Configuration
     */
    public NfsDatasetAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
         // Defaults signing to SigningStrategy.STANDARD, the same default the Builder uses.
         this(authenticationDetailsProvider, configuration, clientConfigurator, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Constructor for the NfsDatasetAsyncClient class that allows a Configuration object, ClientConfigurator and
     * a custom RequestSignerFactory to be passed in to allow control over certain behaviors.
     * @param authenticationDetailsProvider the authentication details provider for this client
     * @param configuration Client Configuration to be used by the client
     * @param clientConfigurator ClientConfigurator to be used by the client
     * @param defaultRequestSignerFactory custom RequestSignerFactory to be used by the client
     */
    public NfsDatasetAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory) {
        // Starts with an empty, mutable list of additional configurators.
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                defaultRequestSignerFactory, new ArrayList<ClientConfigurator>());
    }

    /**
     * Constructor for the NfsDatasetAsyncClient class that allows a Configuration object, ClientConfigurator and
     * a custom RequestSignerFactory to be passed in to allow control over certain behaviors.
     * @param authenticationDetailsProvider the authentication details provider for this client
     * @param configuration Client Configuration to be used by the client
     * @param clientConfigurator ClientConfigurator to be used by the client
     * @param defaultRequestSignerFactory custom RequestSignerFactory to be used by the client
     * @param additionalClientConfigurators additionalClientConfigurators to be used by the client
     */
    public NfsDatasetAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint leaves endpoint selection to the provider's region, if any.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, additionalClientConfigurators, null);
    }

    /**
     * Constructor for the NfsDatasetAsyncClient class that allows a Configuration object, ClientConfigurator,
     * RequestSignerFactory and an endpoint to be passed in to allow control over certain behaviors.
     * @param authenticationDetailsProvider the authentication details provider for this client
     * @param configuration Client Configuration to be used by the client
     * @param clientConfigurator ClientConfigurator to be used by the client
     * @param defaultRequestSignerFactory custom RequestSignerFactory to be used by the client
     * @param additionalClientConfigurators additionalClientConfigurators to be used by the client
     * @param endpoint The endpoint to set on the client
     */public NfsDatasetAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        // Per-strategy signer factories always come from the library defaults on this path. Only
        // the default factory is caller-supplied.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators, endpoint);
    }

    /**
     * Constructor for the NfsDatasetAsyncClient class that allows a Configuration object, ClientConfigurator and
     * a custom RequestSignerFactory to be passed in to allow control over certain behaviors.
     * @param authenticationDetailsProvider the authentication details provider for this client
     * @param configuration Client Configuration to be used by the client
     * @param clientConfigurator ClientConfigurator to be used by the client
     * @param defaultRequestSignerFactory custom RequestSignerFactory to be used by the client
     * @param signingStrategyRequestSignerFactories Special RequestSignerFactories per signing strategy
     * @param additionalClientConfigurators additionalClientConfigurators to be used by the client
     * @param endpoint The endpoint to set on the client
     */
    public NfsDatasetAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories, List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        // The provider is stored first because the signers below are created from this field.
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
            .clientConfigurator(clientConfigurator)
            .additionalClientConfigurators(additionalClientConfigurators)
            .build();
        // The default signer comes from the caller's factory. The per-strategy signers below come
        // from the separate factory map.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(
            SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Only a BasicAuthenticationDetailsProvider gets a signer per strategy. For any other
        // provider the map stays empty and the RestClient holds only the default signer.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s: SigningStrategy.values()) {
                // Every SigningStrategy value must have an entry in
                // signingStrategyRequestSignerFactories. The result of get is dereferenced
                // directly, so a missing strategy raises NullPointerException during construction.
                requestSigners.put(s,
                        signingStrategyRequestSignerFactories
                                .get(s)
                                .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        // The RestClient must exist before any endpoint is set, because setRegion and setEndpoint
        // both write through client.
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);
        // The region from the provider is applied before the explicit endpoint, so that a later
        // setEndpoint call overrides it. If that region has no endpoint for SERVICE, setRegion
        // throws IllegalArgumentException and construction fails, even when an explicit endpoint
        // was also passed.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            // A provider whose region is null leaves the endpoint unset unless an explicit
            // endpoint follows.
            if (provider.getRegion() != null) {
                setRegion(provider.getRegion());
                // Only logged here. The actual override happens when setEndpoint runs after this
                // block.
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                             provider.getRegion(),
                             endpoint);
                }
            }
        }

        // This runs last, so an explicit endpoint always replaces one derived from the provider's
        // region.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * Create a new builder for this client.
     *
     * @return new builder instance
     */
    public static Builder builder() {
        // The builder is seeded with SERVICE so that regional endpoint resolution targets this
        // service.
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Logged at info on every change, including the ones made during construction.
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // This is Guava's Optional. Absence means the region defines no endpoint for SERVICE.
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
            return;
        }
        throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
    }

    @Override
    public void setRegion(String regionId) {
        // Region.fromRegionId(...) throws IllegalArgumentException if the regionId is unknown
        regionId = regionId.toLowerCase(Locale.ENGLISH);

        // The catch also covers a known region that has no endpoint for SERVICE, because
        // setRegion(Region) throws the same exception type. Such a region also falls back to the
        // default format, and the log line still calls the id unknown.
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Builds an endpoint from the service and the lowercased id, so unrecognised regions
            // can still be reached.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        // Releases the RestClient. Calls made after closing go to a closed client.
        client.close();
    }


   /**
     * Activates an NFS dataset.
     *
     * @param request the request to send
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler
     *   was given. The Future will return a {@link
     *   ActivateNfsDatasetResponse} instance.
     */
    @Override
    public Future<ActivateNfsDatasetResponse> activateNfsDataset(
            ActivateNfsDatasetRequest request,
            final com.oracle.bmc.responses.AsyncHandler<ActivateNfsDatasetRequest, ActivateNfsDatasetResponse> handler) {
        LOG.trace("Called async activateNfsDataset");

        // The intercepted request may differ from the one passed in. Every later step, retries
        // included, uses only interceptedRequest so that all attempts send the same content.
        ActivateNfsDatasetRequest interceptedRequest =
            ActivateNfsDatasetConverter.interceptRequest(request);
        // The invocation builder is built once and shared by the first call and every retry path.
        WrappedInvocationBuilder ib =
            ActivateNfsDatasetConverter.fromRequest(
                client,
                interceptedRequest);
        final Function<Response, ActivateNfsDatasetResponse> transformer =
                ActivateNfsDatasetConverter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<ActivateNfsDatasetRequest, ActivateNfsDatasetResponse> handlerToUse = handler;

        // Wrapping needs both a caller handler and a refreshable provider. With a null handler,
        // handlerToUse stays null and only the returned future reports the outcome.
        if(handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<ActivateNfsDatasetRequest, ActivateNfsDatasetResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    handler
            ) {
                // Retry consumers are bound to this wrapper, not to the caller's handler. A
                // repeated failure is then routed back through the wrapper, which can refresh
                // again before the caller is told.
                @Override
                public void retryCall() {
                    // Fresh consumers are built on every retry, so no state carries over from an
                    // earlier attempt.
                    Consumer<Response> onSuccess = new SuccessConsumer<>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                    // This must use the same HTTP verb, invocation builder and body as the first
                    // dispatch, so that a retry resends an identical request. Keep it in step with
                    // the call below.
                    client.put(ib, interceptedRequest.getDetails(), interceptedRequest, onSuccess, onError);
                }
            };
        }

        // The consumers target handlerToUse, so the first response reaches the refresh wrapper
        // whenever one was installed.
        Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        // The request is dispatched here, before the future is returned. Callbacks may therefore
        // fire before the caller receives the future.
        final Future<Response> responseFuture =
            client.put(ib, interceptedRequest.getDetails(), interceptedRequest, onSuccess, onError);

        // With a refreshable provider, the future can reissue the call through the supplier. The
        // supplier reuses the same onSuccess and onError, so a call reissued this way also
        // notifies handlerToUse.
        if(authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
               responseFuture,
               transformer,
               (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
               new Supplier<Future<Response>>() {
                   @Override
                   public Future<Response> get() {
                       return client.put(
                           ib, interceptedRequest.getDetails(), interceptedRequest, onSuccess, onError);
                   }
               }
           );
        }

        // Without a refreshable provider, the raw response future is only mapped through
        // transformer. No reissue is possible.
        return new TransformingFuture<>(responseFuture, transformer);
    }


   /**
     * Creates a new NFS dataset.
     *
     * @param request the request to send
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler
     *   was given. The Future will return a {@link
     *   CreateNfsDatasetResponse} instance.
     */
    @Override
    public Future<CreateNfsDatasetResponse> createNfsDataset(
            CreateNfsDatasetRequest request,
            final com.oracle.bmc.responses.AsyncHandler<CreateNfsDatasetRequest, CreateNfsDatasetResponse> handler) {
        // Same steps as activateNfsDataset, but dispatched as POST with the request details as the
        // body. The retry and supplier paths must also use POST.
        LOG.trace("Called async createNfsDataset");

        CreateNfsDatasetRequest interceptedRequest =
            CreateNfsDatasetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            CreateNfsDatasetConverter.fromRequest(
                client,
                interceptedRequest);
        final Function<Response, CreateNfsDatasetResponse> transformer =
                CreateNfsDatasetConverter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<CreateNfsDatasetRequest, CreateNfsDatasetResponse> handlerToUse = handler;

        if(handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<CreateNfsDatasetRequest, CreateNfsDatasetResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    handler
            ) {
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer<>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                    // Verb and body must match the first dispatch below.
                    client.post(ib, interceptedRequest.getDetails(), interceptedRequest, onSuccess, onError);
                }
            };
        }

        Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        final Future<Response> responseFuture =
            client.post(ib, interceptedRequest.getDetails(), interceptedRequest, onSuccess, onError);

        if(authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
               responseFuture,
               transformer,
               (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
               new Supplier<Future<Response>>() {
                   @Override
                   public Future<Response> get() {
                       return client.post(
                           ib, interceptedRequest.getDetails(), interceptedRequest, onSuccess, onError);
                   }
               }
           );
        }

        return new TransformingFuture<>(responseFuture, transformer);
    }


   /**
     * Deactivates an NFS dataset.
     *
     * @param request the request to send
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler
     *   was given. The Future will return a {@link
     *   DeactivateNfsDatasetResponse} instance.
     */
    @Override
    public Future<DeactivateNfsDatasetResponse> deactivateNfsDataset(
            DeactivateNfsDatasetRequest request,
            final com.oracle.bmc.responses.AsyncHandler<DeactivateNfsDatasetRequest, DeactivateNfsDatasetResponse> handler) {
        // Same steps as activateNfsDataset: PUT with the request details as the body on all three
        // dispatch paths.
        LOG.trace("Called async deactivateNfsDataset");

        DeactivateNfsDatasetRequest interceptedRequest =
            DeactivateNfsDatasetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            DeactivateNfsDatasetConverter.fromRequest(
                client,
                interceptedRequest);
        final Function<Response, DeactivateNfsDatasetResponse> transformer =
                DeactivateNfsDatasetConverter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<DeactivateNfsDatasetRequest, DeactivateNfsDatasetResponse> handlerToUse = handler;

        if(handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<DeactivateNfsDatasetRequest, DeactivateNfsDatasetResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    handler
            ) {
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer<>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                    client.put(ib, interceptedRequest.getDetails(), interceptedRequest, onSuccess, onError);
                }
            };
        }

        Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        final Future<Response> responseFuture =
            client.put(ib, interceptedRequest.getDetails(), interceptedRequest, onSuccess, onError);

        if(authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
               responseFuture,
               transformer,
               (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
               new Supplier<Future<Response>>() {
                   @Override
                   public Future<Response> get() {
                       return client.put(
                           ib, interceptedRequest.getDetails(), interceptedRequest, onSuccess, onError);
                   }
               }
           );
        }

        return new TransformingFuture<>(responseFuture, transformer);
    }


   /**
     * Deletes an NFS dataset.
     *
     * @param request the request to send
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler
     *   was given. The Future will return a {@link
     *   DeleteNfsDatasetResponse} instance.
     */
    @Override
    public Future<DeleteNfsDatasetResponse> deleteNfsDataset(
            DeleteNfsDatasetRequest request,
            final com.oracle.bmc.responses.AsyncHandler<DeleteNfsDatasetRequest, DeleteNfsDatasetResponse> handler) {
        // DELETE carries no body, so the request itself supplies everything the invocation needs.
        // All three dispatch paths use the same form.
        LOG.trace("Called async deleteNfsDataset");

        DeleteNfsDatasetRequest interceptedRequest =
            DeleteNfsDatasetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            DeleteNfsDatasetConverter.fromRequest(
                client,
                interceptedRequest);
        final Function<Response, DeleteNfsDatasetResponse> transformer =
                DeleteNfsDatasetConverter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<DeleteNfsDatasetRequest, DeleteNfsDatasetResponse> handlerToUse = handler;

        if(handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<DeleteNfsDatasetRequest, DeleteNfsDatasetResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    handler
            ) {
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer<>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                    // Must match the first dispatch below, without a body.
                    client.delete(ib, interceptedRequest, onSuccess, onError);
                }
            };
        }

        Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        final Future<Response> responseFuture =
            client.delete(ib, interceptedRequest, onSuccess, onError);

        if(authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
               responseFuture,
               transformer,
               (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
               new Supplier<Future<Response>>() {
                   @Override
                   public Future<Response> get() {
                       return client.delete(
                           ib, interceptedRequest, onSuccess, onError);
                   }
               }
           );
        }

        return new TransformingFuture<>(responseFuture, transformer);
    }


   /**
     * Gets an NFS dataset.
     *
     * @param request the request to send
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler
     *   was given. The Future will return a {@link
     *   GetNfsDatasetResponse} instance.
     */
    @Override
    public Future<GetNfsDatasetResponse> getNfsDataset(
            GetNfsDatasetRequest request,
            final com.oracle.bmc.responses.AsyncHandler<GetNfsDatasetRequest, GetNfsDatasetResponse> handler) {
        // GET without a body. The first call, the handler retry and the future retry all issue the
        // same GET.
        LOG.trace("Called async getNfsDataset");

        GetNfsDatasetRequest interceptedRequest =
            GetNfsDatasetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            GetNfsDatasetConverter.fromRequest(
                client,
                interceptedRequest);
        final Function<Response, GetNfsDatasetResponse> transformer =
                GetNfsDatasetConverter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<GetNfsDatasetRequest, GetNfsDatasetResponse> handlerToUse = handler;

        if(handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<GetNfsDatasetRequest, GetNfsDatasetResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    handler
            ) {
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer<>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                    client.get(ib, interceptedRequest, onSuccess, onError);
                }
            };
        }

        Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        final Future<Response> responseFuture =
            client.get(ib, interceptedRequest, onSuccess, onError);

        if(authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
               responseFuture,
               transformer,
               (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
               new Supplier<Future<Response>>() {
                   @Override
                   public Future<Response> get() {
                       return client.get(
                           ib, interceptedRequest, onSuccess, onError);
                   }
               }
           );
        }

        return new TransformingFuture<>(responseFuture, transformer);
    }


   /**
     * Downloads the seal manifest of an NFS dataset.
     *
     * @param request the request to send
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler
     *   was given. The Future will return a {@link
     *   GetNfsDatasetSealManifestResponse} instance.
     */
    @Override
    public Future<GetNfsDatasetSealManifestResponse> getNfsDatasetSealManifest(
            GetNfsDatasetSealManifestRequest request,
            final com.oracle.bmc.responses.AsyncHandler<GetNfsDatasetSealManifestRequest, GetNfsDatasetSealManifestResponse> handler) {
        // Same GET steps as getNfsDataset. The response converter decides how the manifest payload
        // is read.
        LOG.trace("Called async getNfsDatasetSealManifest");

        GetNfsDatasetSealManifestRequest interceptedRequest =
            GetNfsDatasetSealManifestConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            GetNfsDatasetSealManifestConverter.fromRequest(
                client,
                interceptedRequest);
        final Function<Response, GetNfsDatasetSealManifestResponse> transformer =
                GetNfsDatasetSealManifestConverter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<GetNfsDatasetSealManifestRequest, GetNfsDatasetSealManifestResponse> handlerToUse = handler;

        if(handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<GetNfsDatasetSealManifestRequest, GetNfsDatasetSealManifestResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    handler
            ) {
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer<>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                    client.get(ib, interceptedRequest, onSuccess, onError);
                }
            };
        }

        Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        final Future<Response> responseFuture =
            client.get(ib, interceptedRequest, onSuccess, onError);

        if(authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
               responseFuture,
               transformer,
               (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
               new Supplier<Future<Response>>() {
                   @Override
                   public Future<Response> get() {
                       return client.get(
                           ib, interceptedRequest, onSuccess, onError);
                   }
               }
           );
        }

        return new TransformingFuture<>(responseFuture, transformer);
    }


   /**
     * Gets the seal status of an NFS dataset.
     *
     * @param request the request to send
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler
     *   was given. The Future will return a {@link
     *   GetNfsDatasetSealStatusResponse} instance.
     */
    @Override
    public Future<GetNfsDatasetSealStatusResponse> getNfsDatasetSealStatus(
            GetNfsDatasetSealStatusRequest request,
            final com.oracle.bmc.responses.AsyncHandler<GetNfsDatasetSealStatusRequest, GetNfsDatasetSealStatusResponse> handler) {
        // Same GET steps as getNfsDataset, with this operation's converter.
        LOG.trace("Called async getNfsDatasetSealStatus");

        GetNfsDatasetSealStatusRequest interceptedRequest =
            GetNfsDatasetSealStatusConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            GetNfsDatasetSealStatusConverter.fromRequest(
                client,
                interceptedRequest);
        final Function<Response, GetNfsDatasetSealStatusResponse> transformer =
                GetNfsDatasetSealStatusConverter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<GetNfsDatasetSealStatusRequest, GetNfsDatasetSealStatusResponse> handlerToUse = handler;

        if(handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<GetNfsDatasetSealStatusRequest, GetNfsDatasetSealStatusResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    handler
            ) {
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer<>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                    client.get(ib, interceptedRequest, onSuccess, onError);
                }
            };
        }

        Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        final Future<Response> responseFuture =
            client.get(ib, interceptedRequest, onSuccess, onError);

        if(authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
               responseFuture,
               transformer,
               (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
               new Supplier<Future<Response>>() {
                   @Override
                   public Future<Response> get() {
                       return client.get(
                           ib, interceptedRequest, onSuccess, onError);
                   }
               }
           );
        }

        return new TransformingFuture<>(responseFuture, transformer);
    }


   /**
     * Initiates seal package creation on an NFS dataset.
     *
     * @param request the request to send
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler
     *   was given. The Future will return a {@link
     *   InitiateSealOnNfsDatasetResponse} instance.
     */
    @Override
    public Future<InitiateSealOnNfsDatasetResponse> initiateSealOnNfsDataset(
            InitiateSealOnNfsDatasetRequest request,
            final com.oracle.bmc.responses.AsyncHandler<InitiateSealOnNfsDatasetRequest, InitiateSealOnNfsDatasetResponse> handler) {
        // PUT with the request details as the body on every dispatch path, as in
        // activateNfsDataset.
        LOG.trace("Called async initiateSealOnNfsDataset");

        InitiateSealOnNfsDatasetRequest interceptedRequest =
            InitiateSealOnNfsDatasetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            InitiateSealOnNfsDatasetConverter.fromRequest(
                client,
                interceptedRequest);
        final Function<Response, InitiateSealOnNfsDatasetResponse> transformer =
                InitiateSealOnNfsDatasetConverter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<InitiateSealOnNfsDatasetRequest, InitiateSealOnNfsDatasetResponse> handlerToUse = handler;

        if(handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<InitiateSealOnNfsDatasetRequest, InitiateSealOnNfsDatasetResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    handler
            ) {
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer<>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                    client.put(ib, interceptedRequest.getDetails(), interceptedRequest, onSuccess, onError);
                }
            };
        }

        Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        final Future<Response> responseFuture =
            client.put(ib, interceptedRequest.getDetails(), interceptedRequest, onSuccess, onError);

        if(authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
               responseFuture,
               transformer,
               (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
               new Supplier<Future<Response>>() {
                   @Override
                   public Future<Response> get() {
                       return client.put(
                           ib, interceptedRequest.getDetails(), interceptedRequest, onSuccess, onError);
                   }
               }
           );
        }

        return new TransformingFuture<>(responseFuture, transformer);
    }


   /**
     * Lists NFS datasets.
     *
     * @param request the request to send
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler
     *   was given. The Future will return a {@link
     *   ListNfsDatasetsResponse} instance.
     */
    @Override
    public Future<ListNfsDatasetsResponse> listNfsDatasets(
            ListNfsDatasetsRequest request,
            final com.oracle.bmc.responses.AsyncHandler<ListNfsDatasetsRequest, ListNfsDatasetsResponse> handler) {
        // GET without a body. Each call fetches the single page the request describes, and retries
        // repeat that same page request.
        LOG.trace("Called async listNfsDatasets");

        ListNfsDatasetsRequest interceptedRequest =
            ListNfsDatasetsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            ListNfsDatasetsConverter.fromRequest(
                client,
                interceptedRequest);
        final Function<Response, ListNfsDatasetsResponse> transformer =
                ListNfsDatasetsConverter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<ListNfsDatasetsRequest, ListNfsDatasetsResponse> handlerToUse = handler;

        if(handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<ListNfsDatasetsRequest, ListNfsDatasetsResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    handler
            ) {
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer<>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                    client.get(ib, interceptedRequest, onSuccess, onError);
                }
            };
        }

        Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        final Future<Response> responseFuture =
            client.get(ib, interceptedRequest, onSuccess, onError);

        if(authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
               responseFuture,
               transformer,
               (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
               new Supplier<Future<Response>>() {
                   @Override
                   public Future<Response> get() {
                       return client.get(
                           ib, interceptedRequest, onSuccess, onError);
                   }
               }
           );
        }

        return new TransformingFuture<>(responseFuture, transformer);
    }


   /**
     * Reopens an NFS dataset.
     *
     * @param request the request to send
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler
     *   was given. The Future will return a {@link
     *   ReopenNfsDatasetResponse} instance.
     */
    @Override
    public Future<ReopenNfsDatasetResponse> reopenNfsDataset(
            ReopenNfsDatasetRequest request,
            final com.oracle.bmc.responses.AsyncHandler<ReopenNfsDatasetRequest, ReopenNfsDatasetResponse> handler) {
        // PUT with the request details as the body on every dispatch path, as in
        // activateNfsDataset.
        LOG.trace("Called async reopenNfsDataset");

        ReopenNfsDatasetRequest interceptedRequest =
            ReopenNfsDatasetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            ReopenNfsDatasetConverter.fromRequest(
                client,
                interceptedRequest);
        final Function<Response, ReopenNfsDatasetResponse> transformer =
                ReopenNfsDatasetConverter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<ReopenNfsDatasetRequest, ReopenNfsDatasetResponse> handlerToUse = handler;

        if(handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<ReopenNfsDatasetRequest, ReopenNfsDatasetResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    handler
            ) {
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer<>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                    client.put(ib, interceptedRequest.getDetails(), interceptedRequest, onSuccess, onError);
                }
            };
        }

        Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        final Future<Response> responseFuture =
            client.put(ib, interceptedRequest.getDetails(), interceptedRequest, onSuccess, onError);

        if(authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
               responseFuture,
               transformer,
               (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
               new Supplier<Future<Response>>() {
                   @Override
                   public Future<Response> get() {
                       return client.put(
                           ib, interceptedRequest.getDetails(), interceptedRequest, onSuccess, onError);
                   }
               }
           );
        }

        return new TransformingFuture<>(responseFuture, transformer);
    }


   /**
     * Updates an NFS dataset.
     *
     * @param request the request to send
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler
     *   was given. The Future will return a {@link
     *   UpdateNfsDatasetResponse} instance.
     */
    @Override
    public Future<UpdateNfsDatasetResponse> updateNfsDataset(
            UpdateNfsDatasetRequest request,
            final com.oracle.bmc.responses.AsyncHandler<UpdateNfsDatasetRequest, UpdateNfsDatasetResponse> handler) {
        // Unlike the other PUT operations, this one sends getBody rather than getDetails. All
        // three dispatch paths must keep using getBody.
        LOG.trace("Called async updateNfsDataset");

        UpdateNfsDatasetRequest interceptedRequest =
            UpdateNfsDatasetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            UpdateNfsDatasetConverter.fromRequest(
                client,
                interceptedRequest);
        final Function<Response, UpdateNfsDatasetResponse> transformer =
                UpdateNfsDatasetConverter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<UpdateNfsDatasetRequest, UpdateNfsDatasetResponse> handlerToUse = handler;

        if(handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<UpdateNfsDatasetRequest, UpdateNfsDatasetResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    handler
            ) {
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer<>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                    // Must send getBody, matching the first dispatch below.
                    client.put(ib, interceptedRequest.getBody(), interceptedRequest, onSuccess, onError);
                }
            };
        }

        Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        final Future<Response> responseFuture =
            client.put(ib, interceptedRequest.getBody(), interceptedRequest, onSuccess, onError);

        if(authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
               responseFuture,
               transformer,
               (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
               new Supplier<Future<Response>>() {
                   @Override
                   public Future<Response> get() {
                       return client.put(
                           ib, interceptedRequest.getBody(), interceptedRequest, onSuccess, onError);
                   }
               }
           );
        }

        return new TransformingFuture<>(responseFuture, transformer);
    }

    // Package-private access to the underlying RestClient. It is the same instance the operations
    // use, so changes made through it affect this client.
    RestClient getClient() {
        return client;
    }

    // Regional builder for this client. Configuration, configurators, endpoint and signer factory
    // are collected here and then handed to the endpoint-taking constructor.
    public static class Builder extends RegionalClientBuilder<Builder, NfsDatasetAsyncClient> {

        private Builder(Service service) {
            super(service);
            // Defaults signing to SigningStrategy.STANDARD, matching the three-argument
            // constructor. A signer factory set on the builder replaces this.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public NfsDatasetAsyncClient build(@NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Lombok's @NonNull makes a null provider fail with NullPointerException before
            // construction. Per-strategy signer factories are not taken from the builder; the
            // library defaults are always used.
            return new NfsDatasetAsyncClient(authenticationDetailsProvider, configuration, clientConfigurator, requestSignerFactory, additionalClientConfigurators, endpoint);
        }

    }
}
