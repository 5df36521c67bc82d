/*
 * Asynchronous client for the Secret service that turns typed requests into signed HTTP calls and
 * hands back futures of typed responses. Every constructor chains into the last one, which builds
 * the shared RestClient with a default signer and per-strategy signers, then sets the endpoint
 * from the provider's region and, if given, an explicit endpoint. Each of the four operations
 * follows the same path: intercept the request, build one invocation, pick a response transformer,
 * send the call, and wrap the raw future. When the authentication provider can refresh on a
 * not-authenticated error, both the caller's handler and the returned future are wrapped so the
 * same call can be sent again. The endpoint is mutable state on the RestClient, so setEndpoint and
 * setRegion affect every call issued afterwards.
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
import com.oracle.pic.rhino.client.acp.internal.http.CreateSecretConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListSecretsConverter;
import com.oracle.pic.rhino.client.acp.internal.http.RetrieveSecretConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateSecretConverter;
import com.oracle.pic.rhino.client.acp.requests.CreateSecretRequest;
import com.oracle.pic.rhino.client.acp.requests.ListSecretsRequest;
import com.oracle.pic.rhino.client.acp.requests.RetrieveSecretRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateSecretRequest;
import com.oracle.pic.rhino.client.acp.responses.CreateSecretResponse;
import com.oracle.pic.rhino.client.acp.responses.ListSecretsResponse;
import com.oracle.pic.rhino.client.acp.responses.RetrieveSecretResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateSecretResponse;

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
 * Async service client implementation for the Secret service.
 */
@SuppressWarnings({"unchecked", "Duplicates"})
public class SecretAsyncClient implements SecretAsync {

    /**
     * Set the endpoint to call (ex, https://${SERVICE_FQDN}).
     *
     * @param endpoint The endpoint to use
     */
    @Override
    public void setEndpoint(String endpoint) {
        // Logged at info on every change; both setRegion overloads and the constructor route
        // through this method, so each endpoint switch leaves a log line.
        LOG.info("Setting endpoint to {}", endpoint);
        // The endpoint is stored on the shared RestClient, not on this object, so it is the single
        // source for the base URL of every operation below.
        this.client.setEndpoint(endpoint);
    }

    /**
     * Sets the region to call (ex, Region.US_PHOENIX_1).
     *
     * @param region The region of the service.
     */
    @Override
    public void setRegion(Region region) {
        // Looks up this service's endpoint in the region's table; the Guava Optional is absent
        // when the region has no known endpoint for SERVICE.
        final Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            this.setEndpoint(endpoint.get());
        } else {
            // Failing here leaves the previous endpoint in place, because setEndpoint is only
            // reached on the present branch.
            throw new IllegalArgumentException(
                    "Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    /**
     * Sets the region id to call (ex, 'us-phoenix-1'). Unknown region ids fall back to the default endpoint format.
     *
     * @param regionId The public region ID.
     */
    @Override
    public void setRegion(String regionId) {
        // Lowercasing with Locale.ENGLISH keeps the mapping independent of the JVM's default
        // locale, e.g. "US-PHOENIX-1" becomes "us-phoenix-1"; a null regionId throws
        // NullPointerException here, before the try.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        try {
            // Both this lookup and the nested setRegion(Region) sit inside the try, so an
            // IllegalArgumentException from either one lands in the catch below.
            Region region = Region.fromRegionId(regionId);
            this.setRegion(region);
        } catch (IllegalArgumentException e) {
            // Reached for an unrecognised id and also for a known region that has no endpoint for
            // SERVICE; both fall back to the formatted default.
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Builds the endpoint from SERVICE and the lowercased id instead of the region table,
            // so any id string yields an endpoint without validation.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            this.setEndpoint(endpoint);
        }
    }

    // Closes the underlying RestClient, which every operation of this client shares; calls issued
    // after this go through the closed client.
    @Override
    public void close() {
        client.close();
    }

    // Sends a POST with the create details as the body; the returned future yields a
    // CreateSecretResponse, and the handler, if any, is called with the request and the result or
    // error.
    @Override
    public Future<CreateSecretResponse> createSecret(
            CreateSecretRequest request,
            AsyncHandler<CreateSecretRequest, CreateSecretResponse> handler
    ) {
        LOG.trace("Called async createSecret");
        // Every later step, including any retry, uses the intercepted request, so a change made by
        // the converter reaches both the first attempt and the resend.
        final CreateSecretRequest interceptedRequest = CreateSecretConverter.interceptRequest(request);
        // The invocation builder is made once and reused for the first call and for each resend
        // from the handler wrapper or the future.
        final WrappedInvocationBuilder ib = CreateSecretConverter.fromRequest(client, interceptedRequest);
        // One transformer is shared by the success consumer and the returned future, so both
        // produce the typed response from the raw Response in the same way.
        final Function<Response, CreateSecretResponse> transformer = CreateSecretConverter.fromResponse();

        // Without a refreshable provider, or when the caller passed no handler, the handler is
        // used unchanged, and a null handler stays null.
        AsyncHandler<CreateSecretRequest, CreateSecretResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper keeps the caller's handler; when the provider refreshes after a
            // not-authenticated failure, retryCall sends the same POST again.
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<
                    CreateSecretRequest, CreateSecretResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {
                @Override
                public void retryCall() {
                    // These consumers are bound to the wrapper itself rather than the caller's
                    // handler, so the resent call's outcome passes through the same refresh logic.
                    final Consumer<Response> onSuccess =
                            new SuccessConsumer<CreateSecretRequest, CreateSecretResponse>
                                    (this, transformer, interceptedRequest);
                    final Consumer<Throwable> onError =
                            new ErrorConsumer<CreateSecretRequest>(this, interceptedRequest);

                    SecretAsyncClient.this.client.post(
                            ib,
                            interceptedRequest.getCreateSecretDetails(),
                            interceptedRequest,
                            onSuccess,
                            onError);
                }
            };
        }

        // Consumers for the first attempt report to handlerToUse, which is the wrapper when one
        // was built above.
        final Consumer<Response> onSuccess =
                new SuccessConsumer<CreateSecretRequest, CreateSecretResponse>
                        (handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError =
                new ErrorConsumer<CreateSecretRequest>(handlerToUse, interceptedRequest);
        // The response future is the raw HTTP future; it is transformed into a typed response only
        // by the wrapper returned below.
        Future<Response> responseFuture = client.post(
                ib,
                interceptedRequest.getCreateSecretDetails(),
                interceptedRequest,
                onSuccess,
                onError);
        // For a refreshable provider the future gets a supplier that resends the POST with the
        // same consumers, so a resend through the future also notifies the handler.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return SecretAsyncClient.this.client.post(
                                    ib,
                                    interceptedRequest.getCreateSecretDetails(),
                                    interceptedRequest,
                                    onSuccess,
                                    onError);
                        }
                    });
        }
        // Plain path: the typed response is produced from the raw Response by the transformer when
        // the future's result is read.
        return new TransformingFuture<>(responseFuture, transformer);
    }
    // Lists secrets with a GET that carries no body; otherwise the flow, wrapping and retry
    // behaviour match createSecret step for step.
    @Override
    public Future<ListSecretsResponse> listSecrets(
            ListSecretsRequest request,
            AsyncHandler<ListSecretsRequest, ListSecretsResponse> handler
    ) {
        LOG.trace("Called async listSecrets");
        // The intercepted request carries the query data the converter reads when building the
        // invocation on the next line.
        final ListSecretsRequest interceptedRequest = ListSecretsConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib = ListSecretsConverter.fromRequest(client, interceptedRequest);
        final Function<Response, ListSecretsResponse> transformer = ListSecretsConverter.fromResponse();

        AsyncHandler<ListSecretsRequest, ListSecretsResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<
                    ListSecretsRequest, ListSecretsResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {
                @Override
                public void retryCall() {
                    final Consumer<Response> onSuccess =
                            new SuccessConsumer<ListSecretsRequest, ListSecretsResponse>
                                    (this, transformer, interceptedRequest);
                    final Consumer<Throwable> onError =
                            new ErrorConsumer<ListSecretsRequest>(this, interceptedRequest);

                    // The resend uses client.get with the same invocation builder, so the query
                    // built once above is sent again unchanged.
                    SecretAsyncClient.this.client.get(
                            ib,
                            interceptedRequest,
                            onSuccess,
                            onError);
                }
            };
        }

        final Consumer<Response> onSuccess =
                new SuccessConsumer<ListSecretsRequest, ListSecretsResponse>
                        (handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError =
                new ErrorConsumer<ListSecretsRequest>(handlerToUse, interceptedRequest);
        // Unlike the POST and PUT operations, no body argument is passed; the request object is
        // still passed alongside the invocation.
        Future<Response> responseFuture = client.get(
                ib,
                interceptedRequest,
                onSuccess,
                onError);
        // The refresh-aware future's supplier resends the same GET, reusing the consumers built
        // just above for the first attempt.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return SecretAsyncClient.this.client.get(
                                    ib,
                                    interceptedRequest,
                                    onSuccess,
                                    onError);
                        }
                    });
        }
        return new TransformingFuture<>(responseFuture, transformer);
    }
    // Fetches one secret with a GET; it shares the listSecrets shape, differing only in the
    // converter that builds the invocation and decodes the response.
    @Override
    public Future<RetrieveSecretResponse> retrieveSecret(
            RetrieveSecretRequest request,
            AsyncHandler<RetrieveSecretRequest, RetrieveSecretResponse> handler
    ) {
        LOG.trace("Called async retrieveSecret");
        // The converter may return a request other than the one passed in, and only the returned
        // one is used from here on.
        final RetrieveSecretRequest interceptedRequest = RetrieveSecretConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib = RetrieveSecretConverter.fromRequest(client, interceptedRequest);
        final Function<Response, RetrieveSecretResponse> transformer = RetrieveSecretConverter.fromResponse();

        AsyncHandler<RetrieveSecretRequest, RetrieveSecretResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<
                    RetrieveSecretRequest, RetrieveSecretResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {
                @Override
                public void retryCall() {
                    final Consumer<Response> onSuccess =
                            new SuccessConsumer<RetrieveSecretRequest, RetrieveSecretResponse>
                                    (this, transformer, interceptedRequest);
                    final Consumer<Throwable> onError =
                            new ErrorConsumer<RetrieveSecretRequest>(this, interceptedRequest);

                    // Resends the same GET when the wrapper's provider has refreshed, reusing the
                    // one invocation builder made above.
                    SecretAsyncClient.this.client.get(
                            ib,
                            interceptedRequest,
                            onSuccess,
                            onError);
                }
            };
        }

        final Consumer<Response> onSuccess =
                new SuccessConsumer<RetrieveSecretRequest, RetrieveSecretResponse>
                        (handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError =
                new ErrorConsumer<RetrieveSecretRequest>(handlerToUse, interceptedRequest);
        // The raw future is returned wrapped below, so callers never see the Response object
        // itself.
        Future<Response> responseFuture = client.get(
                ib,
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
                            return SecretAsyncClient.this.client.get(
                                    ib,
                                    interceptedRequest,
                                    onSuccess,
                                    onError);
                        }
                    });
        }
        return new TransformingFuture<>(responseFuture, transformer);
    }
    // Updates a secret with a PUT whose body is the request's put details; the handler wrapping
    // and future wrapping match createSecret.
    @Override
    public Future<UpdateSecretResponse> updateSecret(
            UpdateSecretRequest request,
            AsyncHandler<UpdateSecretRequest, UpdateSecretResponse> handler
    ) {
        LOG.trace("Called async updateSecret");
        final UpdateSecretRequest interceptedRequest = UpdateSecretConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib = UpdateSecretConverter.fromRequest(client, interceptedRequest);
        final Function<Response, UpdateSecretResponse> transformer = UpdateSecretConverter.fromResponse();

        AsyncHandler<UpdateSecretRequest, UpdateSecretResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<
                    UpdateSecretRequest, UpdateSecretResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {
                @Override
                public void retryCall() {
                    final Consumer<Response> onSuccess =
                            new SuccessConsumer<UpdateSecretRequest, UpdateSecretResponse>
                                    (this, transformer, interceptedRequest);
                    final Consumer<Throwable> onError =
                            new ErrorConsumer<UpdateSecretRequest>(this, interceptedRequest);

                    // The resend reads the put details from the intercepted request again, so it
                    // sends the same body object as the first attempt.
                    SecretAsyncClient.this.client.put(
                            ib,
                            interceptedRequest.getUpdateSecretPutDetails(),
                            interceptedRequest,
                            onSuccess,
                            onError);
                }
            };
        }

        final Consumer<Response> onSuccess =
                new SuccessConsumer<UpdateSecretRequest, UpdateSecretResponse>
                        (handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError =
                new ErrorConsumer<UpdateSecretRequest>(handlerToUse, interceptedRequest);
        // PUT takes the body as its second argument, in the same position as the create details in
        // the POST above.
        Future<Response> responseFuture = client.put(
                ib,
                interceptedRequest.getUpdateSecretPutDetails(),
                interceptedRequest,
                onSuccess,
                onError);
        // For a refreshable provider the future's supplier resends the PUT with the same body and
        // consumers as the first attempt.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return SecretAsyncClient.this.client.put(
                                    ib,
                                    interceptedRequest.getUpdateSecretPutDetails(),
                                    interceptedRequest,
                                    onSuccess,
                                    onError);
                        }
                    });
        }
        return new TransformingFuture<>(responseFuture, transformer);
    }
    // Builder for this client; configuration, configurators, signer factory and endpoint are
    // fields inherited from RegionalClientBuilder and set through its methods.
    public static class Builder extends RegionalClientBuilder<Builder, SecretAsyncClient> {

        /**
         * Private, so builders are obtained only through builder(), which always passes SERVICE.
         */
        private Builder(Service service) {
            super(service);
            // Defaults to the standard signing strategy, matching the default chosen by the
            // three-argument constructor.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public SecretAsyncClient build(
                @NonNull final AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // The Lombok NonNull annotation and this check both reject a null provider with a
            // NullPointerException naming the parameter, before any client state is built.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }

            // Goes through the six-argument constructor, so per-strategy signer factories come
            // from the defaults and the builder's endpoint, if set, overrides the region.
            return new SecretAsyncClient(
                    authenticationDetailsProvider,
                    this.configuration,
                    this.clientConfigurator,
                    this.requestSignerFactory,
                    this.additionalClientConfigurators,
                    this.endpoint);
        }

    }

    private static final Logger LOG = LoggerFactory.getLogger(SecretAsyncClient.class);

    // Used both to look up region endpoints and to create request signers, so every signer and
    // endpoint of this client is tied to this one Service value.
    public static final Service SERVICE = Services.create("SECRET", "datatransferservice");

    // Final and shared by all operations; it holds the current endpoint and the signers built in
    // the constructor.
    private final RestClient client;
    // Read on every call to decide whether handlers and futures get refresh-on-not-authenticated
    // wrapping.
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Creates a new service client using the given authentication provider. A default {@link
     * ClientConfiguration} will be used.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     */
    public SecretAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Chains with a null configuration, which is passed unchanged down to
        // RestClientFactory.create in the last constructor.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Creates a new service client using the given authentication provider and client configuration.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration                 The client configuration.
     */
    public SecretAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Creates a new service client using the given authentication provider, client configuration, and custom client
     * configurator.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration                 The client configuration.
     * @param clientConfigurator            The client configurator.
     */
    public SecretAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        // Chooses the standard signing strategy for the default signer when the caller gives no
        // factory.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                // default signing strategy standard
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Creates a new service client using the given authentication provider, client configuration, custom client
     * configurator, and request signer factory.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration                 The client configuration.
     * @param clientConfigurator            The client configurator.
     * @param defaultRequestSignerFactory   The default request signer factory.
     */
    public SecretAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        // Starts from an empty mutable list, so no additional configurators are applied unless one
        // is passed explicitly.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<>());
    }

    /**
     * Creates a new service client using the given authentication provider, client configuration, custom client
     * configurator, request signer factory, and list of additional client configurators.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration                 The client configuration.
     * @param clientConfigurator            The client configurator.
     * @param defaultRequestSignerFactory   The default request signer factory.
     * @param additionalClientConfigurators The additional client configurators.
     */
    public SecretAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint leaves the region from the provider, if any, as the only source of the
        // endpoint.
        this(authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                additionalClientConfigurators,
                null);
    }

    /**
     * Creates a new service client using the given authentication provider, client configuration, custom client
     * configurator, request signer factory, list of additional client configurators, and endpoint.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration                 The client configuration.
     * @param clientConfigurator            The client configurator.
     * @param defaultRequestSignerFactory   The default request signer factory.
     * @param additionalClientConfigurators The additional client configurators.
     * @param endpoint The endpoint to use or null if the default endpoint for the region should be used.
     */
    public SecretAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint
    ) {
        // Supplies the default per-strategy signer factories, which the last constructor uses only
        // when the provider is a BasicAuthenticationDetailsProvider.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                additionalClientConfigurators,
                endpoint);
    }

    /**
     * Creates a new service client using the given authentication provider, client configuration, custom client
     * configurator, request signer factories, list of additional client configurators, and endpoint.
     *
     * @param authenticationDetailsProvider          The authentication details provider.
     * @param configuration                          The client configuration.
     * @param clientConfigurator                     The client configurator.
     * @param defaultRequestSignerFactory            The default request signer factory.
     * @param signingStrategyRequestSignerFactories  The request signer factories that will be used for each {@link
     *                                               com.oracle.bmc.http.signing.SigningStrategy}.
     * @param additionalClientConfigurators          The additional client configurators.
     * @param endpoint                               The endpoint to use or null if the default endpoint for the region should be used.
     */
    public SecretAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {

        // Assigned first because both the default signer and the per-strategy signers below are
        // created from this field.
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        // The factory only combines the main and additional configurators; the configuration
        // object is applied later, when the client is created.
        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();
        // The default signer is always created from the passed factory, whatever the provider
        // type.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(
                SERVICE,
                this.authenticationDetailsProvider
        );

        // Stays empty for providers that are not BasicAuthenticationDetailsProvider, so the
        // RestClient then gets only the default signer.
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();

        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // One signer per SigningStrategy value; the factory map must hold an entry for every
            // value, since each lookup result is used directly.
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s).createRequestSigner(
                        SERVICE,
                        authenticationDetailsProvider
                ));
            }
        }

        // The client is created before any endpoint is set, because setRegion and setEndpoint both
        // write the endpoint onto this client.
        client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        // The provider's region is applied first; if that region has no endpoint for SERVICE,
        // setRegion throws and construction fails.
        if(this.authenticationDetailsProvider instanceof RegionProvider) {
            final RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if(provider.getRegion() != null) {
                this.setRegion(provider.getRegion());
                // This only logs the conflict; the actual override happens in the explicit
                // endpoint step below.
                if(endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but " +
                            "endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(),
                            endpoint);
                }
            }
        }

        // Applied last, so an explicit endpoint always replaces the one derived from the
        // provider's region.
        if(endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }

    // Each call returns a fresh builder bound to SERVICE, with the standard signer factory preset.
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    // Package-private accessor returning the shared RestClient, so code in the same package
    // reaches the same endpoint and signers as this client.
    RestClient getClient() {
        return this.client;
    }
}
