package com.oracle.pic.kiev.api;

import com.oracle.bmc.Region;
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

/**
 * Client contract for the kiev data service. Every operation takes exactly one request object and
 * returns exactly one response object, and the two are named after the method, so getValue pairs
 * GetValueRequest with GetValueResponse. Because each operation has its own request type, a
 * request built for one call cannot be passed to another. A new operation therefore needs a new
 * request class and a new response class, not a reuse of an existing pair. This interface extends
 * AutoCloseable, so an instance can be opened in a try-with-resources block and is closed when the
 * block exits. The close method inherited from AutoCloseable is declared to throw Exception, so
 * callers that close it explicitly must handle or declare that checked exception.
 */
public interface Frontend extends AutoCloseable {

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
     * @return
     *      response for the API call
     */
    AbortTransactionResponse abortTransaction(AbortTransactionRequest request);

    /**
     * Add an attribute (column) in the bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    AddColumnResponse addColumn(AddColumnRequest request);

    /**
     * Add an index in a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    AddIndexResponse addIndex(AddIndexRequest request);

    /**
     * Add a sequence in a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    AddSequenceResponse addSequence(AddSequenceRequest request);

    /**
     * Gets the value of one or more (attribute, key, namespace) tuples. This call can only retrieve
     * values for unique rows.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    BatchGetUniqueValueResponse batchGetUniqueValue(BatchGetUniqueValueRequest request);

    /**
     * Creates a new transaction.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    BeginTransactionResponse beginTransaction(BeginTransactionRequest request);

    /**
     * Commits a transaction.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    CommitTransactionResponse commitTransaction(CommitTransactionRequest request);

    /**
     * Creates a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    CreateBucketResponse createBucket(CreateBucketRequest request);

    /**
     * Describes a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    DescribeBucketResponse describeBucket(DescribeBucketRequest request);

    /**
     * Gets the sequence information for the sequence id.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    DescribeSequenceResponse describeSequence(DescribeSequenceRequest request);

    /**
     * Drops a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    DropBucketResponse dropBucket(DropBucketRequest request);

    /**
     * Drop a sequence in a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    DropSequenceResponse dropSequence(DropSequenceRequest request);

    /**
     * Gets the current counter value of the sequence and increments it.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    GetAndIncrementCurrentSequenceValueResponse getAndIncrementCurrentSequenceValue(
                         GetAndIncrementCurrentSequenceValueRequest request);

    /**
     * Gets the current counter value of the sequence.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    GetCurrentSequenceValueResponse getCurrentSequenceValue(GetCurrentSequenceValueRequest request);

    /**
     * Gets the provided datastore.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    GetDataStoreResponse getDataStore(GetDataStoreRequest request);

    /**
     * Returns the current state of a job.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    GetJobStatusResponse getJobStatus(GetJobStatusRequest request);

    /**
     * Gets the next identity value inside a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    GetNextIdentityValueResponse getNextIdentityValue(GetNextIdentityValueRequest request);

    /**
     * Gets the value(s) of one or more tuples for a given bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    GetValueResponse getValue(GetValueRequest request);

    /**
     * Lists the buckets.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    ListBucketsResponse listBuckets(ListBucketsRequest request);

    /**
     * Gets the values of one or more (attribute, key, namespace) tuples which may match non-unique rows.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    NonUniqueGetValuesResponse nonUniqueGetValues(NonUniqueGetValuesRequest request);

    /**
     * Lists the sequences for the bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    ListSequencesResponse listSequences(ListSequencesRequest request);

    /**
     * Returns a ListTransactionsResponse containing transactions if any were found matching the parameters provided in the
     * ListTransactionsRequest.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    ListTransactionsResponse listTransactions(ListTransactionsRequest request);

    /**
     * Adds a new tuple (attribute, key, namespace, version) within a transaction.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    PostTransactionResponse postTransaction(PostTransactionRequest request);

    /**
     * Returns tuples (attribute, key, version) of a bucket whose keys share the requested prefix.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    PrefixScanValuesResponse prefixScanValues(PrefixScanValuesRequest request);

    /**
     * Returns tuples (attribute, key, version) of a bucket whose keys share the requested prefix.
     * This is the 20190208 version of {@link #prefixScanValues(PrefixScanValuesRequest)}.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    PrefixScanValues20190208Response prefixScanValues20190208(PrefixScanValues20190208Request request);

    /**
     * Returns tuples (attribute, key, version) of a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    ScanValuesResponse scanValues(ScanValuesRequest request);

    /**
     * Returns tuples (attribute, key, version) of a bucket.
     * This is the 20190208 version of {@link #scanValues(ScanValuesRequest)}.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    ScanValues20190208Response scanValues20190208(ScanValues20190208Request request);

    /**
     * Submits a job that adds an attribute (column) to a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    SubmitAddColumnResponse submitAddColumn(SubmitAddColumnRequest request);

    /**
     * Submits a job that adds an index to a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    SubmitAddIndexResponse submitAddIndex(SubmitAddIndexRequest request);

    /**
     * Submits a job that adds a sequence to a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    SubmitAddSequenceResponse submitAddSequence(SubmitAddSequenceRequest request);

    /**
     * Submits a job that creates a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    SubmitCreateBucketResponse submitCreateBucket(SubmitCreateBucketRequest request);

    /**
     * Submits a job that drops a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    SubmitDropBucketResponse submitDropBucket(SubmitDropBucketRequest request);

    /**
     * Submits a job that drops a sequence in a bucket.
     *
     * @param request
     *      request containing parameters for the API call
     * @return
     *      response for the API call
     */
    SubmitDropSequenceResponse submitDropSequence(SubmitDropSequenceRequest request);
}
