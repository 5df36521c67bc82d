package com.oracle.pic.yakq;

import com.oracle.pic.commons.clock.MonoClock;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.mapping.MappedHashBucket;

import java.beans.ConstructorProperties;
import java.sql.Timestamp;
import java.util.UUID;

import lombok.NonNull;

/**
 * A mechanism by which many different objects can produce messages into a yakq.
 *
 * @param <T> The type of records which can be consumed by this publisher.
 */
public class Publisher<T> {

    /**
     * The serializer user to convert records into their storable form.
     */
    private final Serializer<T> serializer;

    /**
     * The clock is required to create a consistent timestamp to go alongside the enqueued record.
     */
    private final MonoClock clock;

    /**
     * The queue bucket containing all live records.  Enqueues must add to this queue in order to happen.
     */
    private final MappedHashBucket<String, YakqRecord> queueBucket;

    /**
     * Insert something into the yakq, using the provided transaction for performing the modification.  The record
     * is only stored once the client commits the transaction.
     *
     * @param t A transaction to use for this operation.
     * @param item The item to enqueue.
     */
    public void enqueue(@NonNull Transaction t, @NonNull T item) {

        // Wrap the item that we wish to enqueue
        YakqRecord record = YakqRecord
                .builder()
                .id(UUID.randomUUID().toString())
                .approxEnqueueTime(Timestamp.from(clock.instant().approx().getWallClockTime()))
                .bytes(serializer.toBytes(item))
                .minConsumeAttempts(0)
                .build();

        // Ship it off to kiev (well, into its transaction)
        queueBucket.insert(t, record);
    }

    /**
     * Package-private: instances come from Yakq.publisher(), which passes the memoized queue
     * bucket, so every publisher of one Yakq inserts into the same bucket.
     */
    @ConstructorProperties({"serializer", "clock", "queueBucket"})
    Publisher(Serializer<T> serializer, MonoClock clock, MappedHashBucket<String, YakqRecord> queueBucket) {
        // enqueue gives each record a random UUID id and a minConsumeAttempts of 0, the count
        // FailureHandler raises on each failure.
        this.serializer = serializer;
        // The approximate wall-clock time from this clock becomes approxEnqueueTime, which
        // consumers later receive as an Instant.
        this.clock = clock;
        this.queueBucket = queueBucket;
    }
}
