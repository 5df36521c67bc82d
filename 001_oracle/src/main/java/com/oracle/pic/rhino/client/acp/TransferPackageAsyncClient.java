/*
 * Wraps one shared RestClient to call six transfer package operations asynchronously. Each call
 * returns a Future and can also notify an AsyncHandler. Construction chooses the request signers,
 * creates the RestClient and then sets the endpoint: the provider's region goes first, and an
 * explicit endpoint goes last so it wins. Every operation follows the same path: its converter
 * intercepts the request, builds the invocation and supplies a Response-to-result transformer, and
 * then a GET or PUT is issued on the shared client. When the authentication provider can refresh
 * after a not-authenticated failure, both the handler and the returned Future are wrapped so the
 * call can be re-sent with the same invocation and request.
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
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.bmc.util.internal.RefreshAuthTokenTransformingFuture;
import com.oracle.bmc.util.internal.RefreshAuthTokenWrappingAsyncHandler;
import com.oracle.bmc.util.internal.TransformingFuture;
import com.oracle.pic.rhino.client.acp.internal.http.GetPackageTransferProgressMetricsConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetTransferPackageConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListEncryptionPassphrasesConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListTransferPackagesConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ShowTransferPackageConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateTransferPackageConverter;
import com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest;
import com.oracle.pic.rhino.client.acp.requests.GetTransferPackageRequest;
import com.oracle.pic.rhino.client.acp.requests.ListEncryptionPassphrasesRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferPackagesRequest;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferPackageRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferPackageRequest;
import com.oracle.pic.rhino.client.acp.responses.GetPackageTransferProgressMetricsResponse;
import com.oracle.pic.rhino.client.acp.responses.GetTransferPackageResponse;
import com.oracle.pic.rhino.client.acp.responses.ListEncryptionPassphrasesResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferPackagesResponse;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferPackageResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferPackageResponse;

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
 * Asynchronous client for the transfer package operations of the data transfer service.
 */
public class TransferPackageAsyncClient implements TransferPackageAsync {
    /**
     * Shared by all instances. Endpoint changes and the region-versus-endpoint conflict log at
     * info, and each operation logs its entry at trace.
     */
    private static final Logger LOG = LoggerFactory.getLogger(TransferPackageAsyncClient.class);

    /**
     * Service identity used in two places: it is passed to every request signer factory at
     * construction, and setRegion uses it to look up the regional endpoint and to format the
     * fallback endpoint.
     */
    public static final Service SERVICE =
            Services.create("TRANSFERPACKAGE", "datatransferservice");

    /**
     * Built once in the widest constructor and shared by every operation, by both endpoint
     * setters, by close and by getClient.
     */
    private final RestClient client;

    /**
     * Kept so each operation can test at call time whether the provider is a
     * RefreshableOnNotAuthenticatedProvider and cast it for the refresh wrappers. It is also the
     * source of the region during construction.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Build a client to make calls against the service with the given credentials.
     * The client will use the default configuration.
     *
     * @param authenticationDetailsProvider The credential's to use to talk to
     * the service
     */
    @SuppressWarnings("squid:S3776")
    public TransferPackageAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Passes a null configuration down the chain, and it reaches restClientFactory.create
        // unchanged.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Build a client to make calls against the service with the given credentials and the provided
     * configuration.
     *
     * @param authenticationDetailsProvider The credentials to use to talk to the
     * service
     * @param configuration Additional configuration for the client, such as
     * LoggingConfiguration and RetryConfiguration.
     */
    @SuppressWarnings("squid:S3776")
    public TransferPackageAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
        // A null configurator is handed to RestClientFactoryBuilder as is.
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Allows clients to inject their own client configuration, see the
     * ClientConfigurator class for details.
     *
     * @param authenticationDetailsProvider The credentials to use to talk to the
     * service
     * @param configuration Sets the client configuration to use, such as
     * LoggingConfiguration and RetryConfiguration.
     * @param clientConfigurator Sets the client configurator to use, this can
     * for example be used to configure proxies
     */
    @SuppressWarnings("squid:S3776")
    public TransferPackageAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        // Fixes the default signer to SigningStrategy.STANDARD. This is also where the
        // BasicAuthenticationDetailsProvider widens to the abstract provider type used by the
        // longer constructors.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Allows clients to configure an abstract authentication provider.
     * @param authenticationDetailsProvider The authentication provider to use.
     * @param configuration The client configuration
     * @param clientConfigurator Allows clients to inject their own client configuration
     * @param defaultRequestSignerFactory Allows clients to inject their own default request signer factory
     */
    public TransferPackageAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {

        // Starts from a fresh empty list, so no extra configurators are applied unless a longer
        // constructor is used.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, new ArrayList<ClientConfigurator>());
    }

    /**
     * Allows clients to configure an abstract authentication provider.
     * @param authenticationDetailsProvider The authentication provider to use.
     * @param configuration The client configuration
     * @param clientConfigurator Allows clients to inject their own client configuration
     * @param defaultRequestSignerFactory Allows clients to inject their own default request signer factory
     * @param additionalClientConfigurators Allows clients to override or set any configuration in the stack. 
     */
    public TransferPackageAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {

        // A null endpoint means the endpoint comes only from the provider's region, if the
        // provider has one.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, additionalClientConfigurators, null);
    }

    /**
     * Allows clients to configure an abstract authentication provider.
     * @param authenticationDetailsProvider The authentication provider to use.
     * @param configuration The client configuration
     * @param clientConfigurator Allows clients to inject their own client configuration
     * @param defaultRequestSignerFactory Allows clients to inject their own default request signer factory
     * @param additionalClientConfigurators Allows clients to override or set any configuration in the stack.
     * @param endpoint When supplied, this overrides the endpoint derived from the provider's region. If null, the region is used.
     */
    public TransferPackageAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Supplies the stock per-strategy signer factories from DefaultRequestSignerFactory. A
        // caller who needs to replace one of them has to use the seven-argument constructor.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators, endpoint);
    }

    /**
     * Allows clients to configure an abstract authentication provider.
     * @param authenticationDetailsProvider The authentication provider to use.
     * @param configuration The client configuration
     * @param clientConfigurator Allows clients to inject their own client configuration
     * @param defaultRequestSignerFactory Allows clients to inject their own default request signer factory
     * @param signingStrategyRequestSignerFactories Allows clients to override any of the default signing strategy request signers. See {@link DefaultRequestSignerFactory#createDefaultRequestSignerFactories()}
     * @param additionalClientConfigurators Allows clients to override or set any configuration in the stack. 
     * @param endpoint When supplied, this overrides the endpoint derived from the provider's region. If null, the region is used.
     */
    public TransferPackageAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Assigned first because the signer creation below reads this field, and so does every
        // operation afterwards.
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        // Only the configurators go into the factory builder. The ClientConfiguration is applied
        // later, when the client itself is created.
        RestClientFactoryBuilder builder = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators);


        RestClientFactory restClientFactory = builder.build();

        // The default signer is built for every provider type and is passed to create alongside
        // the per-strategy map.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Per-strategy signers are made only for a BasicAuthenticationDetailsProvider. Any other
        // provider leaves the map empty, so the client receives just the default signer.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            
            // Builds one signer per SigningStrategy constant. The factory map is therefore looked
            // up for every constant and needs an entry for each one.
            for(SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        // The configuration may be null here when one of the shorter constructors was used.
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);
        // Order matters here. The region endpoint is set first, and an explicit endpoint, if
        // given, is set after it and replaces it. With no region and no endpoint, nothing is set
        // here, and a later setRegion or setEndpoint call has to provide one.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // This can throw IllegalArgumentException when the region has no endpoint for
                // SERVICE, even if an explicit endpoint was also given, because it runs before the
                // override below.
                this.setRegion(provider.getRegion());
                if (endpoint != null) {
                    // Only records the conflict. The override itself happens in the block that
                    // follows.
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }
        // Applies whether or not a region was found, and runs last so it takes precedence over the
        // region endpoint.
        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }

    /**
     * @return A default builder instance to customize endpoint and client
     * configurations
     */
    public static Builder builder() {
        // The builder starts with the STANDARD signer factory and builds through the six-argument
        // constructor.
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // Region.getEndpoint returns a Guava Optional. An absent value fails the call with
        // IllegalArgumentException, and the endpoint already set stays unchanged.
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            this.setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException("Endpoint for " + SERVICE  + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Lowercased with Locale.ENGLISH so the result does not depend on the default locale; for
        // example "US-Ashburn-1" becomes "us-ashburn-1" before lookup. A null regionId throws
        // NullPointerException here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        // The catch covers two cases: fromRegionId rejecting an unknown id, and setRegion(Region)
        // rejecting a known region that has no endpoint for SERVICE. Both fall back to the
        // formatted default endpoint instead of failing.
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // The fallback is built from the lowercased id, not the one passed in.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            this.setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        // Closes the shared client that every operation of this instance goes through.
        client.close();
    }

    @Override
    public java.util.concurrent.Future<GetPackageTransferProgressMetricsResponse> getPackageTransferProgressMetrics(
            GetPackageTransferProgressMetricsRequest request,
            final com.oracle.bmc.responses.AsyncHandler<GetPackageTransferProgressMetricsRequest, GetPackageTransferProgressMetricsResponse> handler) {
        LOG.trace("Called async getPackageTransferProgressMetrics");
        // The steps run in a fixed order: intercept the request, build the invocation from the
        // intercepted request, then take the transformer. ib, interceptedRequest and transformer
        // are final so the anonymous classes below can capture them, and any retry reuses exactly
        // these objects.
        final GetPackageTransferProgressMetricsRequest interceptedRequest =
                GetPackageTransferProgressMetricsConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib =
                GetPackageTransferProgressMetricsConverter.fromRequest(client, interceptedRequest);
        // Turns the raw JAX-RS Response into the typed response. It is shared by the success
        // consumers, the retry path and the returned Future.
        final Function<javax.ws.rs.core.Response, GetPackageTransferProgressMetricsResponse>
                transformer = GetPackageTransferProgressMetricsConverter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<GetPackageTransferProgressMetricsRequest, GetPackageTransferProgressMetricsResponse>
                handlerToUse = handler;
        // A null handler is passed through unwrapped. The Future-side refresh below still applies,
        // because that check does not depend on the handler.
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper holds the caller's handler and the refreshable provider, and calls
            // retryCall when the request has to be sent again.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                            GetPackageTransferProgressMetricsRequest, GetPackageTransferProgressMetricsResponse>(
                            (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {
                        @Override
                        public void retryCall() {

                            // These consumers are bound to this wrapper rather than to the
                            // caller's handler, so the outcome of the retried call passes through
                            // the wrapper again before it reaches the caller.
                            final Consumer<javax.ws.rs.core.Response> onSuccess =
                                    new SuccessConsumer<>(this, transformer, interceptedRequest);
                            final Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);
                            // Re-sends with the same invocation builder and intercepted request.
                            // The returned Future is dropped because the results arrive through
                            // the consumers.
                            client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    };
        }

        // These consumers report to handlerToUse, which is the caller's handler, the refresh
        // wrapper, or null when no handler was given.
        final Consumer<javax.ws.rs.core.Response> onSuccess =
                new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        // The request is sent here, before any Future is returned, so the caller always receives a
        // call that has already started.
        java.util.concurrent.Future<javax.ws.rs.core.Response> responseFuture =
                client.get(ib, interceptedRequest, onSuccess, onError);
        // The supplier lets the returned Future re-send with the same builder, request and
        // consumers, so a retry started through the Future also notifies handlerToUse.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            // Unlike retryCall, this re-send reuses the outer onSuccess and
                            // onError instead of building consumers tied to the wrapper.
                            return client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        }
        // Without a refreshable provider, the Future only applies the transformer to the Response.
        return new TransformingFuture<>(responseFuture, transformer);
    }

    @Override
    public java.util.concurrent.Future<GetTransferPackageResponse> getTransferPackage(
            GetTransferPackageRequest request,
            final com.oracle.bmc.responses.AsyncHandler<GetTransferPackageRequest, GetTransferPackageResponse> handler) {
        LOG.trace("Called async getTransferPackage");
        // Same GET flow as getPackageTransferProgressMetrics, with the GetTransferPackage
        // converter supplying the interception, the invocation builder and the transformer.
        final GetTransferPackageRequest interceptedRequest =
                GetTransferPackageConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib =
                GetTransferPackageConverter.fromRequest(client, interceptedRequest);
        final Function<javax.ws.rs.core.Response, GetTransferPackageResponse>
                transformer = GetTransferPackageConverter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<GetTransferPackageRequest, GetTransferPackageResponse>
                handlerToUse = handler;
        // Only a non-null handler combined with a refreshable provider gets the refresh wrapper.
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                            GetTransferPackageRequest, GetTransferPackageResponse>(
                            (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {
                        @Override
                        public void retryCall() {

                            final Consumer<javax.ws.rs.core.Response> onSuccess =
                                    new SuccessConsumer<>(this, transformer, interceptedRequest);
                            final Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);
                            // The retry re-sends the same GET through the shared client, with
                            // consumers bound to the wrapper.
                            client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    };
        }

        final Consumer<javax.ws.rs.core.Response> onSuccess =
                new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        java.util.concurrent.Future<javax.ws.rs.core.Response> responseFuture =
                client.get(ib, interceptedRequest, onSuccess, onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // A refreshable provider gets a Future that can re-issue the GET through the supplier.
            // Any other provider gets the plain transforming Future at the end.
            return new RefreshAuthTokenTransformingFuture<>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        }
        return new TransformingFuture<>(responseFuture, transformer);
    }

    @Override
    public java.util.concurrent.Future<ListEncryptionPassphrasesResponse> listEncryptionPassphrases(
            ListEncryptionPassphrasesRequest request,
            final com.oracle.bmc.responses.AsyncHandler<ListEncryptionPassphrasesRequest, ListEncryptionPassphrasesResponse> handler) {
        LOG.trace("Called async listEncryptionPassphrases");
        // Same GET flow, using the ListEncryptionPassphrases converter. The request's parameters
        // reach the call only through ib, which is built from the intercepted request.
        final ListEncryptionPassphrasesRequest interceptedRequest =
                ListEncryptionPassphrasesConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib =
                ListEncryptionPassphrasesConverter.fromRequest(client, interceptedRequest);
        final Function<javax.ws.rs.core.Response, ListEncryptionPassphrasesResponse>
                transformer = ListEncryptionPassphrasesConverter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<ListEncryptionPassphrasesRequest, ListEncryptionPassphrasesResponse>
                handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                            ListEncryptionPassphrasesRequest, ListEncryptionPassphrasesResponse>(
                            (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {
                        @Override
                        public void retryCall() {

                            final Consumer<javax.ws.rs.core.Response> onSuccess =
                                    new SuccessConsumer<>(this, transformer, interceptedRequest);
                            final Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);
                            // Retry path: same builder and request, with consumers bound to the
                            // wrapper so a repeated failure is seen by it again.
                            client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    };
        }

        final Consumer<javax.ws.rs.core.Response> onSuccess =
                new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        // Initial send. With a refreshable provider, the same builder, request and consumers are
        // sent again by the supplier below.
        java.util.concurrent.Future<javax.ws.rs.core.Response> responseFuture =
                client.get(ib, interceptedRequest, onSuccess, onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        }
        // Plain path: the transformer runs when the caller reads the Future.
        return new TransformingFuture<>(responseFuture, transformer);
    }

    @Override
    public java.util.concurrent.Future<ListTransferPackagesResponse> listTransferPackages(
            ListTransferPackagesRequest request,
            final com.oracle.bmc.responses.AsyncHandler<ListTransferPackagesRequest, ListTransferPackagesResponse> handler) {
        LOG.trace("Called async listTransferPackages");
        // Same GET flow with the ListTransferPackages converter. The only difference between the
        // GET operations is which converter builds the invocation and the transformer.
        final ListTransferPackagesRequest interceptedRequest =
                ListTransferPackagesConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib =
                ListTransferPackagesConverter.fromRequest(client, interceptedRequest);
        final Function<javax.ws.rs.core.Response, ListTransferPackagesResponse>
                transformer = ListTransferPackagesConverter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<ListTransferPackagesRequest, ListTransferPackagesResponse>
                handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                            ListTransferPackagesRequest, ListTransferPackagesResponse>(
                            (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {
                        @Override
                        public void retryCall() {

                            final Consumer<javax.ws.rs.core.Response> onSuccess =
                                    new SuccessConsumer<>(this, transformer, interceptedRequest);
                            final Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);
                            // Retry re-sends the identical GET built before the first attempt.
                            client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    };
        }

        final Consumer<javax.ws.rs.core.Response> onSuccess =
                new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        // Initial send, started before the Future is returned.
        java.util.concurrent.Future<javax.ws.rs.core.Response> responseFuture =
                client.get(ib, interceptedRequest, onSuccess, onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        }
        // Plain transforming Future for providers that cannot refresh.
        return new TransformingFuture<>(responseFuture, transformer);
    }

    @Override
    public java.util.concurrent.Future<ShowTransferPackageResponse> showTransferPackage(
            ShowTransferPackageRequest request,
            final com.oracle.bmc.responses.AsyncHandler<ShowTransferPackageRequest, ShowTransferPackageResponse> handler) {
        LOG.trace("Called async showTransferPackage");
        // Same GET flow with the ShowTransferPackage converter, so interception, invocation
        // building and transformation all come from that converter.
        final ShowTransferPackageRequest interceptedRequest =
                ShowTransferPackageConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib =
                ShowTransferPackageConverter.fromRequest(client, interceptedRequest);
        final Function<javax.ws.rs.core.Response, ShowTransferPackageResponse>
                transformer = ShowTransferPackageConverter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<ShowTransferPackageRequest, ShowTransferPackageResponse>
                handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                            ShowTransferPackageRequest, ShowTransferPackageResponse>(
                            (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {
                        @Override
                        public void retryCall() {

                            final Consumer<javax.ws.rs.core.Response> onSuccess =
                                    new SuccessConsumer<>(this, transformer, interceptedRequest);
                            final Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);
                            // Retry re-sends the identical GET through the shared client.
                            client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    };
        }

        final Consumer<javax.ws.rs.core.Response> onSuccess =
                new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        // Initial send; its consumers notify handlerToUse.
        java.util.concurrent.Future<javax.ws.rs.core.Response> responseFuture =
                client.get(ib, interceptedRequest, onSuccess, onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        }
        // Plain transforming Future for providers that cannot refresh.
        return new TransformingFuture<>(responseFuture, transformer);
    }

    @Override
    public java.util.concurrent.Future<UpdateTransferPackageResponse> updateTransferPackage(
            UpdateTransferPackageRequest request,
            final com.oracle.bmc.responses.AsyncHandler<UpdateTransferPackageRequest, UpdateTransferPackageResponse> handler) {
        LOG.trace("Called async updateTransferPackage");
        // Same flow as the other operations, except that the call is a PUT with a body. Every
        // send, retry and supplier re-send passes getUpdateTransferPackageDetails from the
        // intercepted request, not from the original one.
        final UpdateTransferPackageRequest interceptedRequest =
                UpdateTransferPackageConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib =
                UpdateTransferPackageConverter.fromRequest(client, interceptedRequest);
        final Function<javax.ws.rs.core.Response, UpdateTransferPackageResponse>
                transformer = UpdateTransferPackageConverter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<UpdateTransferPackageRequest, UpdateTransferPackageResponse>
                handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                            UpdateTransferPackageRequest, UpdateTransferPackageResponse>(
                            (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {
                        @Override
                        public void retryCall() {

                            final Consumer<javax.ws.rs.core.Response> onSuccess =
                                    new SuccessConsumer<>(this, transformer, interceptedRequest);
                            final Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);
                            // The retry re-reads the details from the intercepted request, so it
                            // sends the same body object as the first attempt.
                            client.put(
                                    ib,
                                    interceptedRequest.getUpdateTransferPackageDetails(),
                                    interceptedRequest,
                                    onSuccess,
                                    onError);
                        }
                    };
        }

        final Consumer<javax.ws.rs.core.Response> onSuccess =
                new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        // The PUT sends the details as the body, and the invocation builder carries the rest of
        // the request.
        java.util.concurrent.Future<javax.ws.rs.core.Response> responseFuture =
                client.put(
                        ib,
                        interceptedRequest.getUpdateTransferPackageDetails(),
                        interceptedRequest,
                        onSuccess,
                        onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            // The Future-side re-send also reuses the same details object as its
                            // body.
                            return client.put(
                                    ib,
                                    interceptedRequest.getUpdateTransferPackageDetails(),
                                    interceptedRequest,
                                    onSuccess,
                                    onError);
                        }
                    });
        }
        // Plain transforming Future for providers that cannot refresh.
        return new TransformingFuture<>(responseFuture, transformer);
    }

    /**
     * Package-private access that returns the live shared RestClient for code in the same package.
     */
    RestClient getClient() {
        return client;
    }

    /**
     * Fluent builder whose inherited fields (configuration, clientConfigurator,
     * requestSignerFactory, additionalClientConfigurators and endpoint) are forwarded to the
     * six-argument constructor, so the stock per-strategy signer factories are used with it.
     */
    public static class Builder
            extends RegionalClientBuilder<Builder, TransferPackageAsyncClient> {

        /**
         * Private, so instances come only from TransferPackageAsyncClient.builder(). The STANDARD
         * signer factory default matches the one used by the three-argument constructor.
         */
        private Builder(Service service) {
            super(service);
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public TransferPackageAsyncClient build(@NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Raises NullPointerException naming the parameter before any client is built.
            if (authenticationDetailsProvider == null) { throw new NullPointerException("authenticationDetailsProvider"); }
            // The fields are read when build runs, so one builder can produce several clients. An
            // endpoint set on the builder overrides the provider's region, as in the constructor.
            return new TransferPackageAsyncClient(
                    authenticationDetailsProvider,
                    configuration,
                    clientConfigurator,
                    requestSignerFactory,
                    additionalClientConfigurators,
                    endpoint);
        }
    }
}
