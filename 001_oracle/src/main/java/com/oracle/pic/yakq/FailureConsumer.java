package com.oracle.pic.yakq;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.RateLimiter;
import com.oracle.pic.commons.clock.MonoClock;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.exceptions.CommitConflictException;
import com.oracle.pic.kiev.mapping.Index;
import com.oracle.pic.kiev.mapping.MappedDataStore;
import com.oracle.pic.kiev.mapping.MappedHashBucket;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import net.jodah.failsafe.Failsafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is cribbed from the normal consume logic - see {@link Consumer} for more comments.
 *
 * @param <T> The type of record that is present in the Yakq.  Something must provide a {@link Serializer} that knows
 *           how to read and write this type.
 */
public class FailureConsumer<T> {

    /**
     * A logger for the class
     */
    private static final Logger log = LoggerFactory.getLogger(FailureConsumer.class);

    private final MappedDataStore dataStore;
    private final MappedHashBucket<String, FailedYakqRecord> failureBucket;
    private final Index<FailedYakqRecord.Key, FailedYakqRecord> failureIndex;
    private final RateLimiter processRecordLimiter;
    private final RateLimiter dequeueLimiter;
    private final YakqConsumerConfig config;
    private final MonoClock clock;
    private final String consumeTxnName;
    private final Serializer<T> serializer;
    private final boolean dryRun;
    private final boolean forceDeleteOnFailure;

    private ConsumerFunction<T> consumerFn = null;
    // Set once a record of the current page has been deleted from the failure bucket
    private boolean pageDeletedRecord;

    /**
     * May be called once only; a second call fails the state check, and Lombok's null check
     * rejects a null function before that.
     */
    public FailureConsumer<T> withConsumeFunction(@NonNull ConsumerFunction<T> consumeFn) {
        Preconditions.checkState(this.consumerFn == null, "May only call withConsumeFunction once");
        this.consumerFn = consumeFn;
        return this;
    }

    /**
     * Consume messages from the failure bucket which were enqueued with the provided {@link Serializer}, page by
     * page, until no records remain or another active consumer is detected. A page that deletes none of its records,
     * as in a dry run or when all of them fail again, is the last one.
     *
     * @throws NullPointerException If {@link #withConsumeFunction(ConsumerFunction)} has not been called.
     */
    public void runWithExceptions() throws Exception {
        // Pages are processed until one comes back empty or a record shows another consumer is
        // active, and the run ends after a page that deleted none of its records; an exception that
        // survives a record's retries ends the run.
        Preconditions.checkNotNull(consumerFn, "Must call withConsumeFunction before consuming");
        while (processOnePage()) {
            log.debug("Still running...");
        }
    }

    /**
     * Attempts to obtain a page of records from the {@link #failureIndex} and then invokes {@link
     * #processOneRecordOuter(FailedYakqRecord)} for each record.
     *
     * @return {@code true} if the caller should still consume
     */
    private boolean processOnePage() throws InterruptedException {

        // Wait to pace the rate of scans against Kiev
        log.debug("Waited {}sec due to rate limiting - scanning for records", dequeueLimiter.acquire());

        // Fetch a page of records from kiev via a scan
        final List<FailedYakqRecord> staleRecords = failureIndex.beginScan(config.getDequeueBatchSize()).results();
        // An empty scan ends the run; nothing waits for records that arrive afterwards.
        if (staleRecords.isEmpty()) {
            log.info("No failure records to process");
            return false;
        } else {
            log.info("Found {} records in the failure bucket", staleRecords.size());
        }

        // Sleep, to allow time for commits
        log.debug("Sleeping {} after having read {} records", config.getSleepAfterRead(), staleRecords.size());
        // Every non-empty page pays this delay before any of its records is touched.
        clock.sleepFor(config.getSleepAfterRead());

        // We got records
        Iterator<FailedYakqRecord> i = staleRecords.iterator();
        // Stops at the first record that reports another active consumer; the rest of the page is
        // left unprocessed and false is passed up, so no further page is scanned.
        boolean isActiveConsumer = true;
        pageDeletedRecord = false;
        while (isActiveConsumer && i.hasNext()) {
            isActiveConsumer = processOneRecordOuter(i.next());
        }
        // A page that deleted nothing (a dry run, or only failures left in place) would be returned
        // again by a further scan
        return isActiveConsumer && pageDeletedRecord;
    }

    /**
     * Attempts to consume a single record and determine if the consume loop should still be running.
     */
    private boolean processOneRecordOuter(FailedYakqRecord staleRecord) {

        String recordId = staleRecord.getId();
        // The retry policy re-runs the whole lambda, so each retry takes another permit from
        // processRecordLimiter and opens a fresh transaction. If the policy gives up, the failure
        // is thrown out of runWithExceptions.
        boolean isActiveConsumer = Failsafe.with(config.getRetryPolicy())
                .get(() -> {
                            // Wait for rate limiting to pace the rate of committed transactions
                            log.debug("Waited {}sec due to rate limiting - processing {}", processRecordLimiter.acquire(),
                                    recordId);

                            return processOneRecordMiddle(recordId);
                        }
                );

        return isActiveConsumer;
    }

    /**
     * Attempts to consume a single record and determine whether the caller should still be consuming.
     *
     * If the record is still present, invoke the consume function.  Unless this is a dry run, the record is then
     * deleted from the failure bucket.
     */
    private boolean processOneRecordMiddle(String recordId) throws Exception {

        // The transaction is closed on every path; with a missing record, a dry run or a failure
        // left in place it closes without a commit.
        try (Transaction t = dataStore.beginTransaction(consumeTxnName)) {

            Optional<FailedYakqRecord> maybeRecord = failureBucket.get(t, recordId);

            // A missing record means that another consumer has already taken it
            if (!maybeRecord.isPresent()) {
                log.info("Discovered that there is already an active consumer when reading {}", recordId);
                // Returning false ends the whole run, not just this record.
                return false;
            }

            FailedYakqRecord record = maybeRecord.get();

            try {
                // Deserialization errors arrive here as NonRetryableException and are handled like
                // failures of the consume function.
                processOneRecordInner(record);
            } catch (Exception e) {

                // With forceDeleteOnFailure the failed record falls through to the delete below,
                // so it leaves the failure bucket although it was never consumed.
                if (forceDeleteOnFailure) {
                    log.error("Failure when processing record {}, will force delete: {}", recordId, record, e);
                } else {
                    log.error("Failure when processing record {}: {}", recordId, record, e);

                    // Leave the record in place and go on with the next one
                    return true;
                }
            }

            // A dry run leaves the failure bucket untouched
            if (!dryRun) {

                // A commit conflict here means that another consumer is active
                failureBucket.delete(t, record.getId());
                // A CommitConflictException thrown here is caught below and stops the run.
                t.commit();
                pageDeletedRecord = true;
            }

            // In a dry run true is returned without any commit.
            return true;
        } catch (CommitConflictException commitConflict) {
            log.info("Discovered that there is already an active consumer when committing after processing {}", recordId);
            return false;
        }
    }

    /**
     * Performs the actual call into the parent's {@link ConsumerFunction}.
     */
    private void processOneRecordInner(FailedYakqRecord record) throws NonRetryableException {

        // Try to deserialize the incoming bytes
        T typedRecord;
        try {
            // Any exception, unchecked ones included, becomes a NonRetryableException carrying the
            // record id.
            typedRecord = serializer.fromBytes(record.getBytes());
        } catch (Exception e) {
            throw new NonRetryableException("Deserialization failed for " + record.getId(), e);
        }

        // The stored enqueue timestamp reaches the consume function as an Instant, together with
        // the enqueue transaction id.
        consumerFn.consumeOneRecord(typedRecord, record.getEnqueueTxnId(), record.getApproxEnqueueTime().toInstant());
    }

    /**
     * Takes every collaborator as given; unlike the package-private constructor it builds no rate
     * limiters and does not reject dryRun combined with forceDeleteOnFailure.
     */
    @ConstructorProperties({"dataStore", "failureBucket", "failureIndex", "processRecordLimiter", "dequeueLimiter", "config",
            "clock", "consumeTxnName", "serializer", "dryRun", "forceDeleteOnFailure"})
    public FailureConsumer(
            MappedDataStore dataStore,
            MappedHashBucket<String, FailedYakqRecord> failureBucket,
            Index<FailedYakqRecord.Key, FailedYakqRecord> failureIndex, RateLimiter processRecordLimiter,
            RateLimiter dequeueLimiter, YakqConsumerConfig config, MonoClock clock, String consumeTxnName,
            Serializer<T> serializer,
            boolean dryRun,
            boolean forceDeleteOnFailure) {
        this.dataStore = dataStore;
        this.failureBucket = failureBucket;
        this.failureIndex = failureIndex;
        this.processRecordLimiter = processRecordLimiter;
        this.dequeueLimiter = dequeueLimiter;
        this.config = config;
        this.clock = clock;
        this.consumeTxnName = consumeTxnName;
        this.serializer = serializer;
        this.dryRun = dryRun;
        this.forceDeleteOnFailure = forceDeleteOnFailure;
    }

    FailureConsumer(YakqDependencies<T> deps, YakqConsumerConfig config, MonoClock clock,
                    MappedHashBucket<String, FailedYakqRecord> queueBucket,
                    Index<FailedYakqRecord.Key, FailedYakqRecord> queueIndex,
                    boolean dryRun,
                    boolean forceDeleteOnFailure) {

        // Transactions carry the yakq name, e.g. a yakq named orders consumes under
        // yakqFailureConsume-orders.
        this.consumeTxnName = "yakqFailureConsume-" + deps.getName();

        this.failureBucket = queueBucket;
        this.failureIndex = queueIndex;
        this.config = config;
        this.clock = clock;
        this.dataStore = deps.getMappedDataStore();
        this.serializer = deps.getSerializer();
        this.dryRun = dryRun;
        this.forceDeleteOnFailure = forceDeleteOnFailure;

        // A dry run never deletes, so it cannot be combined with force deletion. The check runs
        // after the fields are set, but the exception means no instance escapes.
        if (dryRun && forceDeleteOnFailure) {
            throw new IllegalArgumentException("Cannot configure force deletion while using dry run");
        }

        // Configure the rate limiters
        this.processRecordLimiter = RateLimiter.create(config.getMessagesToProcessPerSecond());

        // The dequeueLimiter is paced so that the configured time passes between dequeues.
        double dequeuesPerSecond =
                (double) Duration.ofSeconds(1).toMillis() / config.getTimeBetweenActiveReaderDequeues().toMillis();

        // The double cast keeps the division from truncating: with 5000 ms between dequeues,
        // 1000.0 / 5000 gives 0.2 permits per second, one scan every 5 seconds, where integer
        // division would give 0.
        this.dequeueLimiter = RateLimiter.create(dequeuesPerSecond);
    }
}
