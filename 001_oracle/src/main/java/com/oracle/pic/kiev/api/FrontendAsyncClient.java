/*
 * Sends each operation of the service as an asynchronous, signed HTTP call and returns a Future of
 * the typed response. The constructor chain ends in one constructor that builds a shared
 * RestClient from a signer factory and optional configurators. It then points the client at an
 * endpoint taken from the provider's region or passed in explicitly; setEndpoint and setRegion can
 * move it later, and close releases it. Every operation method follows the same path: a converter
 * intercepts the request, builds the invocation and supplies a Response-to-model function, and the
 * RestClient issues a GET, POST or DELETE. The raw Future is then wrapped so that get() yields the
 * converted response. When the authentication provider can refresh on a not-authenticated reply,
 * both the optional handler and the returned Future gain a way to send the same call again.
 */
package com.oracle.pic.kiev.api;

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
import com.oracle.pic.kiev.api.internal.http.AbortTransactionConverter;
import com.oracle.pic.kiev.api.internal.http.AddColumnConverter;
import com.oracle.pic.kiev.api.internal.http.AddIndexConverter;
import com.oracle.pic.kiev.api.internal.http.AddSequenceConverter;
import com.oracle.pic.kiev.api.internal.http.BatchGetUniqueValueConverter;
import com.oracle.pic.kiev.api.internal.http.BeginTransactionConverter;
import com.oracle.pic.kiev.api.internal.http.CommitTransactionConverter;
import com.oracle.pic.kiev.api.internal.http.CreateBucketConverter;
import com.oracle.pic.kiev.api.internal.http.DescribeBucketConverter;
import com.oracle.pic.kiev.api.internal.http.DescribeSequenceConverter;
import com.oracle.pic.kiev.api.internal.http.DropBucketConverter;
import com.oracle.pic.kiev.api.internal.http.DropSequenceConverter;
import com.oracle.pic.kiev.api.internal.http.GetAndIncrementCurrentSequenceValueConverter;
import com.oracle.pic.kiev.api.internal.http.GetCurrentSequenceValueConverter;
import com.oracle.pic.kiev.api.internal.http.GetDataStoreConverter;
import com.oracle.pic.kiev.api.internal.http.GetJobStatusConverter;
import com.oracle.pic.kiev.api.internal.http.GetNextIdentityValueConverter;
import com.oracle.pic.kiev.api.internal.http.GetValueConverter;
import com.oracle.pic.kiev.api.internal.http.ListBucketsConverter;
import com.oracle.pic.kiev.api.internal.http.ListSequencesConverter;
import com.oracle.pic.kiev.api.internal.http.ListTransactionsConverter;
import com.oracle.pic.kiev.api.internal.http.NonUniqueGetValuesConverter;
import com.oracle.pic.kiev.api.internal.http.PostTransactionConverter;
import com.oracle.pic.kiev.api.internal.http.PrefixScanValues20190208Converter;
import com.oracle.pic.kiev.api.internal.http.PrefixScanValuesConverter;
import com.oracle.pic.kiev.api.internal.http.ScanValues20190208Converter;
import com.oracle.pic.kiev.api.internal.http.ScanValuesConverter;
import com.oracle.pic.kiev.api.internal.http.SubmitAddColumnConverter;
import com.oracle.pic.kiev.api.internal.http.SubmitAddIndexConverter;
import com.oracle.pic.kiev.api.internal.http.SubmitAddSequenceConverter;
import com.oracle.pic.kiev.api.internal.http.SubmitCreateBucketConverter;
import com.oracle.pic.kiev.api.internal.http.SubmitDropBucketConverter;
import com.oracle.pic.kiev.api.internal.http.SubmitDropSequenceConverter;
import com.oracle.pic.kiev.api.requests.AbortTransactionRequest;
import com.oracle.pic.kiev.api.requests.AddColumnRequest;
import com.oracle.pic.kiev.api.requests.AddIndexRequest;
import com.oracle.pic.kiev.api.requests.AddSequenceRequest;
import com.oracle.pic.kiev.api.requests.BatchGetUniqueValueRequest;
import com.oracle.pic.kiev.api.requests.BeginTransactionRequest;
import com.oracle.pic.kiev.api.requests.CommitTransactionRequest;
import com.oracle.pic.kiev.api.requests.CreateBucketRequest;
import com.oracle.pic.kiev.api.requests.DescribeBucketRequest;
import com.oracle.pic.kiev.api.requests.DescribeSequenceRequest;
import com.oracle.pic.kiev.api.requests.DropBucketRequest;
import com.oracle.pic.kiev.api.requests.DropSequenceRequest;
import com.oracle.pic.kiev.api.requests.GetAndIncrementCurrentSequenceValueRequest;
import com.oracle.pic.kiev.api.requests.GetCurrentSequenceValueRequest;
import com.oracle.pic.kiev.api.requests.GetDataStoreRequest;
import com.oracle.pic.kiev.api.requests.GetJobStatusRequest;
import com.oracle.pic.kiev.api.requests.GetNextIdentityValueRequest;
import com.oracle.pic.kiev.api.requests.GetValueRequest;
import com.oracle.pic.kiev.api.requests.ListBucketsRequest;
import com.oracle.pic.kiev.api.requests.ListSequencesRequest;
import com.oracle.pic.kiev.api.requests.ListTransactionsRequest;
import com.oracle.pic.kiev.api.requests.NonUniqueGetValuesRequest;
import com.oracle.pic.kiev.api.requests.PostTransactionRequest;
import com.oracle.pic.kiev.api.requests.PrefixScanValues20190208Request;
import com.oracle.pic.kiev.api.requests.PrefixScanValuesRequest;
import com.oracle.pic.kiev.api.requests.ScanValues20190208Request;
import com.oracle.pic.kiev.api.requests.ScanValuesRequest;
import com.oracle.pic.kiev.api.requests.SubmitAddColumnRequest;
import com.oracle.pic.kiev.api.requests.SubmitAddIndexRequest;
import com.oracle.pic.kiev.api.requests.SubmitAddSequenceRequest;
import com.oracle.pic.kiev.api.requests.SubmitCreateBucketRequest;
import com.oracle.pic.kiev.api.requests.SubmitDropBucketRequest;
import com.oracle.pic.kiev.api.requests.SubmitDropSequenceRequest;
import com.oracle.pic.kiev.api.responses.AbortTransactionResponse;
import com.oracle.pic.kiev.api.responses.AddColumnResponse;
import com.oracle.pic.kiev.api.responses.AddIndexResponse;
import com.oracle.pic.kiev.api.responses.AddSequenceResponse;
import com.oracle.pic.kiev.api.responses.BatchGetUniqueValueResponse;
import com.oracle.pic.kiev.api.responses.BeginTransactionResponse;
import com.oracle.pic.kiev.api.responses.CommitTransactionResponse;
import com.oracle.pic.kiev.api.responses.CreateBucketResponse;
import com.oracle.pic.kiev.api.responses.DescribeBucketResponse;
import com.oracle.pic.kiev.api.responses.DescribeSequenceResponse;
import com.oracle.pic.kiev.api.responses.DropBucketResponse;
import com.oracle.pic.kiev.api.responses.DropSequenceResponse;
import com.oracle.pic.kiev.api.responses.GetAndIncrementCurrentSequenceValueResponse;
import com.oracle.pic.kiev.api.responses.GetCurrentSequenceValueResponse;
import com.oracle.pic.kiev.api.responses.GetDataStoreResponse;
import com.oracle.pic.kiev.api.responses.GetJobStatusResponse;
import com.oracle.pic.kiev.api.responses.GetNextIdentityValueResponse;
import com.oracle.pic.kiev.api.responses.GetValueResponse;
import com.oracle.pic.kiev.api.responses.ListBucketsResponse;
import com.oracle.pic.kiev.api.responses.ListSequencesResponse;
import com.oracle.pic.kiev.api.responses.ListTransactionsResponse;
import com.oracle.pic.kiev.api.responses.NonUniqueGetValuesResponse;
import com.oracle.pic.kiev.api.responses.PostTransactionResponse;
import com.oracle.pic.kiev.api.responses.PrefixScanValues20190208Response;
import com.oracle.pic.kiev.api.responses.PrefixScanValuesResponse;
import com.oracle.pic.kiev.api.responses.ScanValues20190208Response;
import com.oracle.pic.kiev.api.responses.ScanValuesResponse;
import com.oracle.pic.kiev.api.responses.SubmitAddColumnResponse;
import com.oracle.pic.kiev.api.responses.SubmitAddIndexResponse;
import com.oracle.pic.kiev.api.responses.SubmitAddSequenceResponse;
import com.oracle.pic.kiev.api.responses.SubmitCreateBucketResponse;
import com.oracle.pic.kiev.api.responses.SubmitDropBucketResponse;
import com.oracle.pic.kiev.api.responses.SubmitDropSequenceResponse;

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
 * Service client implementation.
 */
public class FrontendAsyncClient implements FrontendAsync {

    /**
     * Static and shared by all instances. Endpoint and region changes log at info level, and each
     * operation call logs at trace level.
     */
    private static final Logger LOG = LoggerFactory.getLogger(FrontendAsyncClient.class);

    /**
     * Service descriptor handed to every request signer. It is also the key passed to
     * Region.getEndpoint and Region.formatDefaultRegionEndpoint, so setRegion resolves endpoints
     * for this service through it.
     */
    public static final Service SERVICE =
            Services.serviceBuilder()
                    .serviceName("FRONTEND")
                    .serviceEndpointPrefix("false")
                    .build();

    /**
     * The one HTTP client behind all operations and their retries. setEndpoint writes through it
     * and close() shuts it, so both affect every operation of this instance.
     */
    private final RestClient client;
    /**
     * Kept after construction because each operation checks it against
     * RefreshableOnNotAuthenticatedProvider to decide on retry wrapping. The constructor also
     * tests it for BasicAuthenticationDetailsProvider and RegionProvider.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Creates a new service client
     *
     * @param authenticationDetailsProvider The authentication details to sign the request with.
     */
    public FrontendAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Passes a null ClientConfiguration down the chain. The null reaches
        // RestClientFactory.create unchanged in the seven-argument constructor.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Creates a new service client
     *
     * @param authenticationDetailsProvider The authentication details to sign the request with
     * @param configuration ClientConfiguration to configure client
     */
    public FrontendAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
        // Adds a null ClientConfigurator. That value goes to RestClientFactoryBuilder as is.
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Creates a new service client
     *
     * @param authenticationDetailsProvider The authentication details to sign the request with
     * @param configuration ClientConfiguration to configure the client
     * @param clientConfigurator ClientConfigurator to configure the internal http client
     */
    public FrontendAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        // Supplies a default signer factory that uses the STANDARD signing strategy. Callers who
        // need another default signer use the four-argument form.
        this(
            authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            new DefaultRequestSignerFactory(SigningStrategy.STANDARD) );
    }

    /**
     * Creates a new service client
     *
     * @param authenticationDetailsProvider The authentication details to sign the request with
     * @param configuration ClientConfiguration to configure the client
     * @param clientConfigurator ClientConfigurator to configure the internal http client
     * @param defaultRequestSignerFactory The request signer to use when signing requests
     */
    public FrontendAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {

        // Starts with an empty, mutable list of extra configurators rather than null, so the
        // factory builder always receives a list.
        this(
            authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            defaultRequestSignerFactory,
            new ArrayList<ClientConfigurator>());
    }

    /**
     * Creates a new service client
     *
     * @param authenticationDetailsProvider The authentication details to sign the request with
     * @param configuration ClientConfiguration to configure the client
     * @param clientConfigurator ClientConfigurator to configure the internal http client
     * @param defaultRequestSignerFactory The request signer to use when signing requests
     * @param additionalClientConfigurators additional configurators configure the internal http client
     */
    public FrontendAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {

        // A null endpoint leaves the endpoint to the provider's region, if the provider has one.
        // With neither a region nor an endpoint, no endpoint is set during construction.
        this(
            authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            defaultRequestSignerFactory,
            additionalClientConfigurators,
            null);
    }

    /**
     * Creates a new service client
     *
     * @param authenticationDetailsProvider The authentication details to sign the request with
     * @param configuration ClientConfiguration to configure the client
     * @param clientConfigurator ClientConfigurator to configure the internal http client
     * @param defaultRequestSignerFactory The request signer to use when signing requests
     * @param additionalClientConfigurators additional configurators configure the internal http client
     * @param endpoint The endpoint to send requests to
     */
    public FrontendAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {

        // Fills the per-strategy signer map from DefaultRequestSignerFactory. The final
        // constructor looks up a factory in this map for every SigningStrategy value.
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
     * Creates a new service client
     *
     * @param authenticationDetailsProvider The authentication details to sign the request with
     * @param configuration ClientConfiguration to configure the client
     * @param clientConfigurator ClientConfigurator to configure the internal http client
     * @param defaultRequestSignerFactory The request signer to use when signing requests
     * @param signingStrategyRequestSignerFactories The signer to use when signing requests for various signing strategies
     * @param additionalClientConfigurators additional configurators configure the internal http client
     * @param endpoint The endpoint to send requests to
     */
    public FrontendAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {

        // Assigned first because the signer creation and the instanceof checks below read the
        // field rather than the parameter.
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        // Only the HTTP configurators go into the factory here. The signers and the
        // ClientConfiguration are supplied later, in create.
        final RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();

        // The default signer is built for any provider type. Per-strategy signers are built only
        // for basic providers.
        final RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(
                        SERVICE, this.authenticationDetailsProvider);
        // Passed to create empty when the provider is not a BasicAuthenticationDetailsProvider.
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<SigningStrategy, RequestSigner>();
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // Every SigningStrategy value must have a factory in
            // signingStrategyRequestSignerFactories. A missing key makes get return null, and the
            // chained createRequestSigner call then throws NullPointerException, which aborts
            // construction.
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                        s,
                        signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE,authenticationDetailsProvider));
            }
        }

        // The client must exist before any endpoint is set, because setRegion and setEndpoint
        // below both write through this field and would otherwise hit a null client.
        client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        // A provider that also knows its region gets a region-derived endpoint first.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            // A null region skips region handling entirely, leaving the endpoint to the explicit
            // argument.
            if (provider.getRegion() != null) {
                // Throws IllegalArgumentException when the Region has no endpoint for SERVICE.
                // That propagates out of the constructor even when an explicit endpoint was also
                // passed.
                setRegion(provider.getRegion());
                // Only logs the conflict. The actual override happens in the endpoint check that
                // follows.
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }
        // Runs last so that an explicit endpoint replaces a region-derived one. For example, with
        // a provider region and an endpoint argument both present, setEndpoint is called twice and
        // the second call wins.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    public static Builder builder() {
        // Each call returns a new Builder bound to SERVICE, so settings never carry over from one
        // builder to another.
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Logged at info level, so endpoint changes made during construction appear in the logs as
        // well.
        LOG.info("Setting endpoint to {}", endpoint);
        // Applies to the shared RestClient that every operation of this instance uses.
        client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // Looks up this service's endpoint in the Region. The result is a Guava Optional, so
        // absence is tested with isPresent rather than a null check.
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if(endpoint.isPresent()){
            setEndpoint(endpoint.get());
        } else {
            // Unlike setRegion(String), this has no fallback. An unknown endpoint is an error for
            // the caller, and the client's endpoint stays as it was.
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // normalizes user input to lower case
        regionId = regionId.toLowerCase(Locale.ENGLISH);

        // The try covers both the id lookup and setRegion(Region), so two cases fall back: an
        // unknown id, and a known id with no endpoint for SERVICE. For example, "EU-Test-1" is
        // lowercased to "eu-test-1" and, if no Region matches, turned into a default endpoint.
        // Locale.ENGLISH keeps the lowercasing independent of the default locale. A null regionId
        // throws NullPointerException before this block.
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            // Logs the already lowercased id, so the message shows the value that was looked up.
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Builds the endpoint from SERVICE and the lowercased id using the Region class's
            // default pattern. Nothing here checks that the resulting host answers.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        // Closes the shared RestClient. Any later operation on this instance would go through the
        // closed client.
        client.close();
    }

    /**
     * Aborts a transaction.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<AbortTransactionResponse> abortTransaction(
            AbortTransactionRequest request,
            AsyncHandler<AbortTransactionRequest, AbortTransactionResponse> handler) {
        // Marks entry at trace level, before any network work; the result arrives later through
        // the Future or the handler.
        LOG.trace("Called async abortTransaction");
        // The converter may return a different request object. Every later step, including both
        // retry paths, uses interceptedRequest and never the caller's request.
        AbortTransactionRequest interceptedRequest =AbortTransactionConverter.interceptRequest(request);
        // Built once from the shared client and reused by the first attempt and by any retry, so a
        // retry goes to the same path with the same parameters.
        WrappedInvocationBuilder ib = AbortTransactionConverter.fromRequest(client, interceptedRequest);

        // Turns the raw javax.ws.rs Response into AbortTransactionResponse. The same function
        // feeds both the handler's success consumer and the returned Future.
        Function<Response, AbortTransactionResponse> transformer =
                AbortTransactionConverter.fromResponse();

        // Starts as the caller's handler, which may be null. It is replaced only when a handler
        // exists and the provider can refresh its token.
        AsyncHandler<AbortTransactionRequest, AbortTransactionResponse> handlerToUse = handler;
        // With a null handler no wrapper is made. Any refresh-and-retry then happens only through
        // the Future wrapper further down.
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The anonymous subclass supplies retryCall, which
            // RefreshAuthTokenWrappingAsyncHandler can call to send the request again. The
            // caller's handler is kept inside it.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    AbortTransactionRequest, AbortTransactionResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    // Consumers are built around this, the wrapper, not around the
                                    // raw handler, so the outcome of the retried call passes back
                                    // through the wrapper.
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry posts the same builder and the same
                                    // AbortTransactionDetails body. Its Future is discarded
                                    // because results arrive only through the consumers.
                                    client.post(
                                       ib,
                                       interceptedRequest.getAbortTransactionDetails(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        // Built after the if so they serve both cases, with handlerToUse being either the wrapper
        // or the caller's handler. The supplier below reuses these exact consumer objects.
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First attempt, a POST with the abort details as the body. The Future completes with the
        // raw Response, not the model type.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getAbortTransactionDetails(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        // Uses the same provider test as the handler wrapping, so both paths agree on whether a
        // retry is possible.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Wraps the first Future together with the transformer and a Supplier that can issue
            // another POST. get() on the result yields AbortTransactionResponse.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            // Each supplier call sends a new POST with the same builder, body and
                            // consumers, so the handler's consumers are also invoked for that
                            // attempt.
                            return client.post(
                                ib,
                                interceptedRequest.getAbortTransactionDetails(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Without refresh support, the Future only maps the Response through the transformer,
            // and a failed call is not sent again by this method.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Adds a column to a table.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<AddColumnResponse> addColumn(
            AddColumnRequest request,
            AsyncHandler<AddColumnRequest, AddColumnResponse> handler) {
        LOG.trace("Called async addColumn");
        // Follows the same flow as abortTransaction. AddColumnConverter intercepts the request,
        // and interceptedRequest is the only copy used from here on.
        AddColumnRequest interceptedRequest =AddColumnConverter.interceptRequest(request);
        // Carries the invocation target built from the intercepted request and is shared by the
        // first POST and every retry.
        WrappedInvocationBuilder ib = AddColumnConverter.fromRequest(client, interceptedRequest);

        Function<Response, AddColumnResponse> transformer =
                AddColumnConverter.fromResponse();

        AsyncHandler<AddColumnRequest, AddColumnResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // A wrapper is built only when there is a non-null handler and a refreshable provider.
            // Its retry rebuilds the consumers around the wrapper itself.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    AddColumnRequest, AddColumnResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // Calls getAddColumnDetails() again at retry time, so the body
                                    // is read from interceptedRequest when the retry runs, not
                                    // captured earlier.
                                    client.post(
                                       ib,
                                       interceptedRequest.getAddColumnDetails(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // POSTs getAddColumnDetails() as the body, and the callbacks go to handlerToUse.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getAddColumnDetails(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // get() on this Future returns the transformed AddColumnResponse. The supplier lets it
            // send another POST with the same consumers after a refresh.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getAddColumnDetails(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Plain mapping Future for providers that cannot refresh.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Adds an index to a table.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<AddIndexResponse> addIndex(
            AddIndexRequest request,
            AsyncHandler<AddIndexRequest, AddIndexResponse> handler) {
        LOG.trace("Called async addIndex");
        // Interception runs before the builder is made, so anything the converter changes also
        // shapes the invocation built on the next line.
        AddIndexRequest interceptedRequest =AddIndexConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AddIndexConverter.fromRequest(client, interceptedRequest);

        // Maps Response to AddIndexResponse. A single instance is shared by the handler consumers
        // and the returned Future.
        Function<Response, AddIndexResponse> transformer =
                AddIndexConverter.fromResponse();

        AsyncHandler<AddIndexRequest, AddIndexResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper replaces the caller's handler for this call only; handlerToUse is local
            // and reset on each invocation.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    AddIndexRequest, AddIndexResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry sends getAddIndexDetails() through the same
                                    // builder, with consumers that report to the wrapper.
                                    client.post(
                                       ib,
                                       interceptedRequest.getAddIndexDetails(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First attempt, a POST carrying the index details. Callbacks go to the wrapper when one
        // was built, otherwise straight to the caller's handler.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getAddIndexDetails(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Refreshable providers get a Future that can send the POST again through the
            // supplier.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getAddIndexDetails(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Maps the Response to AddIndexResponse when get() is called.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Adds a sequence.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<AddSequenceResponse> addSequence(
            AddSequenceRequest request,
            AsyncHandler<AddSequenceRequest, AddSequenceResponse> handler) {
        LOG.trace("Called async addSequence");
        // interceptedRequest, ib and transformer are never reassigned, so they are effectively
        // final and the anonymous classes below may capture them, as Java requires.
        AddSequenceRequest interceptedRequest =AddSequenceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AddSequenceConverter.fromRequest(client, interceptedRequest);

        Function<Response, AddSequenceResponse> transformer =
                AddSequenceConverter.fromResponse();

        AsyncHandler<AddSequenceRequest, AddSequenceResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // handlerToUse is reassigned here, so it is not effectively final and cannot be
            // captured. That is why the wrapper refers to itself as this, and the supplier uses
            // the onSuccess and onError locals.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    AddSequenceRequest, AddSequenceResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // Sends getAddSequenceDetails() again when a retry is
                                    // requested.
                                    client.post(
                                       ib,
                                       interceptedRequest.getAddSequenceDetails(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // POST with getAddSequenceDetails() as the body.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getAddSequenceDetails(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Carries the provider so the Future can trigger a refresh before calling the
            // supplier.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getAddSequenceDetails(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // No retry path; the only work left for the Future is the transformer.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Gets a batch of values by unique key.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<BatchGetUniqueValueResponse> batchGetUniqueValue(
            BatchGetUniqueValueRequest request,
            AsyncHandler<BatchGetUniqueValueRequest, BatchGetUniqueValueResponse> handler) {
        LOG.trace("Called async batchGetUniqueValue");
        // The body here is getBatchGetRequest() rather than a details object, but the steps match
        // the other POST operations.
        BatchGetUniqueValueRequest interceptedRequest =BatchGetUniqueValueConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = BatchGetUniqueValueConverter.fromRequest(client, interceptedRequest);

        Function<Response, BatchGetUniqueValueResponse> transformer =
                BatchGetUniqueValueConverter.fromResponse();

        AsyncHandler<BatchGetUniqueValueRequest, BatchGetUniqueValueResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Only built when the caller supplied a handler; otherwise the Future alone carries
            // the refresh logic.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    BatchGetUniqueValueRequest, BatchGetUniqueValueResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // Consumers built with this send retry outcomes to the
                                    // wrapper, which sits in front of the caller's handler.
                                    client.post(
                                       ib,
                                       interceptedRequest.getBatchGetRequest(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First POST of the batch request. The Future yields BatchGetUniqueValueResponse only
        // after the transformer runs.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getBatchGetRequest(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier sends the same batch body again, reusing the consumers created for the
            // first attempt.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getBatchGetRequest(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Maps the raw Response to BatchGetUniqueValueResponse on get().
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Begins a transaction.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<BeginTransactionResponse> beginTransaction(
            BeginTransactionRequest request,
            AsyncHandler<BeginTransactionRequest, BeginTransactionResponse> handler) {
        LOG.trace("Called async beginTransaction");
        // BeginTransactionConverter may substitute the request. The substitute feeds the builder,
        // the body and both retry paths.
        BeginTransactionRequest interceptedRequest =BeginTransactionConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = BeginTransactionConverter.fromRequest(client, interceptedRequest);

        Function<Response, BeginTransactionResponse> transformer =
                BeginTransactionConverter.fromResponse();

        AsyncHandler<BeginTransactionRequest, BeginTransactionResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Retries through this wrapper resend the same getBeginTransactionDetails() body.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    BeginTransactionRequest, BeginTransactionResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    client.post(
                                       ib,
                                       interceptedRequest.getBeginTransactionDetails(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // Starts the POST; the raw Response Future is never returned to the caller directly.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getBeginTransactionDetails(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Chosen for refreshable providers, so that get() can trigger a second POST through
            // the supplier.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getBeginTransactionDetails(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // TransformingFuture waits for the raw Response and applies the transformer; nothing
            // is sent again.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Commits a transaction.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<CommitTransactionResponse> commitTransaction(
            CommitTransactionRequest request,
            AsyncHandler<CommitTransactionRequest, CommitTransactionResponse> handler) {
        LOG.trace("Called async commitTransaction");
        // The intercepted commit request is what both the body getter and the builder read.
        CommitTransactionRequest interceptedRequest =CommitTransactionConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = CommitTransactionConverter.fromRequest(client, interceptedRequest);

        Function<Response, CommitTransactionResponse> transformer =
                CommitTransactionConverter.fromResponse();

        AsyncHandler<CommitTransactionRequest, CommitTransactionResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper keeps the caller's handler and adds retryCall, which reposts the commit
            // details.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    CommitTransactionRequest, CommitTransactionResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // Sends the same commit body and builder; the returned Future
                                    // is not kept.
                                    client.post(
                                       ib,
                                       interceptedRequest.getCommitTransactionDetails(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // POST with getCommitTransactionDetails() as the body.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getCommitTransactionDetails(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier sends the identical commit POST again, with the consumers made for the
            // first attempt.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getCommitTransactionDetails(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Non-refreshable path, which only converts the Response to CommitTransactionResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Creates a bucket.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<CreateBucketResponse> createBucket(
            CreateBucketRequest request,
            AsyncHandler<CreateBucketRequest, CreateBucketResponse> handler) {
        LOG.trace("Called async createBucket");
        // Same POST flow, with CreateBucketConverter and getCreateBucketDetails() as the body.
        CreateBucketRequest interceptedRequest =CreateBucketConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = CreateBucketConverter.fromRequest(client, interceptedRequest);

        Function<Response, CreateBucketResponse> transformer =
                CreateBucketConverter.fromResponse();

        AsyncHandler<CreateBucketRequest, CreateBucketResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Wrapping requires both a handler and a refreshable provider; a null handler skips
            // this block.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    CreateBucketRequest, CreateBucketResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // Retry POST with the create-bucket details, reporting to the
                                    // wrapper.
                                    client.post(
                                       ib,
                                       interceptedRequest.getCreateBucketDetails(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First attempt; the bucket details object is sent as the body.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getCreateBucketDetails(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Lets get() retry with a refreshed token through the supplier.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getCreateBucketDetails(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Plain conversion to CreateBucketResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Describes a bucket.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<DescribeBucketResponse> describeBucket(
            DescribeBucketRequest request,
            AsyncHandler<DescribeBucketRequest, DescribeBucketResponse> handler) {
        LOG.trace("Called async describeBucket");
        // A GET operation: after interception, all of the request's data has to travel in the
        // invocation builder, since client.get takes no body.
        DescribeBucketRequest interceptedRequest =DescribeBucketConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = DescribeBucketConverter.fromRequest(client, interceptedRequest);

        Function<Response, DescribeBucketResponse> transformer =
                DescribeBucketConverter.fromResponse();

        AsyncHandler<DescribeBucketRequest, DescribeBucketResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper's retryCall below issues a GET rather than a POST, matching the first
            // attempt.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    DescribeBucketRequest, DescribeBucketResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry uses the body-less get overload with the same
                                    // builder and request.
                                    client.get(
                                       ib,
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First attempt, a GET with no body. Results still flow through the same consumer and
        // transformer objects as in the POST operations.
        Future<Response> responseFuture =
                client.get(
                    ib,
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier repeats the GET with the same consumers.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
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
            // Converts the Response to DescribeBucketResponse on get().
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Describes a sequence.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<DescribeSequenceResponse> describeSequence(
            DescribeSequenceRequest request,
            AsyncHandler<DescribeSequenceRequest, DescribeSequenceResponse> handler) {
        LOG.trace("Called async describeSequence");
        // Another body-less GET, built by DescribeSequenceConverter from the intercepted request.
        DescribeSequenceRequest interceptedRequest =DescribeSequenceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = DescribeSequenceConverter.fromRequest(client, interceptedRequest);

        Function<Response, DescribeSequenceResponse> transformer =
                DescribeSequenceConverter.fromResponse();

        AsyncHandler<DescribeSequenceRequest, DescribeSequenceResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Retry wrapping works as in describeBucket.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    DescribeSequenceRequest, DescribeSequenceResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // Sends the GET again through the wrapper's consumers.
                                    client.get(
                                       ib,
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // Sends the GET; only the builder and the request object are passed.
        Future<Response> responseFuture =
                client.get(
                    ib,
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Wraps the GET Future so that a refreshed token can trigger another GET.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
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
            // Maps the Response to DescribeSequenceResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Drops a bucket.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<DropBucketResponse> dropBucket(
            DropBucketRequest request,
            AsyncHandler<DropBucketRequest, DropBucketResponse> handler) {
        LOG.trace("Called async dropBucket");
        // DropBucketConverter builds a DELETE invocation; like a GET, it carries no body.
        DropBucketRequest interceptedRequest =DropBucketConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = DropBucketConverter.fromRequest(client, interceptedRequest);

        Function<Response, DropBucketResponse> transformer =
                DropBucketConverter.fromResponse();

        AsyncHandler<DropBucketRequest, DropBucketResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The retry wrapper is attached only for refreshable providers with a handler.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    DropBucketRequest, DropBucketResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry sends the same DELETE through the shared builder.
                                    client.delete(
                                       ib,
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First DELETE; its outcome goes to handlerToUse.
        Future<Response> responseFuture =
                client.delete(
                    ib,
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier can issue the DELETE a second time after a refresh.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.delete(
                                ib,
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Converts the Response to DropBucketResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Drops a sequence.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<DropSequenceResponse> dropSequence(
            DropSequenceRequest request,
            AsyncHandler<DropSequenceRequest, DropSequenceResponse> handler) {
        LOG.trace("Called async dropSequence");
        // Same DELETE pattern as dropBucket, with DropSequenceConverter.
        DropSequenceRequest interceptedRequest =DropSequenceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = DropSequenceConverter.fromRequest(client, interceptedRequest);

        Function<Response, DropSequenceResponse> transformer =
                DropSequenceConverter.fromResponse();

        AsyncHandler<DropSequenceRequest, DropSequenceResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper reissues the DELETE on retry.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    DropSequenceRequest, DropSequenceResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry DELETE uses the builder created once above.
                                    client.delete(
                                       ib,
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // Sends the DELETE with no body.
        Future<Response> responseFuture =
                client.delete(
                    ib,
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Retry-capable Future for refreshable providers.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.delete(
                                ib,
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Plain mapping to DropSequenceResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Gets the current value of a sequence and increments it.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<GetAndIncrementCurrentSequenceValueResponse> getAndIncrementCurrentSequenceValue(
            GetAndIncrementCurrentSequenceValueRequest request,
            AsyncHandler<GetAndIncrementCurrentSequenceValueRequest, GetAndIncrementCurrentSequenceValueResponse>
                    handler) {
        LOG.trace("Called async getAndIncrementCurrentSequenceValue");
        // Interception comes first, as in every operation here.
        GetAndIncrementCurrentSequenceValueRequest interceptedRequest =GetAndIncrementCurrentSequenceValueConverter.interceptRequest(request);
        // The builder holds everything the call sends, because the post overload used below takes
        // no body argument.
        WrappedInvocationBuilder ib =
                GetAndIncrementCurrentSequenceValueConverter.fromRequest(client, interceptedRequest);

        Function<Response, GetAndIncrementCurrentSequenceValueResponse> transformer =
                GetAndIncrementCurrentSequenceValueConverter.fromResponse();

        AsyncHandler<GetAndIncrementCurrentSequenceValueRequest, GetAndIncrementCurrentSequenceValueResponse>
                handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The type arguments are split across lines only for length; the wrapper works as in
            // the other operations.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    GetAndIncrementCurrentSequenceValueRequest,
                                    GetAndIncrementCurrentSequenceValueResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry uses the body-less post overload with the same
                                    // builder.
                                    client.post(
                                       ib,
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // POST without a body, the only operation here that uses this overload.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier sends this POST again when a retry is triggered.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Maps the Response to GetAndIncrementCurrentSequenceValueResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Gets the current value of a sequence.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<GetCurrentSequenceValueResponse> getCurrentSequenceValue(
            GetCurrentSequenceValueRequest request,
            AsyncHandler<GetCurrentSequenceValueRequest, GetCurrentSequenceValueResponse> handler) {
        LOG.trace("Called async getCurrentSequenceValue");
        // Body-less GET whose parameters come only from the intercepted request through the
        // builder.
        GetCurrentSequenceValueRequest interceptedRequest =GetCurrentSequenceValueConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetCurrentSequenceValueConverter.fromRequest(client, interceptedRequest);

        Function<Response, GetCurrentSequenceValueResponse> transformer =
                GetCurrentSequenceValueConverter.fromResponse();

        AsyncHandler<GetCurrentSequenceValueRequest, GetCurrentSequenceValueResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper reissues the GET on retry.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    GetCurrentSequenceValueRequest, GetCurrentSequenceValueResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // Same builder and request as the first GET.
                                    client.get(
                                       ib,
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First GET; its consumers were built around handlerToUse.
        Future<Response> responseFuture =
                client.get(
                    ib,
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Wraps the GET Future with refresh support.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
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
            // Converts the Response to GetCurrentSequenceValueResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Gets a data store.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<GetDataStoreResponse> getDataStore(
            GetDataStoreRequest request,
            AsyncHandler<GetDataStoreRequest, GetDataStoreResponse> handler) {
        LOG.trace("Called async getDataStore");
        // GetDataStoreConverter builds a GET with no body.
        GetDataStoreRequest interceptedRequest =GetDataStoreConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetDataStoreConverter.fromRequest(client, interceptedRequest);

        Function<Response, GetDataStoreResponse> transformer =
                GetDataStoreConverter.fromResponse();

        AsyncHandler<GetDataStoreRequest, GetDataStoreResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Retry wrapping needs both a handler and a refreshable provider.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    GetDataStoreRequest, GetDataStoreResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry GET reports to the wrapper.
                                    client.get(
                                       ib,
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // Sends the GET through the shared client.
        Future<Response> responseFuture =
                client.get(
                    ib,
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier repeats the GET with the original consumers.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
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
            // Maps the Response to GetDataStoreResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Gets the status of a job.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<GetJobStatusResponse> getJobStatus(
            GetJobStatusRequest request,
            AsyncHandler<GetJobStatusRequest, GetJobStatusResponse> handler) {
        LOG.trace("Called async getJobStatus");
        // Another body-less GET, with its parameters coming from the intercepted request.
        GetJobStatusRequest interceptedRequest =GetJobStatusConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetJobStatusConverter.fromRequest(client, interceptedRequest);

        Function<Response, GetJobStatusResponse> transformer =
                GetJobStatusConverter.fromResponse();

        AsyncHandler<GetJobStatusRequest, GetJobStatusResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper sends the same GET again if asked to retry.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    GetJobStatusRequest, GetJobStatusResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry builder is the one created before the first call.
                                    client.get(
                                       ib,
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First GET for the status lookup.
        Future<Response> responseFuture =
                client.get(
                    ib,
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The refresh-aware Future can send another GET.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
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
            // Converts the Response to GetJobStatusResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Gets the next identity value.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<GetNextIdentityValueResponse> getNextIdentityValue(
            GetNextIdentityValueRequest request,
            AsyncHandler<GetNextIdentityValueRequest, GetNextIdentityValueResponse> handler) {
        LOG.trace("Called async getNextIdentityValue");
        // Sent as a GET, so no body is involved.
        GetNextIdentityValueRequest interceptedRequest =GetNextIdentityValueConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetNextIdentityValueConverter.fromRequest(client, interceptedRequest);

        Function<Response, GetNextIdentityValueResponse> transformer =
                GetNextIdentityValueConverter.fromResponse();

        AsyncHandler<GetNextIdentityValueRequest, GetNextIdentityValueResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Wrapping is the same as in the other GET operations.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    GetNextIdentityValueRequest, GetNextIdentityValueResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry GET goes through the wrapper's own consumers.
                                    client.get(
                                       ib,
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First GET; the Future holds the raw Response until transformed.
        Future<Response> responseFuture =
                client.get(
                    ib,
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Adds the supplier for a second GET after a refresh.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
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
            // Maps the Response to GetNextIdentityValueResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Gets a value.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<GetValueResponse> getValue(
            GetValueRequest request,
            AsyncHandler<GetValueRequest, GetValueResponse> handler) {
        LOG.trace("Called async getValue");
        // Although it reads a value, this operation is sent as a POST, with getGetRequest() as the
        // body.
        GetValueRequest interceptedRequest =GetValueConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetValueConverter.fromRequest(client, interceptedRequest);

        Function<Response, GetValueResponse> transformer =
                GetValueConverter.fromResponse();

        AsyncHandler<GetValueRequest, GetValueResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper reposts the same get request body on retry.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    GetValueRequest, GetValueResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // Reads getGetRequest() from interceptedRequest at retry time.
                                    client.post(
                                       ib,
                                       interceptedRequest.getGetRequest(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First POST; the request object travels as the body rather than only through the builder.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getGetRequest(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier can post the same body again with the first attempt's consumers.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getGetRequest(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Converts the Response to GetValueResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Lists buckets.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<ListBucketsResponse> listBuckets(
            ListBucketsRequest request,
            AsyncHandler<ListBucketsRequest, ListBucketsResponse> handler) {
        LOG.trace("Called async listBuckets");
        // A body-less GET built by ListBucketsConverter.
        ListBucketsRequest interceptedRequest =ListBucketsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListBucketsConverter.fromRequest(client, interceptedRequest);

        Function<Response, ListBucketsResponse> transformer =
                ListBucketsConverter.fromResponse();

        AsyncHandler<ListBucketsRequest, ListBucketsResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The retry wrapper sends the list GET again.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    ListBucketsRequest, ListBucketsResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // Same builder and request object as the first attempt.
                                    client.get(
                                       ib,
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // Sends the list GET.
        Future<Response> responseFuture =
                client.get(
                    ib,
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The refresh-aware Future can repeat the GET.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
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
            // Maps the Response to ListBucketsResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Lists sequences.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<ListSequencesResponse> listSequences(
            ListSequencesRequest request,
            AsyncHandler<ListSequencesRequest, ListSequencesResponse> handler) {
        LOG.trace("Called async listSequences");
        // Body-less GET, as in listBuckets.
        ListSequencesRequest interceptedRequest =ListSequencesConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListSequencesConverter.fromRequest(client, interceptedRequest);

        Function<Response, ListSequencesResponse> transformer =
                ListSequencesConverter.fromResponse();

        AsyncHandler<ListSequencesRequest, ListSequencesResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Wrapping requires a handler; without one only the Future can retry.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    ListSequencesRequest, ListSequencesResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry GET reports through the wrapper.
                                    client.get(
                                       ib,
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First GET for the sequence list.
        Future<Response> responseFuture =
                client.get(
                    ib,
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier repeats the GET.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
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
            // Converts the Response to ListSequencesResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Lists transactions.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<ListTransactionsResponse> listTransactions(
            ListTransactionsRequest request,
            AsyncHandler<ListTransactionsRequest, ListTransactionsResponse> handler) {
        LOG.trace("Called async listTransactions");
        ListTransactionsRequest interceptedRequest =ListTransactionsConverter.interceptRequest(request);
        // ListTransactionsConverter builds a GET with no body.
        WrappedInvocationBuilder ib = ListTransactionsConverter.fromRequest(client, interceptedRequest);

        Function<Response, ListTransactionsResponse> transformer =
                ListTransactionsConverter.fromResponse();

        AsyncHandler<ListTransactionsRequest, ListTransactionsResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper reissues the GET if a retry is triggered.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    ListTransactionsRequest, ListTransactionsResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry reuses the builder built once above.
                                    client.get(
                                       ib,
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // Sends the transaction-list GET.
        Future<Response> responseFuture =
                client.get(
                    ib,
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Lets get() trigger another GET after a refresh.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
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
            // Maps the Response to ListTransactionsResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Gets values by a non-unique index key.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<NonUniqueGetValuesResponse> nonUniqueGetValues(
            NonUniqueGetValuesRequest request,
            AsyncHandler<NonUniqueGetValuesRequest, NonUniqueGetValuesResponse> handler) {
        LOG.trace("Called async nonUniqueGetValues");
        // A read sent as a POST, with getNonUniqueIndexGetRequest() as the body.
        NonUniqueGetValuesRequest interceptedRequest =NonUniqueGetValuesConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = NonUniqueGetValuesConverter.fromRequest(client, interceptedRequest);

        Function<Response, NonUniqueGetValuesResponse> transformer =
                NonUniqueGetValuesConverter.fromResponse();

        AsyncHandler<NonUniqueGetValuesRequest, NonUniqueGetValuesResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // On retry, the wrapper posts the same non-unique index request again.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    NonUniqueGetValuesRequest, NonUniqueGetValuesResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry body is re-read from interceptedRequest.
                                    client.post(
                                       ib,
                                       interceptedRequest.getNonUniqueIndexGetRequest(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First POST with the index request body.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getNonUniqueIndexGetRequest(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier can post the same body again.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getNonUniqueIndexGetRequest(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Converts the Response to NonUniqueGetValuesResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Posts a transaction.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<PostTransactionResponse> postTransaction(
            PostTransactionRequest request,
            AsyncHandler<PostTransactionRequest, PostTransactionResponse> handler) {
        LOG.trace("Called async postTransaction");
        // The intercepted request supplies getTransactionDetails() as the POST body.
        PostTransactionRequest interceptedRequest =PostTransactionConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = PostTransactionConverter.fromRequest(client, interceptedRequest);

        Function<Response, PostTransactionResponse> transformer =
                PostTransactionConverter.fromResponse();

        AsyncHandler<PostTransactionRequest, PostTransactionResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper can repost the same transaction details.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    PostTransactionRequest, PostTransactionResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry sends the identical transaction body and builder.
                                    client.post(
                                       ib,
                                       interceptedRequest.getTransactionDetails(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First POST of the transaction details.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getTransactionDetails(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier reposts the transaction body with the first attempt's consumers.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getTransactionDetails(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Maps the Response to PostTransactionResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Scans values by key prefix.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<PrefixScanValuesResponse> prefixScanValues(
            PrefixScanValuesRequest request,
            AsyncHandler<PrefixScanValuesRequest, PrefixScanValuesResponse> handler) {
        LOG.trace("Called async prefixScanValues");
        // POSTs getPrefixScanRequest() as the body, with PrefixScanValuesConverter handling the
        // request and the response.
        PrefixScanValuesRequest interceptedRequest =PrefixScanValuesConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = PrefixScanValuesConverter.fromRequest(client, interceptedRequest);

        Function<Response, PrefixScanValuesResponse> transformer =
                PrefixScanValuesConverter.fromResponse();

        AsyncHandler<PrefixScanValuesRequest, PrefixScanValuesResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper reposts the prefix-scan body on retry.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    PrefixScanValuesRequest, PrefixScanValuesResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry reads the scan body from interceptedRequest again.
                                    client.post(
                                       ib,
                                       interceptedRequest.getPrefixScanRequest(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First POST of the prefix scan.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getPrefixScanRequest(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier can repeat the scan POST.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getPrefixScanRequest(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Converts the Response to PrefixScanValuesResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Scans values by key prefix.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<PrefixScanValues20190208Response> prefixScanValues20190208(
            PrefixScanValues20190208Request request,
            AsyncHandler<PrefixScanValues20190208Request, PrefixScanValues20190208Response> handler) {
        LOG.trace("Called async prefixScanValues20190208");
        // Differs from prefixScanValues only in its converter and response type; the body accessor
        // is the same getPrefixScanRequest().
        PrefixScanValues20190208Request interceptedRequest =PrefixScanValues20190208Converter.interceptRequest(request);
        WrappedInvocationBuilder ib = PrefixScanValues20190208Converter.fromRequest(client, interceptedRequest);

        Function<Response, PrefixScanValues20190208Response> transformer =
                PrefixScanValues20190208Converter.fromResponse();

        AsyncHandler<PrefixScanValues20190208Request, PrefixScanValues20190208Response> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The retry wrapper works as in prefixScanValues.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    PrefixScanValues20190208Request, PrefixScanValues20190208Response>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry posts the same prefix-scan body.
                                    client.post(
                                       ib,
                                       interceptedRequest.getPrefixScanRequest(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First POST; the consumers come from PrefixScanValues20190208Converter's transformer.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getPrefixScanRequest(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Refresh-aware Future with a supplier for another POST.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getPrefixScanRequest(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Maps the Response to PrefixScanValues20190208Response.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Scans values.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<ScanValuesResponse> scanValues(
            ScanValuesRequest request,
            AsyncHandler<ScanValuesRequest, ScanValuesResponse> handler) {
        LOG.trace("Called async scanValues");
        // POSTs getScanRequest() as the body, converted by ScanValuesConverter.
        ScanValuesRequest interceptedRequest =ScanValuesConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ScanValuesConverter.fromRequest(client, interceptedRequest);

        Function<Response, ScanValuesResponse> transformer =
                ScanValuesConverter.fromResponse();

        AsyncHandler<ScanValuesRequest, ScanValuesResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper reposts the scan body on retry.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    ScanValuesRequest, ScanValuesResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // Same builder and same scan body as the first attempt.
                                    client.post(
                                       ib,
                                       interceptedRequest.getScanRequest(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First POST of the scan.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getScanRequest(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier can issue the scan POST again.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getScanRequest(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Converts the Response to ScanValuesResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Scans values.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<ScanValues20190208Response> scanValues20190208(
            ScanValues20190208Request request,
            AsyncHandler<ScanValues20190208Request, ScanValues20190208Response> handler) {
        LOG.trace("Called async scanValues20190208");
        // Same body accessor as scanValues, getScanRequest(), but converted by
        // ScanValues20190208Converter.
        ScanValues20190208Request interceptedRequest =ScanValues20190208Converter.interceptRequest(request);
        WrappedInvocationBuilder ib = ScanValues20190208Converter.fromRequest(client, interceptedRequest);

        Function<Response, ScanValues20190208Response> transformer =
                ScanValues20190208Converter.fromResponse();

        AsyncHandler<ScanValues20190208Request, ScanValues20190208Response> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Wrapping works as in scanValues.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    ScanValues20190208Request, ScanValues20190208Response>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry sends the scan body again.
                                    client.post(
                                       ib,
                                       interceptedRequest.getScanRequest(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First POST for this variant.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getScanRequest(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier can repost the scan.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getScanRequest(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Maps the Response to ScanValues20190208Response.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Submits a job that adds a column to a table.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<SubmitAddColumnResponse> submitAddColumn(
            SubmitAddColumnRequest request,
            AsyncHandler<SubmitAddColumnRequest, SubmitAddColumnResponse> handler) {
        LOG.trace("Called async submitAddColumn");
        // Sends the same getAddColumnDetails() body as addColumn, but through
        // SubmitAddColumnConverter, which decides the invocation and the response type.
        SubmitAddColumnRequest interceptedRequest =SubmitAddColumnConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = SubmitAddColumnConverter.fromRequest(client, interceptedRequest);

        Function<Response, SubmitAddColumnResponse> transformer =
                SubmitAddColumnConverter.fromResponse();

        AsyncHandler<SubmitAddColumnRequest, SubmitAddColumnResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The retry wrapper reposts the column details.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    SubmitAddColumnRequest, SubmitAddColumnResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // Retry POST with the same details and builder.
                                    client.post(
                                       ib,
                                       interceptedRequest.getAddColumnDetails(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First POST; it returns a SubmitAddColumnResponse once transformed.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getAddColumnDetails(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier can post the same details again.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getAddColumnDetails(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Converts the Response to SubmitAddColumnResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Submits a job that adds an index to a table.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<SubmitAddIndexResponse> submitAddIndex(
            SubmitAddIndexRequest request,
            AsyncHandler<SubmitAddIndexRequest, SubmitAddIndexResponse> handler) {
        LOG.trace("Called async submitAddIndex");
        // Body as in addIndex, with SubmitAddIndexConverter choosing the invocation and the
        // response mapping.
        SubmitAddIndexRequest interceptedRequest =SubmitAddIndexConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = SubmitAddIndexConverter.fromRequest(client, interceptedRequest);

        Function<Response, SubmitAddIndexResponse> transformer =
                SubmitAddIndexConverter.fromResponse();

        AsyncHandler<SubmitAddIndexRequest, SubmitAddIndexResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper reposts the index details on retry.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    SubmitAddIndexRequest, SubmitAddIndexResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry re-reads getAddIndexDetails() from
                                    // interceptedRequest.
                                    client.post(
                                       ib,
                                       interceptedRequest.getAddIndexDetails(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First POST of the index details.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getAddIndexDetails(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The refresh-aware Future can repost them.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getAddIndexDetails(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Maps the Response to SubmitAddIndexResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Submits a job that adds a sequence.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<SubmitAddSequenceResponse> submitAddSequence(
            SubmitAddSequenceRequest request,
            AsyncHandler<SubmitAddSequenceRequest, SubmitAddSequenceResponse> handler) {
        LOG.trace("Called async submitAddSequence");
        // Body as in addSequence, converted by SubmitAddSequenceConverter.
        SubmitAddSequenceRequest interceptedRequest =SubmitAddSequenceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = SubmitAddSequenceConverter.fromRequest(client, interceptedRequest);

        Function<Response, SubmitAddSequenceResponse> transformer =
                SubmitAddSequenceConverter.fromResponse();

        AsyncHandler<SubmitAddSequenceRequest, SubmitAddSequenceResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper sends the sequence details again if asked to retry.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    SubmitAddSequenceRequest, SubmitAddSequenceResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // Retry POST through the shared builder.
                                    client.post(
                                       ib,
                                       interceptedRequest.getAddSequenceDetails(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First POST with the sequence details.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getAddSequenceDetails(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier repeats the POST after a refresh.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getAddSequenceDetails(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Converts the Response to SubmitAddSequenceResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Submits a job that creates a bucket.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<SubmitCreateBucketResponse> submitCreateBucket(
            SubmitCreateBucketRequest request,
            AsyncHandler<SubmitCreateBucketRequest, SubmitCreateBucketResponse> handler) {
        LOG.trace("Called async submitCreateBucket");
        // Posts getCreateBucketDetails() as createBucket does, through
        // SubmitCreateBucketConverter.
        SubmitCreateBucketRequest interceptedRequest =SubmitCreateBucketConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = SubmitCreateBucketConverter.fromRequest(client, interceptedRequest);

        Function<Response, SubmitCreateBucketResponse> transformer =
                SubmitCreateBucketConverter.fromResponse();

        AsyncHandler<SubmitCreateBucketRequest, SubmitCreateBucketResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The retry wrapper reposts the bucket details.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    SubmitCreateBucketRequest, SubmitCreateBucketResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The same details object is sent on retry.
                                    client.post(
                                       ib,
                                       interceptedRequest.getCreateBucketDetails(),
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First POST of the create-bucket details.
        Future<Response> responseFuture =
                client.post(
                    ib,
                    interceptedRequest.getCreateBucketDetails(),
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier can repost them with the original consumers.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.post(
                                ib,
                                interceptedRequest.getCreateBucketDetails(),
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Maps the Response to SubmitCreateBucketResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Submits a job that drops a bucket.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<SubmitDropBucketResponse> submitDropBucket(
            SubmitDropBucketRequest request,
            AsyncHandler<SubmitDropBucketRequest, SubmitDropBucketResponse> handler) {
        LOG.trace("Called async submitDropBucket");
        // A DELETE with no body, as in dropBucket, converted by SubmitDropBucketConverter.
        SubmitDropBucketRequest interceptedRequest =SubmitDropBucketConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = SubmitDropBucketConverter.fromRequest(client, interceptedRequest);

        Function<Response, SubmitDropBucketResponse> transformer =
                SubmitDropBucketConverter.fromResponse();

        AsyncHandler<SubmitDropBucketRequest, SubmitDropBucketResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper reissues the DELETE on retry.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    SubmitDropBucketRequest, SubmitDropBucketResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // The retry DELETE uses the shared builder.
                                    client.delete(
                                       ib,
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First DELETE for the submitted drop.
        Future<Response> responseFuture =
                client.delete(
                    ib,
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The supplier can send the DELETE again.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.delete(
                                ib,
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Converts the Response to SubmitDropBucketResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Submits a job that drops a sequence.
     *
     * @param request the request to send
     * @param handler the request handler to invoke upon completion, may be null
     * @return a future for the response
     */
    @Override
        @SuppressWarnings("unchecked")
public Future<SubmitDropSequenceResponse> submitDropSequence(
            SubmitDropSequenceRequest request,
            AsyncHandler<SubmitDropSequenceRequest, SubmitDropSequenceResponse> handler) {
        LOG.trace("Called async submitDropSequence");
        // A DELETE with no body, as in dropSequence, using SubmitDropSequenceConverter.
        SubmitDropSequenceRequest interceptedRequest =SubmitDropSequenceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = SubmitDropSequenceConverter.fromRequest(client, interceptedRequest);

        Function<Response, SubmitDropSequenceResponse> transformer =
                SubmitDropSequenceConverter.fromResponse();

        AsyncHandler<SubmitDropSequenceRequest, SubmitDropSequenceResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Retry wrapping works as in the other DELETE operations.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<
                                    SubmitDropSequenceRequest, SubmitDropSequenceResponse>(
                                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                                    handler) {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void retryCall() {
                                    Consumer<Response> onSuccess =
                                            new SuccessConsumer(this, transformer, interceptedRequest);
                                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                                    // Sends the DELETE again through the wrapper's consumers.
                                    client.delete(
                                       ib,
                                       interceptedRequest,
                                       onSuccess,
                                       onError);
                            }
                    };
        }
        Consumer<Response> onSuccess =
                new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer(handlerToUse, interceptedRequest);
        // First DELETE of the submitted sequence drop.
        Future<Response> responseFuture =
                client.delete(
                    ib,
                    interceptedRequest,
                    onSuccess,
                    onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The refresh-aware Future can repeat the DELETE.
            return new RefreshAuthTokenTransformingFuture(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.delete(
                                ib,
                                interceptedRequest,
                                onSuccess,
                                onError);
                        }
                    });
        } else {
            // Maps the Response to SubmitDropSequenceResponse.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Package-private, so only classes in this package can reach the shared RestClient. It returns
     * the live field, not a copy, so closing or re-pointing it affects this instance.
     */
    RestClient getClient() {
        return client;
    }

    /**
     * Holds the configuration, client configurator, signer factory, extra configurators and
     * endpoint in RegionalClientBuilder fields, and hands them to the six-argument constructor in
     * build.
     */
    public static class Builder
            extends RegionalClientBuilder<FrontendAsyncClient.Builder, FrontendAsyncClient> {


        /**
         * Private, so builder() is the only way to obtain one.
         */
        private Builder(Service service) {
            super(service);
            // Defaults the signer factory to STANDARD, the same default the short constructors
            // use.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public FrontendAsyncClient build(
                @NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // A null provider throws NullPointerException naming the parameter, before any client
            // or signer is built.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }

            // A null endpoint here leaves the endpoint to the provider's region. The per-strategy
            // signer map is filled by the constructor chain, not by the builder.
            return new FrontendAsyncClient(
                    authenticationDetailsProvider,
                    this.configuration,
                    this.clientConfigurator,
                    this.requestSignerFactory,
                    this.additionalClientConfigurators,
                    this.endpoint);
        }
    }
}
