/*
 * Immutable settings built through Lombok's builder. Every field has a default via
 * @Builder.Default, so builder().build() alone gives a usable config. build does not call
 * validate, so code that receives a config has to call it before use.
 */
package com.oracle.pic.yakq;

import com.google.common.base.Preconditions;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import lombok.Builder;
import lombok.Value;
import net.jodah.failsafe.RetryPolicy;

/**
 * How a yakq consumer reads: batch size and pacing of dequeues, the processing rate, the retries
 * of one record and how many failed attempts move a record to the failure bucket.
 */
@Value
@Builder
public class YakqConsumerConfig {
    /**
     * Records read per dequeue.
     */
    @Builder.Default
    private final int dequeueBatchSize = 100;

    /**
     * Upper bound on records processed per second.
     */
    @Builder.Default
    private final double messagesToProcessPerSecond = 100.0;

    /**
     * Failed processing attempts after which a record moves to the failure bucket.
     */
    @Builder.Default
    private final int processingAttemptsBeforeRemoval = 5;

    /**
     * Retries of one record within one attempt; a fresh policy for every config built.
     */
    @Builder.Default
    private final RetryPolicy retryPolicy = new RetryPolicy()
            .abortOn(NonRetryableException.class)
            .withBackoff(100, 2000, TimeUnit.MILLISECONDS)
            .withMaxRetries(3);

    /**
     * Pause after each dequeue.
     */
    @Builder.Default
    private final Duration sleepAfterRead = Duration.ofSeconds(1);

    /**
     * Period of the consumer's run loop: how soon another consumer takes over from a dead one.
     */
    @Builder.Default
    private final Duration targetFailoverTime = Duration.ofSeconds(30);

    /**
     * Least time between two dequeues of the active consumer.
     */
    @Builder.Default
    private final Duration timeBetweenActiveReaderDequeues = Duration.ofMillis(250);

    /**
     * Throws IllegalArgumentException on a setting that cannot work.
     */
    public void validate() {
        // Zero or negative sizes and rates are rejected; the rate check also rejects NaN, because
        // NaN > 0 is false.
        Preconditions.checkArgument(dequeueBatchSize > 0, "dequeueBatchSize must be positive");
        Preconditions.checkArgument(messagesToProcessPerSecond > 0, "messagesToProcessPerSecond must be positive");
        Preconditions.checkArgument(processingAttemptsBeforeRemoval > 0, "processingAttemptsBeforeRemoval must be positive");
        // A builder given retryPolicy(null) fails here. With the default policy, one record gets
        // up to four tries per attempt, waiting 100, 200, then 400 ms between them (the backoff
        // doubles, capped at 2000 ms); a NonRetryableException ends the attempt at once.
        Preconditions.checkArgument(retryPolicy != null, "retryPolicy must be set");
        // A zero sleep is allowed, but the failover period and the dequeue spacing below must be
        // strictly positive. Each null check comes first, so a null Duration fails the check with
        // IllegalArgumentException rather than NullPointerException.
        Preconditions.checkArgument(sleepAfterRead != null && !sleepAfterRead.isNegative(), "sleepAfterRead must not be negative");
        Preconditions.checkArgument(targetFailoverTime != null && !targetFailoverTime.isNegative() && !targetFailoverTime.isZero(),
                "targetFailoverTime must be positive");
        Preconditions.checkArgument(timeBetweenActiveReaderDequeues != null && !timeBetweenActiveReaderDequeues.isNegative()
                && !timeBetweenActiveReaderDequeues.isZero(), "timeBetweenActiveReaderDequeues must be positive");
    }
}
