/*
 * Asynchronous client for the appliance export job service. Each public operation turns a request
 * object into a signed HTTP call on one shared RestClient and returns a Future that converts the
 * raw Response into that operation's typed response. The constructors form a chain that fills in
 * defaults one argument at a time. The last constructor builds the RestClient, a default signer
 * and, for basic providers, one signer per signing strategy, then points the client at a region or
 * an explicit endpoint. Every operation follows the same path: the converter intercepts the
 * request, builds the invocation and supplies the response transformer, and the call is issued
 * with success and error consumers bound to the caller's handler. When the authentication provider
 * is refreshable, the handler and the returned future are both wrapped with objects that can
 * reissue the identical call. The endpoint lives on the shared RestClient, so setRegion and
 * setEndpoint change where calls built afterwards are sent.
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
import com.oracle.pic.rhino.client.acp.internal.http.AddBucketAccessPoliciesConverter;
import com.oracle.pic.rhino.client.acp.internal.http.AddDownLoadUserPublicKeyConverter;
import com.oracle.pic.rhino.client.acp.internal.http.CleanUpIdentityConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GenerateDecryptionPassphraseConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetApplianceExportJobConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetDecryptionPassphraseConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetExportTransferProgressMetricsConverter;
import com.oracle.pic.rhino.client.acp.internal.http.InitializeIdentityConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListApplianceExportJobsConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateApplianceExportJobConverter;
import com.oracle.pic.rhino.client.acp.requests.AddBucketAccessPoliciesRequest;
import com.oracle.pic.rhino.client.acp.requests.AddDownLoadUserPublicKeyRequest;
import com.oracle.pic.rhino.client.acp.requests.CleanUpIdentityRequest;
import com.oracle.pic.rhino.client.acp.requests.GenerateDecryptionPassphraseRequest;
import com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest;
import com.oracle.pic.rhino.client.acp.requests.GetDecryptionPassphraseRequest;
import com.oracle.pic.rhino.client.acp.requests.GetExportTransferProgressMetricsRequest;
import com.oracle.pic.rhino.client.acp.requests.InitializeIdentityRequest;
import com.oracle.pic.rhino.client.acp.requests.ListApplianceExportJobsRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateApplianceExportJobRequest;
import com.oracle.pic.rhino.client.acp.responses.AddBucketAccessPoliciesResponse;
import com.oracle.pic.rhino.client.acp.responses.AddDownLoadUserPublicKeyResponse;
import com.oracle.pic.rhino.client.acp.responses.CleanUpIdentityResponse;
import com.oracle.pic.rhino.client.acp.responses.GenerateDecryptionPassphraseResponse;
import com.oracle.pic.rhino.client.acp.responses.GetApplianceExportJobResponse;
import com.oracle.pic.rhino.client.acp.responses.GetDecryptionPassphraseResponse;
import com.oracle.pic.rhino.client.acp.responses.GetExportTransferProgressMetricsResponse;
import com.oracle.pic.rhino.client.acp.responses.InitializeIdentityResponse;
import com.oracle.pic.rhino.client.acp.responses.ListApplianceExportJobsResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateApplianceExportJobResponse;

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
 * Service description for appliance export job.
 */
public class ApplianceExportJobAsyncClient implements ApplianceExportJobAsync {

    /**
     * Shared by all instances. Operations log at trace level; endpoint changes and region
     * fallbacks log at info level.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ApplianceExportJobAsyncClient.class);
    /**
     * Service instance for ApplianceExportJob.
     */
    public static final Service SERVICE = Services.create("APPLIANCEEXPORTJOB", "datatransferservice");

    /**
     * The single REST client built by the main constructor. Every operation sends through it,
     * setEndpoint and setRegion change its endpoint, and close releases it.
     */
    private final RestClient client;
    /**
     * Kept after construction because each operation checks its type at call time. It must be a
     * RefreshableOnNotAuthenticatedProvider for the handler and the returned future to be wrapped
     * for retry.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Creates a new client with default configuration.
     * @param authenticationDetailsProvider Contains information required to authenticate with the service and get
     * authorized from an Identity and Access Management Service.
     */
    public ApplianceExportJobAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // The cast to ClientConfiguration picks the two-argument overload instead of an ambiguous
        // call. The null configuration is passed unchanged down the chain to
        // restClientFactory.create.
        this(authenticationDetailsProvider, (ClientConfiguration) null);
    }

    /**
     * Creates a new client with custom configuration.
     * @param authenticationDetailsProvider Contains information required to authenticate with the service and get
     * authorized from an Identity and Access Management Service.
     * @param configuration The configuration to use when creating the client.
     */
    public ApplianceExportJobAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
        // A null clientConfigurator means the RestClientFactoryBuilder gets no primary
        // configurator. Only the additional list, empty by default, is applied.
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Creates a new client with custom configuration and an additional client configurator
     * that can be used to modify Jersey client properties.
     * @param authenticationDetailsProvider Contains information required to authenticate with the service and get
     * authorized from an Identity and Access Management Service.
     * @param configuration The configuration to use when creating the client.
     * @param clientConfigurator An optional client configurator to use.
     */
    public ApplianceExportJobAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {

        // Defaults to a signer factory using the STANDARD signing strategy, the same default that
        // Builder installs in its constructor.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Creates a new client with custom configuration, an additional configurator, and a request signer factory
     * that can be used to modify Jersey client properties and create request signers.
     * @param authenticationDetailsProvider Contains information required to authenticate with the service and get
     * authorized from an Identity and Access Management Service.
     * @param configuration The configuration to use when creating the client.
     * @param clientConfigurator An optional client configurator to use.
     * @param defaultRequestSignerFactory The factory to create the default request signer with.
     */
    public ApplianceExportJobAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {

        // Starts from a new, empty list of additional configurators, so this path never passes
        // null for that argument.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<ClientConfigurator>());
    }

    /**
     * Creates a new client with custom configuration, an additional configurator, request signer factory, and
     * additional configurators that can be used to modify Jersey client properties and create request signers.
     * @param authenticationDetailsProvider Contains information required to authenticate with the service and get
     * authorized from an Identity and Access Management Service.
     * @param configuration The configuration to use when creating the client.
     * @param clientConfigurator An optional client configurator to use.
     * @param defaultRequestSignerFactory The factory to create the default request signer with.
     * @param additionalClientConfigurators Additional configurators for the REST client.
     */
    public ApplianceExportJobAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {

        // A null endpoint means the endpoint comes only from the provider's region, when the
        // provider is a RegionProvider that has one.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                additionalClientConfigurators,
                null);
    }

    /**
     * Creates a new client with custom configuration, an additional configurator, request signer factory,
     * additional configurators, and a custom endpoint that can be used to modify Jersey client properties and create
     * request signers.
     * @param authenticationDetailsProvider Contains information required to authenticate with the service and get
     * authorized from an Identity and Access Management Service.
     * @param configuration The configuration to use when creating the client.
     * @param clientConfigurator An optional client configurator to use.
     * @param defaultRequestSignerFactory The factory to create the default request signer with.
     * @param additionalClientConfigurators Additional configurators for the REST client.
     * @param endpoint Overrides the default endpoint derived from the service registry that is used for the HTTP
     * requests to the service.
     */
    public ApplianceExportJobAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {

        // Supplies the default per-strategy signer factories. The main constructor looks up an
        // entry for every SigningStrategy value in this map whenever the provider is basic.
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
     * Creates a new client with custom configuration, an additional configurator, request signer factory,
     * additional configurators, a custom endpoint, and a custom per-strategy request signer factories
     * that can be used to modify Jersey client properties and create request signers.
     * @param authenticationDetailsProvider Contains information required to authenticate with the service and get
     * authorized from an Identity and Access Management Service.
     * @param configuration The configuration to use when creating the client.
     * @param clientConfigurator An optional client configurator to use.
     * @param defaultRequestSignerFactory The factory to create the default request signer with.
     * @param signingStrategyRequestSignerFactories The factories to create request signer for each signing
     * strategy, defaulting to DefaultRequestSignerFactory instances.
     * @param additionalClientConfigurators Additional configurators for the REST client.
     * @param endpoint Overrides the default endpoint derived from the service registry that is used for the HTTP
     * requests to the service.
     */
    public ApplianceExportJobAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {

        // Assigned first because the signer creation below reads the provider through this field.
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        // The configurators are held by the factory and take effect when it builds the RestClient
        // a few lines below.
        RestClientFactory restClientFactory =
                RestClientFactoryBuilder.builder()
                        .clientConfigurator(clientConfigurator)
                        .additionalClientConfigurators(additionalClientConfigurators)
                        .build();

        // The default signer is created for every provider type, including providers that are not
        // BasicAuthenticationDetailsProvider. It is the only signer such providers get.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(
                SERVICE,
                this.authenticationDetailsProvider);
        // Stays empty unless the provider is a BasicAuthenticationDetailsProvider. In that case
        // the RestClient receives the default signer and an empty strategy map.
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // Precondition: the factory map must hold an entry for each SigningStrategy value,
            // because get(s) is dereferenced without a check. A missing entry throws
            // NullPointerException here and construction fails. Each strategy signer is built for
            // the same SERVICE and provider as the default signer.
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                        s,
                        signingStrategyRequestSignerFactories.get(s)
                                .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }


        // No endpoint is set yet at this point. The region and endpoint steps below must come
        // after this line because setRegion and setEndpoint write to the client field.
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);
        // Only a provider that also reports a region sets the initial endpoint. A null region
        // skips this block, leaving the endpoint to the explicit argument, if any.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // If the region lists no endpoint for this service, setRegion(Region) throws
                // IllegalArgumentException. That ends construction even when an explicit endpoint
                // was also given, because this call runs before the endpoint check.
                setRegion(provider.getRegion());
                // Only logs the conflict. For example, with a provider region and an explicit
                // endpoint, the region's endpoint is set first, this message is logged, and then
                // the explicit endpoint replaces it below.
                if (endpoint != null) {
                    LOG.info(
                            "Authentication details provider configured for region '{}',"
                                    + " but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(),
                            endpoint);
                }
            }
        }
        // Runs last so that an explicit endpoint overrides any endpoint just derived from the
        // provider's region.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * Gets a builder for an async client.
     * @return A builder for an async client.
     */
    public static Builder builder() {
        // Passes this client's SERVICE to the builder, which starts with the STANDARD signer
        // factory preset in its private constructor.
        return new Builder(SERVICE);
    }

    /**
     * Logs the new value and delegates to the RestClient without validating it here. Operations
     * build their invocation from the client, so calls started afterwards use the new endpoint.
     */
    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    /**
     * Looks up this service's endpoint in the given region. When the region lists none, it throws
     * IllegalArgumentException before setEndpoint is reached, leaving the current endpoint
     * unchanged.
     */
    @Override
    public void setRegion(Region region) {
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException(
                    "Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    /**
     * Accepts a region id in any letter case. A known id goes through setRegion(Region). An
     * unknown id falls back to an endpoint built from the default format. So does a known region
     * with no endpoint for this service, since its IllegalArgumentException is caught by the same
     * block. A null id throws NullPointerException at toLowerCase.
     */
    @Override
    public void setRegion(String regionId) {
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            // Logs the lower-cased id, not the caller's original spelling, and this fallback does
            // not rethrow.
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // The fallback endpoint is built only from SERVICE and the lower-cased id, so no
            // region lookup is involved on this path.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    /**
     * Releases the shared RestClient. The class holds no other closable resource, and every
     * operation depends on that client.
     */
    @Override
    public void close() {
        client.close();
    }

    /**
     * POSTs the request's export user details as the body. This is the pattern every operation
     * here follows. The invocation and transformer are built once. The handler is wrapped for
     * retry only when a handler exists and the provider is refreshable. The call is then issued
     * and a future is returned that maps the Response through the transformer. The retry paths
     * capture the same ib, interceptedRequest and transformer, so each retry sends the same
     * request object again.
     */
    @Override
    public Future<AddBucketAccessPoliciesResponse> addBucketAccessPolicies(
            AddBucketAccessPoliciesRequest request,
            AsyncHandler<AddBucketAccessPoliciesRequest, AddBucketAccessPoliciesResponse> handler) {
        // Logged before conversion, so the trace line appears even if the converter rejects the
        // request.
        LOG.trace("Called async addBucketAccessPolicies");
        // All later steps, including every retry, use the intercepted request rather than the
        // caller's original. Whatever the converter adjusts is what gets sent.
        final AddBucketAccessPoliciesRequest interceptedRequest = AddBucketAccessPoliciesConverter
                .interceptRequest(request);

        // Built once and shared by the first call, the handler retry and the future retry below.
        WrappedInvocationBuilder ib = AddBucketAccessPoliciesConverter.fromRequest(client, interceptedRequest);

        // Maps the raw JAX-RS Response to the typed response. The same function serves the success
        // consumers and the returned future.
        Function<Response, AddBucketAccessPoliciesResponse> transformer = AddBucketAccessPoliciesConverter
                .fromResponse();

        // With no handler, or with a provider that cannot refresh, the caller's handler is used
        // exactly as given, including null.
        AsyncHandler<AddBucketAccessPoliciesRequest, AddBucketAccessPoliciesResponse> handlerToUse = handler;
        // Wrapping needs both conditions. With a null handler there is nothing to wrap, and the
        // future branch further down still covers the refresh case.
        if (handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            final RefreshableOnNotAuthenticatedProvider refreshableAuthenticationDetailsProvider =
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider;

            // The wrapper stands between the client and the caller's handler. retryCall is the
            // hook it uses to send the same request again.
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler
                    <AddBucketAccessPoliciesRequest, AddBucketAccessPoliciesResponse>(
                    refreshableAuthenticationDetailsProvider,
                    handler) {

                // Builds fresh consumers bound to this wrapper, not the caller's handler, so the
                // outcome of a retry also passes back through the wrapper.
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer
                            <AddBucketAccessPoliciesRequest, AddBucketAccessPoliciesResponse>(
                            this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer
                            <AddBucketAccessPoliciesRequest, AddBucketAccessPoliciesResponse>
                            (this, interceptedRequest);

                    // The returned future is discarded. A retry's outcome reaches the caller only
                    // through the consumers built just above.
                    client.post(
                            ib,

                            interceptedRequest.getExportUserDetails(),

                            interceptedRequest,

                            onSuccess,
                            onError);
                }
            };
        }

        // Bound to handlerToUse, so when wrapping happened, the first result reaches the wrapper
        // before the caller's handler.
        Consumer<Response> onSuccess = new SuccessConsumer
                <AddBucketAccessPoliciesRequest, AddBucketAccessPoliciesResponse>(
                handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer
                <AddBucketAccessPoliciesRequest, AddBucketAccessPoliciesResponse>(
                handlerToUse, interceptedRequest);

        // The request is issued before this method returns. The body getter here must match the
        // ones in retryCall and the supplier, otherwise a retry would send a different payload.
        Future<Response> responseFuture = client.post(
                ib,

                interceptedRequest.getExportUserDetails(),

                interceptedRequest,

                onSuccess,
                onError);

        // Tested separately from the handler check because the future must support retry even when
        // handler is null.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Receives the first response future, the transformer, the provider and a supplier
            // that reissues the identical POST. This lets it obtain a new response future for the
            // same request.
            return new RefreshAuthTokenTransformingFuture<
                    AddBucketAccessPoliciesRequest, AddBucketAccessPoliciesResponse>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        // Each get call sends one new request. It reuses onSuccess and onError
                        // bound to handlerToUse, so a resent call's result also reaches the
                        // handler.
                        @Override
                        public Future<Response> get() {
                            return client.post(

                                    ib,

                                    interceptedRequest.getExportUserDetails(),

                                    interceptedRequest,

                                    onSuccess,
                                    onError);
                        }
                    });
        }
        // Without a refreshable provider, the returned future only converts the Response through
        // the transformer and has no way to resend.
        return new TransformingFuture<
                AddBucketAccessPoliciesRequest, AddBucketAccessPoliciesResponse>(
                responseFuture, transformer);
    }

    /**
     * POSTs the export user public key as the body. The flow is the same as
     * addBucketAccessPolicies; only the request type, the converter and the body getter differ.
     */
    @Override
    public Future<AddDownLoadUserPublicKeyResponse> addDownLoadUserPublicKey(
            AddDownLoadUserPublicKeyRequest request,
            AsyncHandler<AddDownLoadUserPublicKeyRequest, AddDownLoadUserPublicKeyResponse> handler) {
        // Emitted before the converter runs, so a rejected request still leaves this trace.
        LOG.trace("Called async addDownLoadUserPublicKey");
        // The key is read from this intercepted object on every send. The first call and each
        // retry therefore read whatever value the object holds at that moment.
        final AddDownLoadUserPublicKeyRequest interceptedRequest = AddDownLoadUserPublicKeyConverter
                .interceptRequest(request);

        // One invocation builder serves the initial POST and both retry paths.
        WrappedInvocationBuilder ib = AddDownLoadUserPublicKeyConverter.fromRequest(client, interceptedRequest);

        Function<Response, AddDownLoadUserPublicKeyResponse> transformer = AddDownLoadUserPublicKeyConverter
                .fromResponse();

        // Left as the caller's handler, possibly null, unless the wrapping branch replaces it.
        AsyncHandler<AddDownLoadUserPublicKeyRequest, AddDownLoadUserPublicKeyResponse> handlerToUse = handler;
        if (handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            final RefreshableOnNotAuthenticatedProvider refreshableAuthenticationDetailsProvider =
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider;

            // Wrapped only for refreshable providers. The wrapper, not the caller's handler,
            // receives results first.
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler
                    <AddDownLoadUserPublicKeyRequest, AddDownLoadUserPublicKeyResponse>(
                    refreshableAuthenticationDetailsProvider,
                    handler) {

                // Consumers bound to the wrapper let a retried outcome pass through the wrapper
                // again, instead of going straight to the caller.
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer
                            <AddDownLoadUserPublicKeyRequest, AddDownLoadUserPublicKeyResponse>(
                            this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer
                            <AddDownLoadUserPublicKeyRequest, AddDownLoadUserPublicKeyResponse>
                            (this, interceptedRequest);

                    // Sends getExportUserPublicKey just like the other two posts in this method.
                    // All three must change together if the body ever changes.
                    client.post(
                            ib,

                            interceptedRequest.getExportUserPublicKey(),

                            interceptedRequest,

                            onSuccess,
                            onError);
                }
            };
        }

        // Built once for the first call and reused by the future's supplier, so both paths report
        // to handlerToUse.
        Consumer<Response> onSuccess = new SuccessConsumer
                <AddDownLoadUserPublicKeyRequest, AddDownLoadUserPublicKeyResponse>(
                handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer
                <AddDownLoadUserPublicKeyRequest, AddDownLoadUserPublicKeyResponse>(
                handlerToUse, interceptedRequest);

        // Issued immediately. Completion is reported through onSuccess and onError, and the raw
        // future is wrapped below.
        Future<Response> responseFuture = client.post(
                ib,

                interceptedRequest.getExportUserPublicKey(),

                interceptedRequest,

                onSuccess,
                onError);

        // Independent of whether a handler was given, so a caller that only uses the future still
        // gets the refreshing behavior.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier below is the only way this future can send the request again.
            return new RefreshAuthTokenTransformingFuture<
                    AddDownLoadUserPublicKeyRequest, AddDownLoadUserPublicKeyResponse>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        // Resends the identical POST with the consumers from the first call.
                        @Override
                        public Future<Response> get() {
                            return client.post(

                                    ib,

                                    interceptedRequest.getExportUserPublicKey(),

                                    interceptedRequest,

                                    onSuccess,
                                    onError);
                        }
                    });
        }
        // A plain converting future for providers that are not refreshable.
        return new TransformingFuture<AddDownLoadUserPublicKeyRequest, AddDownLoadUserPublicKeyResponse>(
                responseFuture, transformer);
    }

    /**
     * POSTs with no body. Every path here uses the client.post overload that takes no body
     * argument; otherwise the flow matches the other operations.
     */
    @Override
    public Future<CleanUpIdentityResponse> cleanUpIdentity(
            CleanUpIdentityRequest request,
            AsyncHandler<CleanUpIdentityRequest, CleanUpIdentityResponse> handler) {
        // Logged ahead of interception, like every operation here.
        LOG.trace("Called async cleanUpIdentity");
        // The intercepted request supplies the invocation details; there is no body getter for
        // this call.
        final CleanUpIdentityRequest interceptedRequest = CleanUpIdentityConverter
                .interceptRequest(request);

        // The converter alone decides the target of this bodyless POST.
        WrappedInvocationBuilder ib = CleanUpIdentityConverter.fromRequest(client, interceptedRequest);

        // Applied on success by the consumers and by the returned future.
        Function<Response, CleanUpIdentityResponse> transformer = CleanUpIdentityConverter
                .fromResponse();

        // Replaced by a wrapper only when both a handler and a refreshable provider are present.
        AsyncHandler<CleanUpIdentityRequest, CleanUpIdentityResponse> handlerToUse = handler;
        if (handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            final RefreshableOnNotAuthenticatedProvider refreshableAuthenticationDetailsProvider =
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider;

            // The wrapper receives the caller's handler and the refreshable provider, and calls
            // retryCall to resend.
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler
                    <CleanUpIdentityRequest, CleanUpIdentityResponse>(
                    refreshableAuthenticationDetailsProvider,
                    handler) {

                // Reissues the bodyless POST with consumers bound to this wrapper.
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer
                            <CleanUpIdentityRequest, CleanUpIdentityResponse>(
                            this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer
                            <CleanUpIdentityRequest, CleanUpIdentityResponse>
                            (this, interceptedRequest);

                    // Uses the same no-body overload as the first call. Adding a body would mean
                    // changing all three posts in this method.
                    client.post(
                            ib,

                            interceptedRequest,

                            onSuccess,
                            onError);
                }
            };
        }

        // Bound to handlerToUse, so a wrapped handler sees the first result before the caller
        // does.
        Consumer<Response> onSuccess = new SuccessConsumer
                <CleanUpIdentityRequest, CleanUpIdentityResponse>(
                handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer
                <CleanUpIdentityRequest, CleanUpIdentityResponse>(
                handlerToUse, interceptedRequest);

        // Issued once here; the paths below only resend on demand.
        Future<Response> responseFuture = client.post(
                ib,

                interceptedRequest,

                onSuccess,
                onError);

        // Wrapping the future does not depend on the handler, so callers that poll the future get
        // the same retry support.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<
                    CleanUpIdentityRequest, CleanUpIdentityResponse>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        // Resends the same bodyless POST and reuses the first call's consumers.
                        @Override
                        public Future<Response> get() {
                            return client.post(

                                    ib,

                                    interceptedRequest,

                                    onSuccess,
                                    onError);
                        }
                    });
        }
        // Without refresh support, the future only applies the transformer.
        return new TransformingFuture<
                CleanUpIdentityRequest, CleanUpIdentityResponse>(
                responseFuture, transformer);
    }

    /**
     * Another POST without a body, like cleanUpIdentity. Its results are converted by
     * GenerateDecryptionPassphraseConverter.
     */
    @Override
    public Future<GenerateDecryptionPassphraseResponse> generateDecryptionPassphrase(
            GenerateDecryptionPassphraseRequest request,
            AsyncHandler<GenerateDecryptionPassphraseRequest, GenerateDecryptionPassphraseResponse> handler) {
        // Logged before the converter sees the request.
        LOG.trace("Called async generateDecryptionPassphrase");
        // The converter may return a different request object. From here on, only
        // interceptedRequest is used.
        final GenerateDecryptionPassphraseRequest interceptedRequest = GenerateDecryptionPassphraseConverter
                .interceptRequest(request);

        // The invocation target is entirely up to the converter; nothing else here adds to it.
        WrappedInvocationBuilder ib = GenerateDecryptionPassphraseConverter.fromRequest(client, interceptedRequest);

        // Shared by the consumers and by whichever future is returned.
        Function<Response, GenerateDecryptionPassphraseResponse> transformer = GenerateDecryptionPassphraseConverter
                .fromResponse();

        // Stays the caller's handler unless the branch below installs a wrapper.
        AsyncHandler<GenerateDecryptionPassphraseRequest, GenerateDecryptionPassphraseResponse> handlerToUse = handler;
        if (handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            final RefreshableOnNotAuthenticatedProvider refreshableAuthenticationDetailsProvider =
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider;

            // Wrapper installed only for refreshable providers with a non-null handler.
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler
                    <GenerateDecryptionPassphraseRequest, GenerateDecryptionPassphraseResponse>(
                    refreshableAuthenticationDetailsProvider,
                    handler) {

                // Consumers created here point at this wrapper, so a retried outcome goes through
                // it again.
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer
                            <GenerateDecryptionPassphraseRequest, GenerateDecryptionPassphraseResponse>(
                            this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer
                            <GenerateDecryptionPassphraseRequest, GenerateDecryptionPassphraseResponse>
                            (this, interceptedRequest);

                    // Same bodyless POST overload as the first call and the supplier.
                    client.post(
                            ib,

                            interceptedRequest,

                            onSuccess,
                            onError);
                }
            };
        }

        // Used by the first call and by the future's supplier, both reporting to handlerToUse.
        Consumer<Response> onSuccess = new SuccessConsumer
                <GenerateDecryptionPassphraseRequest, GenerateDecryptionPassphraseResponse>(
                handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer
                <GenerateDecryptionPassphraseRequest, GenerateDecryptionPassphraseResponse>(
                handlerToUse, interceptedRequest);

        // Issued immediately. The Response future is wrapped below according to the provider type.
        Future<Response> responseFuture = client.post(
                ib,

                interceptedRequest,

                onSuccess,
                onError);

        // Evaluated even when handler is null, so the returned future can always resend for a
        // refreshable provider.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<
                    GenerateDecryptionPassphraseRequest, GenerateDecryptionPassphraseResponse>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        // Each invocation sends a fresh POST of the same request.
                        @Override
                        public Future<Response> get() {
                            return client.post(

                                    ib,

                                    interceptedRequest,

                                    onSuccess,
                                    onError);
                        }
                    });
        }
        // Plain conversion when the provider cannot refresh.
        return new TransformingFuture<
                GenerateDecryptionPassphraseRequest, GenerateDecryptionPassphraseResponse>(
                responseFuture, transformer);
    }

    /**
     * Reads one export job with GET through client.get, with no body. The request's target comes
     * from whatever GetApplianceExportJobConverter puts into the invocation builder.
     */
    @Override
    public Future<GetApplianceExportJobResponse> getApplianceExportJob(
            GetApplianceExportJobRequest request,
            AsyncHandler<GetApplianceExportJobRequest, GetApplianceExportJobResponse> handler) {
        // Trace line written before any conversion.
        LOG.trace("Called async getApplianceExportJob");
        // Later sends reuse this intercepted request, including its identifiers, without reading
        // the original again.
        final GetApplianceExportJobRequest interceptedRequest = GetApplianceExportJobConverter
                .interceptRequest(request);

        // A single builder reused by the GET and by both retry paths.
        WrappedInvocationBuilder ib = GetApplianceExportJobConverter.fromRequest(client, interceptedRequest);

        // Turns the GET Response into the typed response, both in the consumers and in the future.
        Function<Response, GetApplianceExportJobResponse> transformer = GetApplianceExportJobConverter
                .fromResponse();

        // The caller's handler, or null, unless a wrapper replaces it.
        AsyncHandler<GetApplianceExportJobRequest, GetApplianceExportJobResponse> handlerToUse = handler;
        if (handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            final RefreshableOnNotAuthenticatedProvider refreshableAuthenticationDetailsProvider =
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider;

            // The wrapper exists only when there is a handler and the provider can refresh.
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler
                    <GetApplianceExportJobRequest, GetApplianceExportJobResponse>(
                    refreshableAuthenticationDetailsProvider,
                    handler) {

                // Resends the GET with consumers bound to this wrapper.
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer
                            <GetApplianceExportJobRequest, GetApplianceExportJobResponse>(
                            this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer
                            <GetApplianceExportJobRequest, GetApplianceExportJobResponse>
                            (this, interceptedRequest);

                    // Retries use client.get as well. The HTTP verb must be the same across the
                    // three calls in this method.
                    client.get(
                            ib,

                            interceptedRequest,

                            onSuccess,
                            onError);
                }
            };
        }

        // Consumers for the first GET, reused by the future's supplier.
        Consumer<Response> onSuccess = new SuccessConsumer
                <GetApplianceExportJobRequest, GetApplianceExportJobResponse>(
                handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer
                <GetApplianceExportJobRequest, GetApplianceExportJobResponse>(
                handlerToUse, interceptedRequest);

        // The initial GET; the future returned below wraps this Response future.
        Future<Response> responseFuture = client.get(
                ib,

                interceptedRequest,

                onSuccess,
                onError);

        // Chosen by provider type alone, so a null handler still gets a resending future.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<
                    GetApplianceExportJobRequest, GetApplianceExportJobResponse>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        // Produces a new GET with the same invocation builder and consumers.
                        @Override
                        public Future<Response> get() {
                            return client.get(

                                    ib,

                                    interceptedRequest,

                                    onSuccess,
                                    onError);
                        }
                    });
        }
        // Only conversion, no resending, for providers that cannot refresh.
        return new TransformingFuture<
                GetApplianceExportJobRequest, GetApplianceExportJobResponse>(
                responseFuture, transformer);
    }

    /**
     * Reads the decryption passphrase with a bodyless GET, using the same wrap-and-retry layout as
     * getApplianceExportJob.
     */
    @Override
    public Future<GetDecryptionPassphraseResponse> getDecryptionPassphrase(
            GetDecryptionPassphraseRequest request,
            AsyncHandler<GetDecryptionPassphraseRequest, GetDecryptionPassphraseResponse> handler) {
        // Logged before interception.
        LOG.trace("Called async getDecryptionPassphrase");
        // Every send below uses this intercepted request.
        final GetDecryptionPassphraseRequest interceptedRequest = GetDecryptionPassphraseConverter
                .interceptRequest(request);

        // Reused unchanged by each resend.
        WrappedInvocationBuilder ib = GetDecryptionPassphraseConverter.fromRequest(client, interceptedRequest);

        // Shared by the consumers and the returned future.
        Function<Response, GetDecryptionPassphraseResponse> transformer = GetDecryptionPassphraseConverter
                .fromResponse();

        // May be replaced by a refreshing wrapper in the branch below.
        AsyncHandler<GetDecryptionPassphraseRequest, GetDecryptionPassphraseResponse> handlerToUse = handler;
        if (handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            final RefreshableOnNotAuthenticatedProvider refreshableAuthenticationDetailsProvider =
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider;

            // Installed only for refreshable providers when a handler is present.
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler
                    <GetDecryptionPassphraseRequest, GetDecryptionPassphraseResponse>(
                    refreshableAuthenticationDetailsProvider,
                    handler) {

                // Rebinds the consumers to this wrapper before resending.
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer
                            <GetDecryptionPassphraseRequest, GetDecryptionPassphraseResponse>(
                            this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer
                            <GetDecryptionPassphraseRequest, GetDecryptionPassphraseResponse>
                            (this, interceptedRequest);

                    // GET again, matching the first call and the future's supplier.
                    client.get(
                            ib,

                            interceptedRequest,

                            onSuccess,
                            onError);
                }
            };
        }

        // Bound to handlerToUse for the first call and for future-driven resends.
        Consumer<Response> onSuccess = new SuccessConsumer
                <GetDecryptionPassphraseRequest, GetDecryptionPassphraseResponse>(
                handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer
                <GetDecryptionPassphraseRequest, GetDecryptionPassphraseResponse>(
                handlerToUse, interceptedRequest);

        // The first GET is issued right away.
        Future<Response> responseFuture = client.get(
                ib,

                interceptedRequest,

                onSuccess,
                onError);

        // The future's retry support depends only on the provider, not on the handler.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<
                    GetDecryptionPassphraseRequest, GetDecryptionPassphraseResponse>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        // Each call sends a new GET of the same request.
                        @Override
                        public Future<Response> get() {
                            return client.get(

                                    ib,

                                    interceptedRequest,

                                    onSuccess,
                                    onError);
                        }
                    });
        }
        // Conversion-only future when refresh is unavailable.
        return new TransformingFuture<
                GetDecryptionPassphraseRequest, GetDecryptionPassphraseResponse>(
                responseFuture, transformer);
    }

    /**
     * Reads transfer progress metrics with a bodyless GET. The structure is the same as the other
     * GET operations in this class.
     */
    @Override
    public Future<GetExportTransferProgressMetricsResponse> getExportTransferProgressMetrics(
            GetExportTransferProgressMetricsRequest request,
            AsyncHandler<GetExportTransferProgressMetricsRequest, GetExportTransferProgressMetricsResponse> handler) {
        // Trace line comes before conversion.
        LOG.trace("Called async getExportTransferProgressMetrics");
        // All sends read from this intercepted object.
        final GetExportTransferProgressMetricsRequest interceptedRequest = GetExportTransferProgressMetricsConverter
                .interceptRequest(request);

        // One builder reused by every send in this method.
        WrappedInvocationBuilder ib = GetExportTransferProgressMetricsConverter.fromRequest(client, interceptedRequest);

        // Converts each Response, whether it arrives through the consumers or the future.
        Function<Response, GetExportTransferProgressMetricsResponse> transformer = GetExportTransferProgressMetricsConverter
                .fromResponse();

        // Starts as the caller's handler and may be swapped for a wrapper.
        AsyncHandler<GetExportTransferProgressMetricsRequest, GetExportTransferProgressMetricsResponse> handlerToUse = handler;
        if (handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            final RefreshableOnNotAuthenticatedProvider refreshableAuthenticationDetailsProvider =
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider;

            // Wrapping needs a handler and a refreshable provider.
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler
                    <GetExportTransferProgressMetricsRequest, GetExportTransferProgressMetricsResponse>(
                    refreshableAuthenticationDetailsProvider,
                    handler) {

                // Resending through fresh consumers bound to this wrapper keeps retried outcomes
                // inside the wrapper.
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer
                            <GetExportTransferProgressMetricsRequest, GetExportTransferProgressMetricsResponse>(
                            this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer
                            <GetExportTransferProgressMetricsRequest, GetExportTransferProgressMetricsResponse>
                            (this, interceptedRequest);

                    // Keeps the GET verb consistent with the other two calls here.
                    client.get(
                            ib,

                            interceptedRequest,

                            onSuccess,
                            onError);
                }
            };
        }

        // Reused by the first call and by future-driven resends.
        Consumer<Response> onSuccess = new SuccessConsumer
                <GetExportTransferProgressMetricsRequest, GetExportTransferProgressMetricsResponse>(
                handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer
                <GetExportTransferProgressMetricsRequest, GetExportTransferProgressMetricsResponse>(
                handlerToUse, interceptedRequest);

        // The first request is issued here.
        Future<Response> responseFuture = client.get(
                ib,

                interceptedRequest,

                onSuccess,
                onError);

        // A null handler does not prevent the refreshing future.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<
                    GetExportTransferProgressMetricsRequest, GetExportTransferProgressMetricsResponse>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        // Sends a fresh GET with the original consumers.
                        @Override
                        public Future<Response> get() {
                            return client.get(

                                    ib,

                                    interceptedRequest,

                                    onSuccess,
                                    onError);
                        }
                    });
        }
        // Plain conversion for providers that are not refreshable.
        return new TransformingFuture<
                GetExportTransferProgressMetricsRequest, GetExportTransferProgressMetricsResponse>(
                responseFuture, transformer);
    }

    /**
     * POSTs the value of getCutomerTenancyId itself as the request body, rather than a details
     * object. The rest of the flow is the same as the other operations.
     */
    @Override
    public Future<InitializeIdentityResponse> initializeIdentity(
            InitializeIdentityRequest request,
            AsyncHandler<InitializeIdentityRequest, InitializeIdentityResponse> handler) {
        // Logged before the converter runs.
        LOG.trace("Called async initializeIdentity");
        // The tenancy id sent as the body is read from this intercepted request on each send.
        final InitializeIdentityRequest interceptedRequest = InitializeIdentityConverter
                .interceptRequest(request);

        // Reused by the POST and both resend paths.
        WrappedInvocationBuilder ib = InitializeIdentityConverter.fromRequest(client, interceptedRequest);

        // Applied to each Response by the consumers and the future.
        Function<Response, InitializeIdentityResponse> transformer = InitializeIdentityConverter
                .fromResponse();

        // The caller's handler unless wrapped below.
        AsyncHandler<InitializeIdentityRequest, InitializeIdentityResponse> handlerToUse = handler;
        if (handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            final RefreshableOnNotAuthenticatedProvider refreshableAuthenticationDetailsProvider =
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider;

            // Only refreshable providers with a handler get this wrapper.
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler
                    <InitializeIdentityRequest, InitializeIdentityResponse>(
                    refreshableAuthenticationDetailsProvider,
                    handler) {

                // Binds new consumers to this wrapper and resends the POST.
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer
                            <InitializeIdentityRequest, InitializeIdentityResponse>(
                            this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer
                            <InitializeIdentityRequest, InitializeIdentityResponse>
                            (this, interceptedRequest);

                    // Sends getCutomerTenancyId as the body, matching the other two posts in this
                    // method.
                    client.post(
                            ib,

                            interceptedRequest.getCutomerTenancyId(),

                            interceptedRequest,

                            onSuccess,
                            onError);
                }
            };
        }

        // Serve the first call and the future's resends.
        Consumer<Response> onSuccess = new SuccessConsumer
                <InitializeIdentityRequest, InitializeIdentityResponse>(
                handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer
                <InitializeIdentityRequest, InitializeIdentityResponse>(
                handlerToUse, interceptedRequest);

        // The initial POST with the tenancy id body.
        Future<Response> responseFuture = client.post(
                ib,

                interceptedRequest.getCutomerTenancyId(),

                interceptedRequest,

                onSuccess,
                onError);

        // Depends only on the provider type.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<
                    InitializeIdentityRequest, InitializeIdentityResponse>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        // Resends the same POST, with the same body getter and consumers.
                        @Override
                        public Future<Response> get() {
                            return client.post(

                                    ib,

                                    interceptedRequest.getCutomerTenancyId(),

                                    interceptedRequest,

                                    onSuccess,
                                    onError);
                        }
                    });
        }
        // Conversion-only future otherwise.
        return new TransformingFuture<
                InitializeIdentityRequest, InitializeIdentityResponse>(
                responseFuture, transformer);
    }

    /**
     * Lists export jobs with a single bodyless GET. Each call fetches one response; this method
     * does not loop over further pages.
     */
    @Override
    public Future<ListApplianceExportJobsResponse> listApplianceExportJobs(
            ListApplianceExportJobsRequest request,
            AsyncHandler<ListApplianceExportJobsRequest, ListApplianceExportJobsResponse> handler) {
        // Trace output before interception.
        LOG.trace("Called async listApplianceExportJobs");
        // Every send below uses the intercepted request, including any list parameters it carries.
        final ListApplianceExportJobsRequest interceptedRequest = ListApplianceExportJobsConverter
                .interceptRequest(request);

        // Built once and shared by all sends here.
        WrappedInvocationBuilder ib = ListApplianceExportJobsConverter.fromRequest(client, interceptedRequest);

        // Turns the list Response into the typed response on every path.
        Function<Response, ListApplianceExportJobsResponse> transformer = ListApplianceExportJobsConverter
                .fromResponse();

        // The given handler, possibly null, unless wrapped.
        AsyncHandler<ListApplianceExportJobsRequest, ListApplianceExportJobsResponse> handlerToUse = handler;
        if (handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            final RefreshableOnNotAuthenticatedProvider refreshableAuthenticationDetailsProvider =
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider;

            // Created only when both a handler and a refreshable provider are present.
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler
                    <ListApplianceExportJobsRequest, ListApplianceExportJobsResponse>(
                    refreshableAuthenticationDetailsProvider,
                    handler) {

                // Resends through consumers bound to this wrapper.
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer
                            <ListApplianceExportJobsRequest, ListApplianceExportJobsResponse>(
                            this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer
                            <ListApplianceExportJobsRequest, ListApplianceExportJobsResponse>
                            (this, interceptedRequest);

                    // Same GET verb as the first call and the supplier.
                    client.get(
                            ib,

                            interceptedRequest,

                            onSuccess,
                            onError);
                }
            };
        }

        // Consumers for the first GET and future resends.
        Consumer<Response> onSuccess = new SuccessConsumer
                <ListApplianceExportJobsRequest, ListApplianceExportJobsResponse>(
                handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer
                <ListApplianceExportJobsRequest, ListApplianceExportJobsResponse>(
                handlerToUse, interceptedRequest);

        // Issued immediately. Paging, if any, is left to the caller through further requests.
        Future<Response> responseFuture = client.get(
                ib,

                interceptedRequest,

                onSuccess,
                onError);

        // The refreshing future is used regardless of the handler.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<
                    ListApplianceExportJobsRequest, ListApplianceExportJobsResponse>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        // Each invocation sends the same GET again.
                        @Override
                        public Future<Response> get() {
                            return client.get(

                                    ib,

                                    interceptedRequest,

                                    onSuccess,
                                    onError);
                        }
                    });
        }
        // Plain conversion for providers that are not refreshable.
        return new TransformingFuture<
                ListApplianceExportJobsRequest, ListApplianceExportJobsResponse>(
                responseFuture, transformer);
    }

    /**
     * Sends a PUT with the update details as the body. It uses the same wrap-and-retry layout as
     * the POST operations, through client.put.
     */
    @Override
    public Future<UpdateApplianceExportJobResponse> updateApplianceExportJob(
            UpdateApplianceExportJobRequest request,
            AsyncHandler<UpdateApplianceExportJobRequest, UpdateApplianceExportJobResponse> handler) {
        // Logged before any conversion.
        LOG.trace("Called async updateApplianceExportJob");
        // The details body is read from this intercepted request on each send.
        final UpdateApplianceExportJobRequest interceptedRequest = UpdateApplianceExportJobConverter
                .interceptRequest(request);

        // One builder for the PUT and both resend paths.
        WrappedInvocationBuilder ib = UpdateApplianceExportJobConverter.fromRequest(client, interceptedRequest);

        // Used by the consumers and by the returned future.
        Function<Response, UpdateApplianceExportJobResponse> transformer = UpdateApplianceExportJobConverter
                .fromResponse();

        // The caller's handler unless replaced below.
        AsyncHandler<UpdateApplianceExportJobRequest, UpdateApplianceExportJobResponse> handlerToUse = handler;
        if (handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            final RefreshableOnNotAuthenticatedProvider refreshableAuthenticationDetailsProvider =
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider;

            // Wrapper only for refreshable providers with a handler.
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler
                    <UpdateApplianceExportJobRequest, UpdateApplianceExportJobResponse>(
                    refreshableAuthenticationDetailsProvider,
                    handler) {

                // Resends the PUT with consumers bound to this wrapper.
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer
                            <UpdateApplianceExportJobRequest, UpdateApplianceExportJobResponse>(
                            this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer
                            <UpdateApplianceExportJobRequest, UpdateApplianceExportJobResponse>
                            (this, interceptedRequest);

                    // The verb and body getter must match the other two puts in this method.
                    client.put(
                            ib,

                            interceptedRequest.getUpdateApplianceExportJobDetails(),

                            interceptedRequest,

                            onSuccess,
                            onError);
                }
            };
        }

        // Bound to handlerToUse and reused by the future's supplier.
        Consumer<Response> onSuccess = new SuccessConsumer
                <UpdateApplianceExportJobRequest, UpdateApplianceExportJobResponse>(
                handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer
                <UpdateApplianceExportJobRequest, UpdateApplianceExportJobResponse>(
                handlerToUse, interceptedRequest);

        // The initial PUT is issued here.
        Future<Response> responseFuture = client.put(
                ib,

                interceptedRequest.getUpdateApplianceExportJobDetails(),

                interceptedRequest,

                onSuccess,
                onError);

        // Provider type alone decides whether the future can resend.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<
                    UpdateApplianceExportJobRequest, UpdateApplianceExportJobResponse>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        // Sends the same PUT again with the first call's consumers.
                        @Override
                        public Future<Response> get() {
                            return client.put(

                                    ib,

                                    interceptedRequest.getUpdateApplianceExportJobDetails(),

                                    interceptedRequest,

                                    onSuccess,
                                    onError);
                        }
                    });
        }
        // Conversion-only future when refresh is unavailable.
        return new TransformingFuture<
                UpdateApplianceExportJobRequest, UpdateApplianceExportJobResponse>(
                responseFuture, transformer);
    }

    /**
     * Package-private accessor that gives code in the same package the shared RestClient,
     * including its current endpoint.
     */
    RestClient getClient() {
        return client;
    }

    /**
     * Builds clients from inherited regional builder settings. build always goes through the
     * six-argument constructor, so the per-strategy signer factories are always the defaults
     * there.
     */
    public static class Builder extends RegionalClientBuilder<Builder, ApplianceExportJobAsyncClient> {

        /**
         * Private, so instances come only from ApplianceExportJobAsyncClient.builder(). The
         * STANDARD signer factory is preset so build never starts with an unset factory.
         */
        private Builder(Service service) {
            super(service);
            requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        /**
         * Requires a provider. Configuration, configurators, the signer factory and the endpoint
         * come from the builder's inherited fields, and a null endpoint leaves the endpoint to the
         * provider's region.
         */
        @Override
        public ApplianceExportJobAsyncClient build(@NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Fails here, naming the parameter, before any signer or RestClient is created.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }

            // The builder's endpoint, when set, overrides the provider's region, as in the main
            // constructor.
            return new ApplianceExportJobAsyncClient(
                    authenticationDetailsProvider, configuration, clientConfigurator, requestSignerFactory, additionalClientConfigurators, endpoint);
        }
    }
}
