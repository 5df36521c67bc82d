package com.oracle.pic.yakq;

import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.mapping.MappedHashBucket;

import java.beans.ConstructorProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class observes and interacts with yakq records as they flow through the yakq to determine if they have exhausted
 * the number attempts to process the job.  If this is determined to be true, they are moved to the corresponding
 * failure bucket.
 */
public class FailureHandler {
    private static final Logger log = LoggerFactory.getLogger(FailureHandler.class);

    /**
     * The suffix of the bucket name that contains failed messages.
     */
    public static final String FAILURE_BUCKET_SUFFIX = "Failures";

    /**
     * The yakq configuration.  This is required since {@link #handleFailure(Transaction, YakqRecord, Throwable)}
     * attempts to understand how many times to try processing records before moving them to the failure bucket.
     */
    private final YakqConsumerConfig config;

    /**
     * The normal yakq bucket containing all 'unprocessed' work.
     */
    private final MappedHashBucket<String, YakqRecord> queueBucket;

    /**
     * The failure bucket, where records that are no longer retried are kept as failed records.
     */
    private final MappedHashBucket<String, FailedYakqRecord> failureBucket;

    /**
     * Handles a failure to consume a record.
     *
     * @param t A transaction to use for performing object mutation.
     * @param record The record that was impacted by the exception.
     * @param reason The exception that was thrown downstream.
     * @return {@code true} if the object was permanently moved to the failure bucket, {@code false} if the object was
     * left in the normal bucket to get picked up at another time.
     */
    public boolean handleFailure(Transaction t, YakqRecord record, Throwable reason) {
        // Increment the failure counter on the record itself so that it is carried along into the failure bucket.
        int newMinConsumeAttempts = record.getMinConsumeAttempts() + 1;
        // The original record is left untouched; only the rebuilt copy carries the new count. With
        // processingAttemptsBeforeRemoval at 3, a record enqueued with 0 attempts returns to the
        // queue after failures one and two (counts 1 and 2) and moves on the third (count 3).
        YakqRecord updated = record.toBuilder()
                .minConsumeAttempts(newMinConsumeAttempts)
                .build();
        String recordId = record.getId();

        // A NonRetryableException moves the record to the failure bucket without any further attempts.
        boolean moveToFailureBucketNow = reason instanceof NonRetryableException;

        // Check here to see if we are still inside the threshold for failure
        if (!moveToFailureBucketNow && newMinConsumeAttempts < config.getProcessingAttemptsBeforeRemoval()) {

            // We are still inside the threshold for failure
            log.debug("Record {} has failed at least {} times - will try at least {} more times", recordId, newMinConsumeAttempts,
                    config.getProcessingAttemptsBeforeRemoval() - newMinConsumeAttempts);

            // We need to re-insert the record with the new value
            queueBucket.put(t, updated);
            // The record stays in the queue bucket with the higher count for a later attempt.
            return false;
        } else {
            if (moveToFailureBucketNow) {
                log.error("Moving record {} directly to failure bucket in response to a NonRetryableException", recordId);
            } else {
                log.error("Record {} has failed at least {} times - moving to failure bucket", recordId, newMinConsumeAttempts);
            }
            // Delete and insert both go into the caller's transaction and this method never
            // commits, so the move takes effect only when the caller commits, and both steps land
            // together.
            queueBucket.delete(t, recordId);
            // Built from the updated copy, so the failed record keeps the final attempt count.
            failureBucket.insert(t, (FailedYakqRecord.from(updated)));
            return true;
        }
    }

    @ConstructorProperties({"config", "queueBucket", "failureBucket"})
    FailureHandler(YakqConsumerConfig config, MappedHashBucket<String, YakqRecord> queueBucket,
                                     MappedHashBucket<String, FailedYakqRecord> failureBucket) {
        this.config = config;
        this.queueBucket = queueBucket;
        this.failureBucket = failureBucket;
    }
}
