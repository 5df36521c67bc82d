/*
 * Implements the RawDataStore contract as a remote client that sends every call through a
 * FrontendStreamClient. Each schema change (creating or dropping a sequence or bucket, adding a
 * column or index) follows the same path: build a request, submit it with retry to get a job ID,
 * poll that job until it reports Success or Failed, then turn a failed job's complete code into
 * the matching exception. After a create or add succeeds, the object is described again so that
 * server-assigned IDs reach the caller. Reads (describe, paged listing, latest committed
 * transaction) go straight to the client, and any BmcException is converted through the shared
 * translator. SequenceClient objects returned here share this instance's frontend client, so
 * closing this store closes their client too.
 */
package com.oracle.pic.kiev.client;

import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;
import com.oracle.bmc.model.BmcException;
import com.oracle.pic.commons.exceptions.server.ErrorCode;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.DataStoreConfigBase;
import com.oracle.pic.kiev.RawBucket;
import com.oracle.pic.kiev.RawDataStore;
import com.oracle.pic.kiev.Sequence;
import com.oracle.pic.kiev.SequenceDescription;
import com.oracle.pic.kiev.api.FrontendStreamClient;
import com.oracle.pic.kiev.api.model.KievJobStatus;
import com.oracle.pic.kiev.api.model.Transaction;
import com.oracle.pic.kiev.api.requests.DescribeBucketRequest;
import com.oracle.pic.kiev.api.requests.DescribeSequenceRequest;
import com.oracle.pic.kiev.api.requests.GetJobStatusRequest;
import com.oracle.pic.kiev.api.requests.ListBucketsRequest;
import com.oracle.pic.kiev.api.requests.ListSequencesRequest;
import com.oracle.pic.kiev.api.requests.ListTransactionsRequest;
import com.oracle.pic.kiev.api.requests.SubmitAddColumnRequest;
import com.oracle.pic.kiev.api.requests.SubmitAddIndexRequest;
import com.oracle.pic.kiev.api.requests.SubmitAddSequenceRequest;
import com.oracle.pic.kiev.api.requests.SubmitCreateBucketRequest;
import com.oracle.pic.kiev.api.requests.SubmitDropBucketRequest;
import com.oracle.pic.kiev.api.requests.SubmitDropSequenceRequest;
import com.oracle.pic.kiev.api.responses.DescribeBucketResponse;
import com.oracle.pic.kiev.api.responses.DescribeSequenceResponse;
import com.oracle.pic.kiev.api.responses.ListBucketsResponse;
import com.oracle.pic.kiev.api.responses.ListSequencesResponse;
import com.oracle.pic.kiev.api.responses.SubmitAddColumnResponse;
import com.oracle.pic.kiev.api.responses.SubmitAddIndexResponse;
import com.oracle.pic.kiev.api.responses.SubmitAddSequenceResponse;
import com.oracle.pic.kiev.api.responses.SubmitCreateBucketResponse;
import com.oracle.pic.kiev.api.responses.SubmitDropBucketResponse;
import com.oracle.pic.kiev.api.responses.SubmitDropSequenceResponse;
import com.oracle.pic.kiev.client.exceptions.KievClientExceptionTranslator;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.exceptions.BucketAlreadyExists;
import com.oracle.pic.kiev.exceptions.BucketNotFound;
import com.oracle.pic.kiev.exceptions.ColumnAlreadyExists;
import com.oracle.pic.kiev.exceptions.ControlPlaneRequestConflictException;
import com.oracle.pic.kiev.exceptions.ControlPlaneTooManyRequestsException;
import com.oracle.pic.kiev.exceptions.IndexAlreadyExists;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.exceptions.SequenceAlreadyExists;
import com.oracle.pic.kiev.exceptions.SequenceNotFound;
import com.oracle.pic.kiev.exceptions.UniqueIndexCreationFailedException;
import com.oracle.pic.kiev.model.BucketDescriptionConvert;
import com.oracle.pic.kiev.model.SequenceDescriptionConvert;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RawDataStoreClient implements RawDataStore {
    private static final Logger LOG = LoggerFactory.getLogger(RawDataStoreClient.class);

    /**
     * Page size for each ListBuckets call; enumerateBuckets keeps requesting pages until no
     * next-page token is returned, so this limits one response, not the total.
     */
    private static final int LIST_BUCKET_LIMIT = 100;
    private static final int LIST_SEQUENCES_LIMIT = 100;
    private static final ThreadLocalRandom RAND = ThreadLocalRandom.current();
    /**
     * Number of submit attempts for a control-plane job. Only BmcException failures outside the
     * client-error range use up an attempt, so with 3 attempts and a 2,000 ms base sleep a
     * persistently failing server costs three calls and about 6,000–6,297 ms of sleeping before
     * KievInternalException.
     */
    private static final int KCP_REQUEST_ATTEMPTS = 3;
    private static final int KCP_SLEEP_MILLIS_BETWEEN_REQUEST = 2_000;
    /**
     * Upper bound of the random extra sleep, as a percentage of the base sleep; see jitteredSleep.
     */
    private static final long JITTERED_SLEEP_PCT = 5L;
    /**
     * Total time waitKcpJobComplete keeps polling one job: 1 × 60 × 1,000 = 60,000 ms.
     */
    private static final long KCP_POLL_TIMEOUT_MILLIS = 1L * 60L * 1_000L;

    /**
     * Not final and not annotated, so close checks it for null; it is also handed to every
     * SequenceClient built by getSequence, so they share this instance.
     */
    private FrontendStreamClient frontendClient;
    /**
     * Supplies the compartment and store name placed on every request this class builds.
     */
    @NonNull
    private final KievId kievId;
    /**
     * Only used when converting a BucketDescription into create-bucket details; every other
     * request takes its compartment from kievId.
     */
    @NonNull
    private final String compartmentId;
    /**
     * Its store name is only used to label exceptions built in throwIfJobFailed, not to address
     * requests.
     */
    @NonNull
    private final DataStoreConfigBase config;
    private final KievClientExceptionTranslator exceptionTranslator;
    /**
     * Base wait between job-status polls, passed to jitteredSleep, so each gap is this value plus
     * up to 5 percent.
     */
    private final long kcpPollIntervalMillis;

    /**
     * Stores the collaborators as given and always uses the default exception translator; no
     * request is sent here.
     */
    public RawDataStoreClient(KievId kievId, FrontendStreamClient frontendClient, String compartmentId, DataStoreConfigBase config, long kcpPollIntervalMillis) {
        this.kievId = kievId;
        this.frontendClient = frontendClient;
        this.compartmentId = compartmentId;
        this.config = config;
        this.kcpPollIntervalMillis = kcpPollIntervalMillis;
        this.exceptionTranslator = KievClientExceptionTranslator.DEFAULT_TRANSLATOR;
    }

    /**
     * Does nothing; every method builds and sends its own request, so no connect step has to come
     * first.
     */
    @Override
    @Deprecated
    public void connect() {
        // DO NOTHING
    }

    /**
     * Likewise a no-op; nothing in this class depends on it being called.
     */
    @Override
    @Deprecated
    public void initialize() {
        // DO NOTHING
    }

    @Override
    @Deprecated
    public DataStoreConfigBase getConfig() {
        return config;
    }

    /**
     * Closes the shared frontend client, which the SequenceClient objects returned by getSequence
     * also use.
     */
    @Override
    public void close() {
        if (null != frontendClient) {
            frontendClient.close();
        }
    }

    /**
     * Returns the commit ID of the latest committed transaction by asking the service for the
     * LatestCommitted filter.
     */
    @Override
    public long getCurrentTransactionID() {
        ListTransactionsRequest request = ListTransactionsRequest.builder()
            .compartmentId(kievId.getCompartmentId())
            .storeName(kievId.getStoreName())
            .filter(ListTransactionsRequest.Filter.LatestCommitted)
            .build();
        try {
            List<Transaction> txns = frontendClient.listTransactions(request).getItems();
            // The filter should yield at most one item; more than one raises IllegalStateException
            // rather than picking one, and an empty list maps to 0.
            Preconditions.checkState(txns.size() <= 1, "Should only ever see at most 1 txn");
            return txns.isEmpty() ? 0L : txns.get(0).getCommitId();
        } catch (BmcException e) {
            throw exceptionTranslator.translateUnchecked(e);
        }
    }

    /**
     * Submits the add-sequence job, waits for it, and maps a failure; only after success is the
     * new sequence read back through getSequence, which returns null if that describe call gets a
     * 404 whose message mentions a sequence.
     */
    @Override
    public Sequence createSequence(SequenceDescription sequenceDescription) throws SequenceAlreadyExists {
        SubmitAddSequenceRequest request = SubmitAddSequenceRequest.builder()
            .compartmentId(kievId.getCompartmentId())
            .storeName(kievId.getStoreName())
            .addSequenceDetails(KCPConvert.fromSequenceDescription(sequenceDescription))
            .build();

        // The supplier runs again on each retry with the same built request; its return value is
        // the job ID that is polled next.
        String jobId = submitKcpJobWithRetry(KCP_REQUEST_ATTEMPTS,
            KCP_SLEEP_MILLIS_BETWEEN_REQUEST, () -> {
                SubmitAddSequenceResponse response = frontendClient.submitAddSequence(request);
                LOG.info("Successfully submitted add sequence request ({}) - {}",
                    response.getOpcRequestId(), response.getKievJobStatus());
                return response.getKievJobStatus().getId();
            });

        KievJobStatus jobStatus = waitKcpJobComplete(jobId);
        // throwIfJobFailed declares Exception, so this catch narrows it: the declared
        // SequenceAlreadyExists and every unchecked exception pass through unchanged, while any
        // other checked exception, such as a BucketNotFound mapped from an unexpected complete
        // code, is wrapped in KievInternalException.
        try {
            // Surface any exceptions
            throwIfJobFailed(jobStatus, config.getStoreName(), null, null, null,
                sequenceDescription.getName());
        } catch (SequenceAlreadyExists | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KievInternalException(e);
        }

        return getSequence(sequenceDescription.getName());
    }

    @Override
    public Sequence getSequence(@NonNull String sequenceName) {
        DescribeSequenceRequest request = DescribeSequenceRequest.builder()
            .compartmentId(kievId.getCompartmentId())
            .storeName(kievId.getStoreName())
            .sequence(sequenceName)
            .build();
        try {
            DescribeSequenceResponse response = frontendClient.describeSequence(request);
            SequenceDescription sd = SequenceDescriptionConvert.fromModel(
                response.getSequenceDescription());
            // The returned SequenceClient shares this store's frontend client and keeps a
            // reference to this store.
            return new SequenceClient(kievId, sd, frontendClient, this);
        } catch (BmcException ex) {
            // A 404 whose message contains "Sequence" means the sequence is absent and yields
            // null; a 404 with any other message, or any other status, is translated and thrown.
            if (ex.getStatusCode() == 404 && ex.getMessage().contains("Sequence")) {
                LOG.debug("Sequence is not found: {}.", ex.getMessage());
                return null;
            }
            throw exceptionTranslator.translateUnchecked(ex);
        }
    }

    /**
     * Walks all pages: the first request has a null page token, each later request passes the
     * token from the previous response, and the loop stops when a response carries no next-page
     * token.
     */
    @Override
    public List<SequenceDescription> enumerateSequences() {
        String nextPage = null;
        ImmutableList.Builder<SequenceDescription> result = ImmutableList.builder();
        try {
            do {
                ListSequencesRequest request = ListSequencesRequest.builder()
                    .compartmentId(kievId.getCompartmentId())
                    .storeName(kievId.getStoreName())
                    .page(nextPage)
                    .limit(LIST_SEQUENCES_LIMIT)
                    .build();
                ListSequencesResponse pageResult = frontendClient.listSequences(request);
                result.addAll(pageResult.getItems().stream()
                    .map(SequenceDescriptionConvert::fromModel)
                    .collect(Collectors.toList()));
                nextPage = pageResult.getOpcNextPage();
            } while (nextPage != null);
            // The builder produces an immutable list, so callers cannot modify the result.
            return result.build();
        } catch (BmcException e) {
            throw exceptionTranslator.translateUnchecked(e);
        }
    }

    /**
     * Returns true only after the job reports Success; every failure is thrown, so false is never
     * returned.
     */
    @Override
    public boolean dropSequence(String sequenceName)
        throws SequenceNotFound {
        SubmitDropSequenceRequest request = SubmitDropSequenceRequest.builder()
            .compartmentId(kievId.getCompartmentId())
            .storeName(kievId.getStoreName())
            .sequence(sequenceName)
            .build();

        String jobId = submitKcpJobWithRetry(KCP_REQUEST_ATTEMPTS,
            KCP_SLEEP_MILLIS_BETWEEN_REQUEST, () -> {
                SubmitDropSequenceResponse response = frontendClient.submitDropSequence(request);
                LOG.info("Successfully submitted drop sequence request ({}) - {}",
                    response.getOpcRequestId(), response.getKievJobStatus());
                return response.getKievJobStatus().getId();
            });

        KievJobStatus jobStatus = waitKcpJobComplete(jobId);
        // SequenceNotFound from the job passes through as declared; unchecked exceptions pass
        // unchanged and other checked ones are wrapped in KievInternalException.
        try {
            // Surface any exceptions
            throwIfJobFailed(jobStatus, config.getStoreName(), null, null, null,
                sequenceName);
        } catch (SequenceNotFound | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KievInternalException(e);
        }
        return true;
    }

    @Override
    public int getUsedConnectionCount() {
        // Always 0.
        return 0;
    }

    /**
     * Submits the create-bucket job with details built from the description and this store's
     * compartmentId, waits for it, and lets BucketAlreadyExists and IndexAlreadyExists through as
     * declared.
     */
    @Override
    public RawBucket createBucket(BucketDescription bucketDescription) throws
        BucketAlreadyExists, IndexAlreadyExists {
        SubmitCreateBucketRequest cbRequest = SubmitCreateBucketRequest.builder()
            .compartmentId(kievId.getCompartmentId())
            .storeName(kievId.getStoreName())
            .createBucketDetails(KCPConvert.fromBucketDescription(bucketDescription, compartmentId))
            .build();

        String jobId = submitKcpJobWithRetry(KCP_REQUEST_ATTEMPTS,
            KCP_SLEEP_MILLIS_BETWEEN_REQUEST, () -> {
                SubmitCreateBucketResponse response = frontendClient.submitCreateBucket(cbRequest);
                LOG.info("Successfully submitted create bucket request ({}) - {}",
                    response.getOpcRequestId(), response.getKievJobStatus());
                return response.getKievJobStatus().getId();
            });

        KievJobStatus jobStatus = waitKcpJobComplete(jobId);
        try {
            // Surface any exceptions
            throwIfJobFailed(jobStatus, config.getStoreName(), bucketDescription.getName(), null, null,
                null);
        } catch (BucketAlreadyExists | IndexAlreadyExists | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KievInternalException(e);
        }

        // Need to query the bucket to fill BucketDescription metadata
        RawBucket created = getBucket(bucketDescription.getName());
        // The server assigns bucket and index IDs, so after success the bucket is described and
        // its IDs are copied back into the caller's bucketDescription, which is changed in place.
        bucketDescription.setBucketID(created.getDescription().getBucketID());
        // Each index the server reports is looked up by name in the caller's description; every
        // such name must be present there for its ID to be set.
        for (ColumnSetDescription csd : created.getDescription().getIndexes()) {
            bucketDescription.getIndex(csd.getName()).setIndexID(csd.getIndexID());
        }
        return created;
    }

    /**
     * Unlike getSequence, absence is detected by a 404 whose message contains
     * "BucketNotFoundException"; in that case null is returned instead of an exception.
     */
    @Override
    public RawBucket getBucket(String bucketName) {
        DescribeBucketRequest request = DescribeBucketRequest.builder()
            .compartmentId(kievId.getCompartmentId())
            .storeName(kievId.getStoreName())
            .bucket(bucketName)
            .build();
        try {
            DescribeBucketResponse response = frontendClient.describeBucket(request);
            BucketDescription bd = BucketDescriptionConvert.fromModel(response.getBucketDescription());
            // RawBucketClient receives this store rather than the frontend client directly.
            return new RawBucketClient(kievId, this, bd);
        } catch (BmcException ex) {
            if (ex.getStatusCode() == 404 && ex.getMessage().contains("BucketNotFoundException")) {
                LOG.debug("Bucket is not found: {}.", ex.getMessage());
                return null;
            }
            throw exceptionTranslator.translateUnchecked(ex);
        }
    }

    /**
     * Same paging loop as enumerateSequences with a page size of 100; pages build up in a
     * LinkedList and are copied into an immutable list at the end.
     */
    @Override
    public List<BucketDescription> enumerateBuckets() {
        String nextPage = null;
        List<BucketDescription> result = new LinkedList<>();
        try {
            do {
                ListBucketsRequest request = ListBucketsRequest.builder()
                    .compartmentId(kievId.getCompartmentId())
                    .storeName(kievId.getStoreName())
                    .page(nextPage)
                    .limit(LIST_BUCKET_LIMIT)
                    .build();
                ListBucketsResponse pageResult = frontendClient.listBuckets(request);
                result.addAll(pageResult.getItems().stream()
                    .map(BucketDescriptionConvert::fromModel)
                    .collect(Collectors.toList()));
                nextPage = pageResult.getOpcNextPage();
            } while (nextPage != null);

            return ImmutableList.copyOf(result);
        } catch (BmcException e) {
            throw exceptionTranslator.translateUnchecked(e);
        }
    }

    /**
     * Passes the bucket and column names to throwIfJobFailed, so a ColumnAlreadyExists or
     * BucketNotFound result names them; nothing is read back after success.
     */
    @Override
    public void addColumnToBucket(String bucketName, ColumnDescription columnDescription)
        throws ColumnAlreadyExists {
        SubmitAddColumnRequest request = SubmitAddColumnRequest.builder()
            .compartmentId(kievId.getCompartmentId())
            .storeName(kievId.getStoreName())
            .bucket(bucketName)
            .addColumnDetails(KCPConvert.fromColumnDescription(columnDescription))
            .build();

        String jobId = submitKcpJobWithRetry(KCP_REQUEST_ATTEMPTS,
            KCP_SLEEP_MILLIS_BETWEEN_REQUEST, () -> {
                SubmitAddColumnResponse response = frontendClient.submitAddColumn(request);
                LOG.info("Successfully submitted add column to bucket request ({}) - {}",
                    response.getOpcRequestId(), response.getKievJobStatus());
                return response.getKievJobStatus().getId();
            });

        KievJobStatus jobStatus = waitKcpJobComplete(jobId);
        try {
            // Surface any exceptions
            throwIfJobFailed(jobStatus, config.getStoreName(), bucketName, null,
                columnDescription.getName(), null);
        } catch (ColumnAlreadyExists | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KievInternalException(e);
        }
    }

    /**
     * Besides IndexAlreadyExists, a UniquenessCheckFailed job result surfaces as
     * UniqueIndexCreationFailedException, which carries both the index and bucket names.
     */
    @Override
    public void addIndexToBucket(String bucketName, ColumnSetDescription indexDescription)
        throws IndexAlreadyExists, UniqueIndexCreationFailedException {
        SubmitAddIndexRequest request = SubmitAddIndexRequest.builder()
            .compartmentId(kievId.getCompartmentId())
            .storeName(kievId.getStoreName())
            .bucket(bucketName)
            .addIndexDetails(KCPConvert.fromIndexDescription(indexDescription))
            .build();

        String jobId = submitKcpJobWithRetry(KCP_REQUEST_ATTEMPTS,
            KCP_SLEEP_MILLIS_BETWEEN_REQUEST, () -> {
                SubmitAddIndexResponse response = frontendClient.submitAddIndex(request);
                LOG.info("Successfully submitted add index to bucket request ({}) - {}",
                    response.getOpcRequestId(), response.getKievJobStatus());
                return response.getKievJobStatus().getId();
            });

        KievJobStatus jobStatus = waitKcpJobComplete(jobId);
        try {
            // Surface any exceptions
            throwIfJobFailed(jobStatus, config.getStoreName(), bucketName,
                indexDescription.getName(), null, null);
        } catch (IndexAlreadyExists | UniqueIndexCreationFailedException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KievInternalException(e);
        }

        //  Need to query bucket for index metadata to fill ColumnSetDescription
        BucketDescription bd = getBucket(bucketName).getDescription();
        // The index ID comes from the freshly described bucket and is written into the caller's
        // indexDescription, looked up by the name the caller supplied.
        ColumnSetDescription createdIndex = bd.getIndex(indexDescription.getName());
        indexDescription.setIndexID(createdIndex.getIndexID());
    }

    /**
     * A BucketNotFound built from the job result carries the bucket name and config's store name;
     * like dropSequence, this returns true or throws.
     */
    @Override
    public boolean dropBucket(String bucketName) throws BucketNotFound {
        SubmitDropBucketRequest request = SubmitDropBucketRequest.builder()
            .compartmentId(kievId.getCompartmentId())
            .storeName(kievId.getStoreName())
            .bucket(bucketName)
            .build();

        String jobId = submitKcpJobWithRetry(KCP_REQUEST_ATTEMPTS,
            KCP_SLEEP_MILLIS_BETWEEN_REQUEST, () -> {
                SubmitDropBucketResponse response = frontendClient.submitDropBucket(request);
                LOG.info("Successfully submitted drop bucket request ({}) - {}",
                    response.getOpcRequestId(), response.getKievJobStatus());
                return response.getKievJobStatus().getId();
            });

        KievJobStatus jobStatus = waitKcpJobComplete(jobId);
        try {
            // Surface any exceptions
            throwIfJobFailed(jobStatus, config.getStoreName(), bucketName, null, null, null);
        } catch (BucketNotFound | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KievInternalException(e);
        }
        return true;
    }

    /**
     * Runs the procedure up to maxAttempts times and returns its first successful result. Only
     * BmcException is handled: 409 becomes ControlPlaneRequestConflictException and the
     * TooManyRequests status becomes ControlPlaneTooManyRequestsException, neither retried, and
     * any other client error is rethrown as is. Other statuses, such as 5xx, are logged and
     * followed by a jittered sleep before the next attempt, including after the last attempt.
     * Other runtime exceptions from the procedure propagate at once.
     */
    private static <T> T submitKcpJobWithRetry(int maxAttempts, int sleepBetweenAttempts,
                                               @NonNull Supplier<T> procedure) {
        // Zero or negative attempts would skip the loop and fail without ever calling the
        // procedure, so they are rejected up front with IllegalArgumentException.
        Preconditions.checkArgument(maxAttempts > 0, "At least one attempt must be made.");
        int attempts = 0;
        while (attempts < maxAttempts) {
            try {
                return procedure.get();
            } catch (BmcException e) {

                // These specific checks must come before the generic client-error branch, which
                // would otherwise catch 409 and rethrow it unwrapped.
                if (Response.Status.CONFLICT.getStatusCode() == e.getStatusCode()) {
                    throw new ControlPlaneRequestConflictException(e);
                } else if (ErrorCode.TooManyRequests.getStatusType().getStatusCode() ==
                    e.getStatusCode()) {
                    throw new ControlPlaneTooManyRequestsException(e);
                } else if (Response.Status.Family.familyOf(e.getStatusCode()) ==
                    Response.Status.Family.CLIENT_ERROR) {
                    // Any other client error, DO NOT retry
                    throw e;
                }

                LOG.info("Encountered retryable exception for KCP call", e);
                jitteredSleep(sleepBetweenAttempts);
            }

            attempts++;
        }

        // Reached only when every attempt ended in a retryable error.
        throw new KievInternalException("Failed to initiate request");
    }

    /**
     * Uses the fixed 60-second timeout and the poll interval given to the constructor.
     */
    private KievJobStatus waitKcpJobComplete(String jobId) {
        return waitKcpJobComplete(KCP_POLL_TIMEOUT_MILLIS, kcpPollIntervalMillis, jobId);
    }

    /**
     * Polls the job status until it is Success or Failed and returns that status; any other status
     * leads to a jittered sleep and another poll. A BmcException while polling is not retried and
     * ends the wait at once as KievInternalException. Elapsed time is checked before each poll, so
     * a poll that starts just before maxElapse still runs and its sleep can pass the limit; if the
     * loop ends without a terminal status, KievInternalException is thrown.
     */
    private KievJobStatus waitKcpJobComplete(long maxElapse, long sleepMillisBetweenAttempts, String jobId) {
        GetJobStatusRequest jobStatusRequest = GetJobStatusRequest.builder()
            .compartmentId(kievId.getCompartmentId())
            .storeName(kievId.getStoreName())
            .jobId(jobId)
            .build();
        Stopwatch sw = Stopwatch.createStarted();
        while (sw.elapsed(TimeUnit.MILLISECONDS) < maxElapse) {
            try {
                KievJobStatus job = frontendClient.getJobStatus(jobStatusRequest).getKievJobStatus();
                // Poll until the job reaches a terminal state
                if (job.getStatus().equals(KievJobStatus.Status.Success) ||
                    job.getStatus().equals(KievJobStatus.Status.Failed)) {

                    LOG.debug("Received completed job status: {}.", job);
                    return job;
                }

                jitteredSleep(sleepMillisBetweenAttempts);
            } catch (BmcException e) {
                throw new KievInternalException("Unexpected exception talking to Kiev service", e);
            }
        }

        throw new KievInternalException("Kiev control plane never reported workflow completion");
    }

    /**
     * Sleeps minSleepMillis plus a random 0 to 5 percent extra. For 2,000 ms the bound is 2,000 ×
     * 5 / 100 = 100, so the sleep lasts 2,000–2,099 ms; for 10 ms the bound 50 / 100 = 0 is raised
     * to 1 because nextLong needs a positive bound, and the sleep is exactly 10 ms. An interrupt
     * is logged and the method returns, so callers go on to their next attempt or poll.
     */
    private static void jitteredSleep(long minSleepMillis) {
        try {
            long jitterMillis = ThreadLocalRandom.current().nextLong(Math.max((minSleepMillis * JITTERED_SLEEP_PCT) / 100, 1L));
            Thread.sleep(minSleepMillis + jitterMillis);
        } catch (InterruptedException e) {
            LOG.warn("Jittered sleep interrupted", e);
        }
    }

    /**
     * Translates CompleteCode from KievJobStatus to Exception.
     *
     * @throws Exception Thrown exception is based on jobStatus.getCompleteCode() value.
     */
    private static void throwIfJobFailed(KievJobStatus jobStatus, String storeName,
                                         String bucketName, String indexName, String columnName, String sequenceName) throws Exception {
        // A Success status returns without looking at the complete code.
        if (jobStatus.getStatus().equals(KievJobStatus.Status.Success)) {
            LOG.debug("KCP job completed successfully. {}", jobStatus);
            return;
        }

        // Callers pass statuses from waitKcpJobComplete, which returns only Success or Failed;
        // anything else, or a Failed status with no complete code, raises IllegalStateException.
        Preconditions.checkState(jobStatus.getStatus().equals(KievJobStatus.Status.Failed),
            "Completed job must be in Success or Failed state: %s.", jobStatus);
        Preconditions.checkState(jobStatus.getCompleteCode() != null,
            "Failed job must have a non null CompleteCode: %s.", jobStatus);
        String msg = jobStatus.getMessage();
        // Each complete code maps to an exception built from whichever names the caller passed.
        // Callers pass null for names unrelated to their operation, so a bucket-related code
        // reported for a sequence job carries a null bucket name. A Success code on a Failed job
        // is treated as success, and BadParameters becomes IllegalArgumentException.
        switch (jobStatus.getCompleteCode()) {
            case Success:
                return;
            case BucketAlreadyExists:
                throw new BucketAlreadyExists(bucketName, msg, null);
            case BucketNotFound:
                throw new BucketNotFound(bucketName, storeName);
            case IndexAlreadyExists:
                throw new IndexAlreadyExists(indexName, msg, null);
            case UniquenessCheckFailed:
                throw new UniqueIndexCreationFailedException(msg, indexName, bucketName, null);
            case ColumnAlreadyExists:
                throw new ColumnAlreadyExists(bucketName, columnName, msg);
            case SequenceAlreadyExists:
                throw new SequenceAlreadyExists(sequenceName, msg, null);
            case SequenceNotFound:
                throw new SequenceNotFound(sequenceName, msg);
            case InternalError:
                throw new KievInternalException(msg);
            case CriticalError:
                throw new KievInternalException(msg);
            case BadParameters:
                throw new IllegalArgumentException(msg);
            case UnknownEnumValue:
                throw new KievInternalException(msg);
            default:
                // Complete codes not listed above raise UnsupportedOperationException naming the
                // whole job status.
                throw new UnsupportedOperationException(jobStatus + " has an unsupported complete code.");
        }
    }

    /**
     * Exposes the same client instance that close shuts down.
     */
    public FrontendStreamClient getFrontendClient() {
        return frontendClient;
    }
}
