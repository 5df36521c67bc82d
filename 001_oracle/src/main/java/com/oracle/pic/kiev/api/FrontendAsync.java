package com.oracle.pic.kiev.api;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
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

import java.util.concurrent.Future;

/**
 * Asynchronous form of Frontend. It declares the same operation names, in the same families, with
 * the same request and response types. The only difference is the call shape: each method returns
 * a java.util.concurrent.Future of the response and also takes an AsyncHandler for that operation.
 * Keep both interfaces in step. An operation added to or removed from one should be added to or
 * removed from the other under the same name and with the same request and response classes.
 * Otherwise code that moves between the blocking and the Future style of the same client stops
 * compiling.
 */
public interface FrontendAsync extends AutoCloseable {

    /**
     * Sets the endpoint to call (ex, http://localhost:8080).
     *
     * @param endpoint the endpoint to call
     */
    void setEndpoint(String endpoint);

    /**
     * Sets the region to call (ex, Region.US_PHOENIX_1).
     *
     * @param region The region specified as per the {@link Region} enum.
     */
    void setRegion(Region region);

    /**
     * Sets the region by its id (see {@link #setRegion(Region)}).
     *
     * @param regionId The region id to resolve. (ex, us-phoenix-1)
     */
    void setRegion(String regionId);

    /**
     * Aborts a transaction which is in a non-terminal state.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<AbortTransactionResponse> abortTransaction(AbortTransactionRequest request,
          AsyncHandler<AbortTransactionRequest, AbortTransactionResponse> handler);

    /**
     * Add an attribute (column) in the bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<AddColumnResponse> addColumn(AddColumnRequest request,
          AsyncHandler<AddColumnRequest, AddColumnResponse> handler);

    /**
     * Add an index in a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<AddIndexResponse> addIndex(AddIndexRequest request,
          AsyncHandler<AddIndexRequest, AddIndexResponse> handler);

    /**
     * Add a sequence in a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<AddSequenceResponse> addSequence(AddSequenceRequest request,
          AsyncHandler<AddSequenceRequest, AddSequenceResponse> handler);

    /**
     * Gets the value of one or more (attribute, key, namespace) tuples. This call can only retrieve
     * values for unique rows.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<BatchGetUniqueValueResponse> batchGetUniqueValue(BatchGetUniqueValueRequest request,
          AsyncHandler<BatchGetUniqueValueRequest, BatchGetUniqueValueResponse> handler);

    /**
     * Creates a new transaction.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<BeginTransactionResponse> beginTransaction(BeginTransactionRequest request,
          AsyncHandler<BeginTransactionRequest, BeginTransactionResponse> handler);

    /**
     * Commits a transaction.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<CommitTransactionResponse> commitTransaction(CommitTransactionRequest request,
          AsyncHandler<CommitTransactionRequest, CommitTransactionResponse> handler);

    /**
     * Creates a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<CreateBucketResponse> createBucket(CreateBucketRequest request,
          AsyncHandler<CreateBucketRequest, CreateBucketResponse> handler);

    /**
     * Describes a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<DescribeBucketResponse> describeBucket(DescribeBucketRequest request,
          AsyncHandler<DescribeBucketRequest, DescribeBucketResponse> handler);

    /**
     * Gets the sequence information for the sequence id.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<DescribeSequenceResponse> describeSequence(DescribeSequenceRequest request,
          AsyncHandler<DescribeSequenceRequest, DescribeSequenceResponse> handler);

    /**
     * Drops a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<DropBucketResponse> dropBucket(DropBucketRequest request,
          AsyncHandler<DropBucketRequest, DropBucketResponse> handler);

    /**
     * Drop a sequence in a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<DropSequenceResponse> dropSequence(DropSequenceRequest request,
          AsyncHandler<DropSequenceRequest, DropSequenceResponse> handler);

    /**
     * Gets the current counter value of the sequence and increments it.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<GetAndIncrementCurrentSequenceValueResponse> getAndIncrementCurrentSequenceValue(
          GetAndIncrementCurrentSequenceValueRequest request,
          AsyncHandler<GetAndIncrementCurrentSequenceValueRequest,
                GetAndIncrementCurrentSequenceValueResponse> handler);

    /**
     * Gets the current counter value of the sequence.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<GetCurrentSequenceValueResponse> getCurrentSequenceValue(GetCurrentSequenceValueRequest request,
          AsyncHandler<GetCurrentSequenceValueRequest, GetCurrentSequenceValueResponse> handler);

    /**
     * Gets the provided datastore.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<GetDataStoreResponse> getDataStore(GetDataStoreRequest request,
          AsyncHandler<GetDataStoreRequest, GetDataStoreResponse> handler);

    /**
     * Returns the current state of a job.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<GetJobStatusResponse> getJobStatus(GetJobStatusRequest request,
          AsyncHandler<GetJobStatusRequest, GetJobStatusResponse> handler);

    /**
     * Gets the next identity value inside a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<GetNextIdentityValueResponse> getNextIdentityValue(GetNextIdentityValueRequest request,
          AsyncHandler<GetNextIdentityValueRequest, GetNextIdentityValueResponse> handler);

    /**
     * Gets the value(s) of one or more tuples for a given bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<GetValueResponse> getValue(GetValueRequest request,
          AsyncHandler<GetValueRequest, GetValueResponse> handler);

    /**
     * Lists the buckets.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<ListBucketsResponse> listBuckets(ListBucketsRequest request,
          AsyncHandler<ListBucketsRequest, ListBucketsResponse> handler);

    /**
     * Lists the sequences for the bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<ListSequencesResponse> listSequences(ListSequencesRequest request,
          AsyncHandler<ListSequencesRequest, ListSequencesResponse> handler);

    /**
     * Returns a ListTransactionsResponse containing transactions if any were found matching the parameters provided in the
     * ListTransactionsRequest.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<ListTransactionsResponse> listTransactions(ListTransactionsRequest request,
          AsyncHandler<ListTransactionsRequest, ListTransactionsResponse> handler);

    /**
     * Gets the values of one or more (attribute, key, namespace) tuples which may match non-unique rows.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<NonUniqueGetValuesResponse> nonUniqueGetValues(NonUniqueGetValuesRequest request,
          AsyncHandler<NonUniqueGetValuesRequest, NonUniqueGetValuesResponse> handler);

    /**
     * Adds a new tuple (attribute, key, namespace, version) within a transaction.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<PostTransactionResponse> postTransaction(PostTransactionRequest request,
          AsyncHandler<PostTransactionRequest, PostTransactionResponse> handler);

    /**
     * Returns tuples (attribute, key, version) of a bucket whose keys share the requested prefix.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<PrefixScanValuesResponse> prefixScanValues(PrefixScanValuesRequest request,
          AsyncHandler<PrefixScanValuesRequest, PrefixScanValuesResponse> handler);

    /**
     * Returns tuples (attribute, key, version) of a bucket whose keys share the requested prefix.
     * This is the 20190208 version of {@link #prefixScanValues(PrefixScanValuesRequest, AsyncHandler)}.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<PrefixScanValues20190208Response> prefixScanValues20190208(PrefixScanValues20190208Request request,
          AsyncHandler<PrefixScanValues20190208Request, PrefixScanValues20190208Response> handler);

    /**
     * Returns tuples (attribute, key, version) of a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<ScanValuesResponse> scanValues(ScanValuesRequest request,
          AsyncHandler<ScanValuesRequest, ScanValuesResponse> handler);

    /**
     * Returns tuples (attribute, key, version) of a bucket.
     * This is the 20190208 version of {@link #scanValues(ScanValuesRequest, AsyncHandler)}.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<ScanValues20190208Response> scanValues20190208(ScanValues20190208Request request,
          AsyncHandler<ScanValues20190208Request, ScanValues20190208Response> handler);

    /**
     * Submits a job that adds an attribute (column) to a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<SubmitAddColumnResponse> submitAddColumn(SubmitAddColumnRequest request,
          AsyncHandler<SubmitAddColumnRequest, SubmitAddColumnResponse> handler);

    /**
     * Submits a job that adds an index to a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<SubmitAddIndexResponse> submitAddIndex(SubmitAddIndexRequest request,
          AsyncHandler<SubmitAddIndexRequest, SubmitAddIndexResponse> handler);

    /**
     * Submits a job that adds a sequence to a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<SubmitAddSequenceResponse> submitAddSequence(SubmitAddSequenceRequest request,
          AsyncHandler<SubmitAddSequenceRequest, SubmitAddSequenceResponse> handler);

    /**
     * Submits a job that creates a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<SubmitCreateBucketResponse> submitCreateBucket(SubmitCreateBucketRequest request,
          AsyncHandler<SubmitCreateBucketRequest, SubmitCreateBucketResponse> handler);

    /**
     * Submits a job that drops a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<SubmitDropBucketResponse> submitDropBucket(SubmitDropBucketRequest request,
          AsyncHandler<SubmitDropBucketRequest, SubmitDropBucketResponse> handler);

    /**
     * Submits a job that drops a sequence in a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @param handler
     *      event handler to act on request completion or failure
     * @return
     *      a Future representing pending completion of the operation
     */
    Future<SubmitDropSequenceResponse> submitDropSequence(SubmitDropSequenceRequest request,
          AsyncHandler<SubmitDropSequenceRequest, SubmitDropSequenceResponse> handler);

}
