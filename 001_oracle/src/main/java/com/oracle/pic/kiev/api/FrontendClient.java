/*
 * Implements the Frontend interface as a blocking HTTP client. Construction turns an
 * authentication provider, signer factories and optional configurators into one shared RestClient,
 * then points it at the provider's region endpoint and/or an explicit endpoint. Every remote
 * operation follows the same path: its converter's interceptRequest may replace the request,
 * fromRequest builds the invocation target, the RestClient sends a GET, POST or DELETE, and
 * fromResponse maps the raw response to a typed result. A BmcException with status 401 under a
 * refreshable provider triggers one provider refresh and a second attempt; every other failure
 * propagates. The nested Builder collects settings and hands them to the widest constructor.
 */
package com.oracle.pic.kiev.api;

import com.google.common.base.Function;
import com.google.common.base.Optional;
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
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.RestClientFactory;
import com.oracle.bmc.http.internal.RestClientFactoryBuilder;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory;
import com.oracle.bmc.model.BmcException;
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

import javax.ws.rs.core.Response;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrontendClient implements Frontend {

    /**
     * Shared by all instances. Each operation logs its entry once at trace level, before its retry
     * loop, so a retried call leaves no extra log line.
     */
    private static final Logger LOG = LoggerFactory.getLogger(FrontendClient.class);

    /**
     * Service descriptor passed to every RequestSigner factory and used by both setRegion
     * overloads to look up or format the endpoint. builder() also seeds new Builders with it.
     */
    public static final Service SERVICE = Services.serviceBuilder()
            .serviceName("FRONTEND")
            .serviceEndpointPrefix("false")
            .build();

    /**
     * Caps total sends, not extra retries. The counter is pre-incremented before the comparison,
     * so 1 < 2 allows a second send and 2 < 2 does not: at most one first try plus one retry. The
     * check applies to any provider implementing RefreshableOnNotAuthenticatedProvider, whatever
     * its kind.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * Single RestClient shared by every operation and by the endpoint setters. It is created once
     * in the widest constructor and released by close().
     */
    private final RestClient client;
    /**
     * Read in the constructor to decide whether per-strategy signers are built. Read again at call
     * time so canRetryRequestIfRefreshableAuthTokenUsed can test whether the provider is
     * refreshable and refresh it.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Shortest form. The chain below fills in a null configuration, a null configurator, STANDARD
     * signing, an empty list of extra configurators, the default per-strategy signer factories and
     * no explicit endpoint.
     */
    public FrontendClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    public FrontendClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
        // The ClientConfiguration, null or not, is passed unchanged down to
        // restClientFactory.create in the widest constructor.
        this(authenticationDetailsProvider, configuration,  null);
    }

    public FrontendClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        // Defaults the signer factory to a DefaultRequestSignerFactory with
        // SigningStrategy.STANDARD, the same default the Builder seeds.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Widens the provider type to AbstractAuthenticationDetailsProvider. With a provider that is
     * not a BasicAuthenticationDetailsProvider, the widest constructor creates no per-strategy
     * signers.
     */
    public FrontendClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        // A fresh empty ArrayList is passed, so on this path the factory builder receives a list
        // rather than null.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<ClientConfigurator>());
    }

    public FrontendClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint means the widest constructor sets the endpoint only from the provider's
        // region, if it has one.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                additionalClientConfigurators,
                null);
    }

    public FrontendClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Supplies the library's default map of per-strategy signer factories. The map is only
        // consulted when the provider is a BasicAuthenticationDetailsProvider.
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
     * All other constructors and Builder.build end here. Signers and the RestClient are built
     * before any endpoint is set, because setRegion and setEndpoint write into this.client and
     * would fail on a null field.
     */
    public FrontendClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Assigned first because the signer creation, the instanceof checks and the region step
        // below all read this field.
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        // The factory is used only once, to create this.client below.
        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();

        // The default signer is created for every provider kind. A null
        // defaultRequestSignerFactory makes this line throw NullPointerException.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(
                SERVICE,
                this.authenticationDetailsProvider);

        // Stays empty unless the provider is a BasicAuthenticationDetailsProvider, so other
        // providers reach the RestClient with only the default signer.
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // One signer per SigningStrategy value. The map must hold a factory for each value: a
            // missing key makes get return null, and the chained call then throws
            // NullPointerException.
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                        s,
                        signingStrategyRequestSignerFactories.get(s).createRequestSigner(
                                SERVICE,
                                authenticationDetailsProvider));
            }
        }

        // Receives both the default signer and the per-strategy map. From here on, every operation
        // and endpoint setter goes through this one instance.
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        // Check if we can initialize the region from the region-specific authentication details provider
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            // The cast is safe because of the instanceof test just above.
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            // A null region on the provider skips this whole step, leaving any endpoint choice to
            // the explicit endpoint check below.
            if (provider.getRegion() != null) {
                // setRegion throws IllegalArgumentException when the provider's region has no
                // known endpoint for SERVICE. This happens before the explicit endpoint is
                // examined, so construction fails even when an endpoint was also given.
                setRegion(provider.getRegion());
                if (endpoint != null) {
                    // Only a log line. The region endpoint has already been applied, and the
                    // explicit endpoint is set over it in the next step.
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically " +
                            "set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }

        // Check if we need to set the endpoint
        if (endpoint != null) {
            // Runs after the region step, so an explicit endpoint is the last one set. With
            // neither a region nor an endpoint, the constructor sets no endpoint at all.
            setEndpoint(endpoint);
        }
    }

    /**
     * Gets a new builder.
     *
     * @return to configure
     */
    public static Builder builder() {
        // Each call returns an independent Builder seeded with SERVICE and the STANDARD signer
        // factory.
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Every endpoint change, including those made by both setRegion overloads and by the
        // constructor, passes through here and is logged at info.
        LOG.info("Setting endpoint to {}", endpoint);
        // Takes effect for all later operations, because they all share this client.
        client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // Region.getEndpoint returns a Guava Optional. Absent means no endpoint is known for
        // SERVICE in that region.
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            // Unlike the String overload, this one has no fallback. The current endpoint is left
            // untouched when this exception is thrown.
            throw new IllegalArgumentException(
                    "Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Lower-casing with Locale.ENGLISH gives the same result under any default locale, so an
        // id such as "AB-CDE-1" becomes "ab-cde-1" before lookup. A null id throws
        // NullPointerException here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        try {
            // fromRegionId throws IllegalArgumentException for ids it does not know. The same
            // handler also catches the IllegalArgumentException that setRegion(Region) throws for
            // a known region without an endpoint for SERVICE.
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format",
                    regionId);
            // Builds the endpoint from SERVICE and the lower-cased id, so an unrecognised id still
            // yields an endpoint instead of an exception.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        // Releases the shared RestClient. Any operation called after this goes through the closed
        // client.
        client.close();
    }

    /**
     * Abort transaction
     *
     * @param request the request to send
     */
    @Override
    public AbortTransactionResponse abortTransaction(AbortTransactionRequest request) {
        LOG.trace("Called abortTransaction");
        // interceptRequest runs once per call, before the loop. Its returned request replaces the
        // caller's for building, sending and any retry.
        request = AbortTransactionConverter.interceptRequest(request);

        // The invocation builder is built once from the client and the intercepted request. A
        // retry reuses it rather than building a new one.
        WrappedInvocationBuilder ib = AbortTransactionConverter.fromRequest(client, request);

        // fromResponse supplies the function that turns the raw JAX-RS Response into the typed
        // result. It is obtained once and applied only when the send returns without throwing.
        Function<Response, AbortTransactionResponse> transformer = AbortTransactionConverter.fromResponse();
        // Counts failed sends for this call only. Every operation starts its own counter at zero.
        int attempts = 0;
        while (true) {
            try {
                // POST with getAbortTransactionDetails() as the body. The request object itself is
                // passed too, and both are the same on either attempt.
                Response response = client.post(ib, request.getAbortTransactionDetails(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                // Short-circuit order matters here. On the second failure ++attempts gives 2, the
                // test fails, and canRetryRequestIfRefreshableAuthTokenUsed is never called, so
                // the provider is refreshed at most once per operation call.
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call abortTransaction again
                } else {
                    // Rethrows the original exception unchanged. A non-401 status, a provider that
                    // cannot refresh, and a 401 on the second attempt all end here.
                    throw e;
                }
            }
        }
    }

    /**
     * Add a column
     *
     * @param request the request to send
     */
    @Override
    public AddColumnResponse addColumn(AddColumnRequest request) {
        LOG.trace("Called addColumn");
        // Same flow as abortTransaction: intercept once, build once, then at most two sends.
        request = AddColumnConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = AddColumnConverter.fromRequest(client, request);

        Function<Response, AddColumnResponse> transformer = AddColumnConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // POST with getAddColumnDetails() as the body. submitAddColumn posts the same
                // getter through its own converter and response type.
                Response response = client.post(ib, request.getAddColumnDetails(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                // A 401 with a refreshable provider refreshes the provider and loops. With any
                // other provider, the first failure is rethrown.
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call addColumn again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Add a secondary index
     *
     * @param request the request to send
     */
    @Override
    public AddIndexResponse addIndex(AddIndexRequest request) {
        LOG.trace("Called addIndex");
        request = AddIndexConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = AddIndexConverter.fromRequest(client, request);

        Function<Response, AddIndexResponse> transformer = AddIndexConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // POST carrying getAddIndexDetails(). submitAddIndex uses the same body getter,
                // but its converter decides the target and the result type.
                Response response = client.post(ib, request.getAddIndexDetails(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                // Only BmcException reaches this test. Any other exception thrown by the send or
                // by transformer.apply leaves the method at once, with no retry.
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call addIndex again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     *  add a sequence
     *
     * @param request the request to send
     */
    @Override
    public AddSequenceResponse addSequence(AddSequenceRequest request) {
        LOG.trace("Called addSequence");
        request = AddSequenceConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = AddSequenceConverter.fromRequest(client, request);

        Function<Response, AddSequenceResponse> transformer = AddSequenceConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // POST with getAddSequenceDetails(). submitAddSequence uses the same details
                // getter.
                Response response = client.post(ib, request.getAddSequenceDetails(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                // If the retry succeeds, the caller never sees the first 401; only the second
                // response is mapped and returned.
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call addSequence again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Has no Javadoc but follows the same intercept, build, send, map and single-refresh-retry
     * flow as the documented operations.
     */
    @Override
    public BatchGetUniqueValueResponse batchGetUniqueValue(BatchGetUniqueValueRequest request) {
        LOG.trace("Called batchGetUniqueValue");
        request = BatchGetUniqueValueConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = BatchGetUniqueValueConverter.fromRequest(client, request);

        Function<Response, BatchGetUniqueValueResponse> transformer = BatchGetUniqueValueConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // Sent as a POST whose body is getBatchGetRequest(), so the lookup input travels
                // in the request body rather than in the URL.
                Response response = client.post(ib, request.getBatchGetRequest(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call batchGetUniqueValue again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     *  begin a transaction
     *
     * @param request the request to send
     */
    @Override
    public BeginTransactionResponse beginTransaction(BeginTransactionRequest request) {
        LOG.trace("Called beginTransaction");
        request = BeginTransactionConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = BeginTransactionConverter.fromRequest(client, request);

        Function<Response, BeginTransactionResponse> transformer = BeginTransactionConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // POST with getBeginTransactionDetails(). On a 401 retry, the same details object
                // is sent again.
                Response response = client.post(ib, request.getBeginTransactionDetails(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call beginTransaction again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Commit transaction
     *
     * @param request the request to send
     */
    @Override
    public CommitTransactionResponse commitTransaction(CommitTransactionRequest request) {
        LOG.trace("Called commitTransaction");
        request = CommitTransactionConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = CommitTransactionConverter.fromRequest(client, request);

        Function<Response, CommitTransactionResponse> transformer = CommitTransactionConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // POST with getCommitTransactionDetails(). A second send happens only after a 401
                // Unauthorized under a refreshable provider.
                Response response = client.post(ib, request.getCommitTransactionDetails(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call commitTransaction again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Create a bucket
     *
     * @param request the request to send
     */
    @Override
    public CreateBucketResponse createBucket(CreateBucketRequest request) {
        LOG.trace("Called createBucket");
        request = CreateBucketConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = CreateBucketConverter.fromRequest(client, request);

        Function<Response, CreateBucketResponse> transformer = CreateBucketConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // POST with getCreateBucketDetails(), mapped to CreateBucketResponse.
                // submitCreateBucket posts the same getter through its own converter.
                Response response = client.post(ib, request.getCreateBucketDetails(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call createBucket again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Describe a bucket
     *
     * @param request the request to send
     */
    @Override
    public DescribeBucketResponse describeBucket(DescribeBucketRequest request) {
        LOG.trace("Called describeBucket");
        request = DescribeBucketConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = DescribeBucketConverter.fromRequest(client, request);

        Function<Response, DescribeBucketResponse> transformer = DescribeBucketConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // GET with no body. Everything the call needs comes from the invocation builder
                // that DescribeBucketConverter built from the request.
                Response response = client.get(ib, request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call describeBucket again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * describe a sequence
     *
     * @param request the request to send
     */
    @Override
    public DescribeSequenceResponse describeSequence(DescribeSequenceRequest request) {
        LOG.trace("Called describeSequence");
        request = DescribeSequenceConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = DescribeSequenceConverter.fromRequest(client, request);

        Function<Response, DescribeSequenceResponse> transformer = DescribeSequenceConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // Also a GET with no body. The retry sends an identical GET after the provider
                // refresh.
                Response response = client.get(ib, request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call describeSequence again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Delete a bucket
     *
     * @param request the request to send
     */
    @Override
    public DropBucketResponse dropBucket(DropBucketRequest request) {
        LOG.trace("Called dropBucket");
        request = DropBucketConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = DropBucketConverter.fromRequest(client, request);

        Function<Response, DropBucketResponse> transformer = DropBucketConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // DELETE with no body. On a 401 with a refreshable provider, the DELETE is issued
                // a second time.
                Response response = client.delete(ib, request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call dropBucket again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Delete a sequence
     *
     * @param request the request to send
     */
    @Override
    public DropSequenceResponse dropSequence(DropSequenceRequest request) {
        LOG.trace("Called dropSequence");
        request = DropSequenceConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = DropSequenceConverter.fromRequest(client, request);

        Function<Response, DropSequenceResponse> transformer = DropSequenceConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // DELETE with the same shape as dropBucket. The bucket and sequence variants
                // differ only in their converter and response types.
                Response response = client.delete(ib, request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call dropSequence again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * get and increment a sequence
     *
     * @param request the request to send
     */
    @Override
    public GetAndIncrementCurrentSequenceValueResponse getAndIncrementCurrentSequenceValue(GetAndIncrementCurrentSequenceValueRequest request) {
        LOG.trace("Called getAndIncrementCurrentSequenceValue");
        request = GetAndIncrementCurrentSequenceValueConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = GetAndIncrementCurrentSequenceValueConverter.fromRequest(client, request);

        Function<Response, GetAndIncrementCurrentSequenceValueResponse> transformer = GetAndIncrementCurrentSequenceValueConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // Uses the client.post overload that takes only the builder and the request, with
                // no details body, unlike the other POSTs in this client. A retry after a 401
                // sends this POST again.
                Response response = client.post(ib, request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call getAndIncrementCurrentSequenceValue again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * read a sequence
     *
     * @param request the request to send
     */
    @Override
    public GetCurrentSequenceValueResponse getCurrentSequenceValue(GetCurrentSequenceValueRequest request) {
        LOG.trace("Called getCurrentSequenceValue");
        request = GetCurrentSequenceValueConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = GetCurrentSequenceValueConverter.fromRequest(client, request);

        Function<Response, GetCurrentSequenceValueResponse> transformer = GetCurrentSequenceValueConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // GET with no body, the read-only counterpart of
                // getAndIncrementCurrentSequenceValue.
                Response response = client.get(ib, request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call getCurrentSequenceValue again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * get data store info
     *
     * @param request the request to send
     */
    @Override
    public GetDataStoreResponse getDataStore(GetDataStoreRequest request) {
        LOG.trace("Called getDataStore");
        request = GetDataStoreConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = GetDataStoreConverter.fromRequest(client, request);

        Function<Response, GetDataStoreResponse> transformer = GetDataStoreConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // GET with no body. The transformer runs only when client.get returns without
                // throwing.
                Response response = client.get(ib, request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call getDataStore again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Get Job Status
     *
     * @param request the request to send
     */
    @Override
    public GetJobStatusResponse getJobStatus(GetJobStatusRequest request) {
        LOG.trace("Called getJobStatus");
        request = GetJobStatusConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = GetJobStatusConverter.fromRequest(client, request);

        Function<Response, GetJobStatusResponse> transformer = GetJobStatusConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // GET with no body. Each call has its own attempt counter, so repeated calls each
                // get the full two-send allowance.
                Response response = client.get(ib, request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call getJobStatus again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Get the Data Store's next identity value.
     *
     * @param request the request to send
     */
    @Override
    public GetNextIdentityValueResponse getNextIdentityValue(GetNextIdentityValueRequest request) {
        LOG.trace("Called getNextIdentityValue");
        request = GetNextIdentityValueConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = GetNextIdentityValueConverter.fromRequest(client, request);

        Function<Response, GetNextIdentityValueResponse> transformer = GetNextIdentityValueConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // Uses GET, so no body is sent. Any input must come from the target that
                // GetNextIdentityValueConverter builds.
                Response response = client.get(ib, request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call getNextIdentityValue again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Get a blob by key
     *
     * @param request the request to send
     */
    @Override
    public GetValueResponse getValue(GetValueRequest request) {
        LOG.trace("Called getValue");
        request = GetValueConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = GetValueConverter.fromRequest(client, request);

        Function<Response, GetValueResponse> transformer = GetValueConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // A key lookup sent as a POST with getGetRequest() as the body, not as a GET.
                Response response = client.post(ib, request.getGetRequest(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call getValue again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * List all buckets
     *
     * @param request the request to send
     * @return A list of buckets
     */
    @Override
    public ListBucketsResponse listBuckets(ListBucketsRequest request) {
        LOG.trace("Called listBuckets");
        request = ListBucketsConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = ListBucketsConverter.fromRequest(client, request);

        Function<Response, ListBucketsResponse> transformer = ListBucketsConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // GET with no body. This method makes one request per attempt and does not loop
                // over pages itself.
                Response response = client.get(ib, request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call listBuckets again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * list sequences
     *
     * @param request the request to send
     */
    @Override
    public ListSequencesResponse listSequences(ListSequencesRequest request) {
        LOG.trace("Called listSequences");
        request = ListSequencesConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = ListSequencesConverter.fromRequest(client, request);

        Function<Response, ListSequencesResponse> transformer = ListSequencesConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // One GET per attempt with no body. No page loop happens in this method either.
                Response response = client.get(ib, request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call listSequences again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Get the info of transactions performed on a bucket
     *
     * @param request the request to send
     */
    @Override
    public ListTransactionsResponse listTransactions(ListTransactionsRequest request) {
        LOG.trace("Called listTransactions");
        request = ListTransactionsConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = ListTransactionsConverter.fromRequest(client, request);

        Function<Response, ListTransactionsResponse> transformer = ListTransactionsConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // GET with no body. The same two-send limit applies: a read that gets a 401 on
                // both attempts surfaces the second BmcException.
                Response response = client.get(ib, request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call listTransactions again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Get non unique index values using index name
     *
     * @param request the request to send
     */
    @Override
    public NonUniqueGetValuesResponse nonUniqueGetValues(NonUniqueGetValuesRequest request) {
        LOG.trace("Called nonUniqueGetValues");
        request = NonUniqueGetValuesConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = NonUniqueGetValuesConverter.fromRequest(client, request);

        Function<Response, NonUniqueGetValuesResponse> transformer = NonUniqueGetValuesConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // POST with getNonUniqueIndexGetRequest() as the body.
                Response response = client.post(ib, request.getNonUniqueIndexGetRequest(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call nonUniqueGetValues again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * post a transaction
     *
     * @param request the request to send
     */
    @Override
    public PostTransactionResponse postTransaction(PostTransactionRequest request) {
        LOG.trace("Called postTransaction");
        request = PostTransactionConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = PostTransactionConverter.fromRequest(client, request);

        Function<Response, PostTransactionResponse> transformer = PostTransactionConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // POST with getTransactionDetails(). The same object is resent if the first
                // attempt gets a 401 and the provider refreshes.
                Response response = client.post(ib, request.getTransactionDetails(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call postTransaction again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Get Prefix scan using index name
     *
     * @param request the request to send
     */
    @Override
    public PrefixScanValuesResponse prefixScanValues(PrefixScanValuesRequest request) {
        LOG.trace("Called prefixScanValues");
        request = PrefixScanValuesConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = PrefixScanValuesConverter.fromRequest(client, request);

        Function<Response, PrefixScanValuesResponse> transformer = PrefixScanValuesConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // POST with getPrefixScanRequest() as the body. prefixScanValues20190208 sends the
                // same getter through its own converter and response type.
                Response response = client.post(ib, request.getPrefixScanRequest(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call prefixScanValues again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Get Prefix scan using index name.
     *
     * @param request the request to send
     */
    @Override
    public PrefixScanValues20190208Response prefixScanValues20190208(PrefixScanValues20190208Request request) {
        LOG.trace("Called prefixScanValues20190208");
        // Differs from prefixScanValues only in the converter and response classes. The HTTP verb,
        // the body getter and the retry rule are identical.
        request = PrefixScanValues20190208Converter.interceptRequest(request);

        WrappedInvocationBuilder ib = PrefixScanValues20190208Converter.fromRequest(client, request);

        Function<Response, PrefixScanValues20190208Response> transformer = PrefixScanValues20190208Converter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                Response response = client.post(ib, request.getPrefixScanRequest(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call prefixScanValues20190208 again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Get multiple values or range from non unique index/column name/key
     *
     * @param request the request to send
     */
    @Override
    public ScanValuesResponse scanValues(ScanValuesRequest request) {
        LOG.trace("Called scanValues");
        request = ScanValuesConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = ScanValuesConverter.fromRequest(client, request);

        Function<Response, ScanValuesResponse> transformer = ScanValuesConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // POST with getScanRequest() as the body.
                Response response = client.post(ib, request.getScanRequest(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call scanValues again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Get multiple values or range from non unique index/column name/key.
     *
     * @param request the request to send
     */
    @Override
    public ScanValues20190208Response scanValues20190208(ScanValues20190208Request request) {
        LOG.trace("Called scanValues20190208");
        request = ScanValues20190208Converter.interceptRequest(request);

        WrappedInvocationBuilder ib = ScanValues20190208Converter.fromRequest(client, request);

        Function<Response, ScanValues20190208Response> transformer = ScanValues20190208Converter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // Same body getter as scanValues; only the converter and response classes differ.
                Response response = client.post(ib, request.getScanRequest(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call scanValues20190208 again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Add a column and return the work info
     *
     * @param request the request to send
     */
    @Override
    public SubmitAddColumnResponse submitAddColumn(SubmitAddColumnRequest request) {
        LOG.trace("Called submitAddColumn");
        request = SubmitAddColumnConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = SubmitAddColumnConverter.fromRequest(client, request);

        Function<Response, SubmitAddColumnResponse> transformer = SubmitAddColumnConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // POST with getAddColumnDetails(), like addColumn, but SubmitAddColumnConverter
                // builds the target and maps the response.
                Response response = client.post(ib, request.getAddColumnDetails(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call submitAddColumn again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Add a secondary index and return work request id info
     *
     * @param request the request to send
     */
    @Override
    public SubmitAddIndexResponse submitAddIndex(SubmitAddIndexRequest request) {
        LOG.trace("Called submitAddIndex");
        request = SubmitAddIndexConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = SubmitAddIndexConverter.fromRequest(client, request);

        Function<Response, SubmitAddIndexResponse> transformer = SubmitAddIndexConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // POST with getAddIndexDetails(), like addIndex, but SubmitAddIndexConverter
                // builds the target and maps the response.
                Response response = client.post(ib, request.getAddIndexDetails(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call submitAddIndex again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * submit add sequence work id
     *
     * @param request the request to send
     */
    @Override
    public SubmitAddSequenceResponse submitAddSequence(SubmitAddSequenceRequest request) {
        LOG.trace("Called submitAddSequence");
        request = SubmitAddSequenceConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = SubmitAddSequenceConverter.fromRequest(client, request);

        Function<Response, SubmitAddSequenceResponse> transformer = SubmitAddSequenceConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // POST with getAddSequenceDetails(), like addSequence, but mapped to
                // SubmitAddSequenceResponse by its own converter.
                Response response = client.post(ib, request.getAddSequenceDetails(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call submitAddSequence again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Create a bucket
     *
     * @param request the request to send
     */
    @Override
    public SubmitCreateBucketResponse submitCreateBucket(SubmitCreateBucketRequest request) {
        LOG.trace("Called submitCreateBucket");
        request = SubmitCreateBucketConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = SubmitCreateBucketConverter.fromRequest(client, request);

        Function<Response, SubmitCreateBucketResponse> transformer = SubmitCreateBucketConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // POST with getCreateBucketDetails(), like createBucket, but
                // SubmitCreateBucketConverter builds the target and maps the response.
                Response response = client.post(ib, request.getCreateBucketDetails(), request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call submitCreateBucket again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Delete a bucket
     *
     * @param request the request to send
     */
    @Override
    public SubmitDropBucketResponse submitDropBucket(SubmitDropBucketRequest request) {
        LOG.trace("Called submitDropBucket");
        request = SubmitDropBucketConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = SubmitDropBucketConverter.fromRequest(client, request);

        Function<Response, SubmitDropBucketResponse> transformer = SubmitDropBucketConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // DELETE with no body, mapped by SubmitDropBucketConverter rather than
                // DropBucketConverter.
                Response response = client.delete(ib, request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call submitDropBucket again
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * submit drop sequence work id
     *
     * @param request the request to send
     */
    @Override
    public SubmitDropSequenceResponse submitDropSequence(SubmitDropSequenceRequest request) {
        LOG.trace("Called submitDropSequence");
        request = SubmitDropSequenceConverter.interceptRequest(request);

        WrappedInvocationBuilder ib = SubmitDropSequenceConverter.fromRequest(client, request);

        Function<Response, SubmitDropSequenceResponse> transformer = SubmitDropSequenceConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // DELETE with no body, mapped by SubmitDropSequenceConverter rather than
                // DropSequenceConverter.
                Response response = client.delete(ib, request);

                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    // no-op here, continue the loop to call submitDropSequence again
                } else {
                    throw e;
                }
            }
        }
    }

    // On a 401 with a refreshable provider, refresh it and allow one more attempt
    private boolean canRetryRequestIfRefreshableAuthTokenUsed(BmcException e) {
        // Both conditions are required. A 401 under a provider that cannot refresh, or any other
        // status under a refreshable one, returns false and the caller rethrows.
        if (e.getStatusCode() == 401 &&
                authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            ((RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider).refresh();
            // Returns true only after refresh() has returned. If refresh itself throws, that
            // exception leaves the operation in place of the original BmcException.
            return true;
        }
        return false;
    }

    /**
     * Package-private access to the shared RestClient for code in the same package.
     */
    RestClient getClient() {
        return client;
    }

    /**
     * The inherited RegionalClientBuilder supplies the fluent settings. This subclass fixes the
     * service, seeds the default signer factory and implements build.
     */
    public static class Builder extends RegionalClientBuilder<Builder, FrontendClient> {
        private Builder(Service service) {
            super(service);
            // Seeds the inherited requestSignerFactory field with the STANDARD default.
            this.requestSignerFactory =
                    new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public FrontendClient build(
                @NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // An explicit check alongside the @NonNull annotation, so a null provider fails with a
            // NullPointerException naming the parameter.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }
            // Passes every collected setting, including the builder's endpoint, to the widest
            // constructor, so region-versus-endpoint handling matches direct construction.
            return new FrontendClient(
                    authenticationDetailsProvider,
                    this.configuration,
                    this.clientConfigurator,
                    this.requestSignerFactory,
                    this.signingStrategyRequestSignerFactories,
                    this.additionalClientConfigurators,
                    this.endpoint);
        }
    }
}
