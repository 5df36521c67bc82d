package com.oracle.pic.yakq;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Suppliers;
import com.oracle.pic.commons.clock.MonoClock;
import com.oracle.pic.commons.clock.PracticalMonoClock;
import com.oracle.pic.kiev.mapping.Index;
import com.oracle.pic.kiev.mapping.MappedHashBucket;

import java.util.function.Supplier;

import lombok.NonNull;

/**
 * Entry point of a yakq, handing out publishers and consumers.
 *
 * @param <T> The type of object that this Yakq can receive and send.
 */
public class Yakq<T> {

    /**
     * The dependencies for this Yakq instance.
     */
    private final YakqDependencies<T> deps;

    /**
     * A clock used for determining when messages have been enqueued.
     */
    private final MonoClock clock;

    /**
     * Supplier to compute the queue bucket.
     */
    private final Supplier<MappedHashBucket<String, YakqRecord>> queueBucket = Suppliers.memoize(this::getQueueBucket);

    /**
     * Supplier to compute the queue index.
     */
    private final Supplier<Index<YakqRecord.Key, YakqRecord>> queueIndex = Suppliers.memoize(this::getQueueIndex);

    /**
     * Supplier to compute the failure bucket.
     */
    private final Supplier<MappedHashBucket<String, FailedYakqRecord>> failureBucket = Suppliers.memoize(this::getFailureBucket);

    /**
     * Supplier to compute the failure bucket index.
     */
    private final Supplier<Index<FailedYakqRecord.Key, FailedYakqRecord>> failureIndex = Suppliers.memoize(this::getFailureIndex);

    /**
     * Configure a new yakq object for use in the production environment, using a {@link PracticalMonoClock}.
     *
     * @param deps The yakq configuration object.
     *
     * @return A new instance of Yakq for production use.
     */
    public static <T> Yakq<T> forProduction(@NonNull YakqDependencies<T> deps) {
        return new Yakq<>(deps, new PracticalMonoClock());
    }

    /**
     * Configure a new yakq object for testing, using the provided clock.
     *
     * @param deps The dependencies for this Yakq instance.
     * @param clock The clock that this instance should use for timestamps.
     *
     * @return A new instance of Yakq with the provided testing settings.
     */
    public static <T> Yakq<T> forTesting(@NonNull YakqDependencies<T> deps, @NonNull MonoClock clock) {
        return new Yakq<T>(deps, clock);
    }

    // Validates the dependencies and marks YAKQ as initialized, so that index names can no longer change.
    private Yakq(@NonNull YakqDependencies<T> deps, @NonNull MonoClock clock) {
        deps.validate();
        // Runs after validation, so a failed validate() leaves the flag unset; from here on
        // setAlternativeNaming throws.
        MultiYakqSinglePdbHelper.markInitialized();
        this.deps = deps;
        this.clock = clock;
    }

    /**
     * Produce a publisher instance which can be used by other objects to insert new objects into the yakq.
     */
    public Publisher<T> publisher() {
        // Buckets and indexes are memoized: each is created on first use and then shared by every
        // publisher and consumer of this Yakq, and index names are read at that first use.
        return new Publisher<>(deps.getSerializer(), clock, queueBucket.get());
    }

    /**
     * Produce a consumer instance which reads the live messages of the yakq.
     */
    public com.oracle.pic.yakq.Consumer<T> consumer(@NonNull YakqConsumerConfig consumerConfig) {
        consumerConfig.validate();

        // The handler writes to the same queue and failure buckets the consumer reads, so failed
        // records move only between buckets of this Yakq.
        FailureHandler failureHandler = new FailureHandler(consumerConfig, queueBucket.get(), failureBucket.get());

        return new com.oracle.pic.yakq.Consumer<>(deps, consumerConfig, clock, queueBucket.get(), queueIndex.get(),
                failureHandler);
    }

    public FailureConsumer<T> failureConsumer(@NonNull YakqConsumerConfig consumerConfig, boolean dryRun,
                    boolean forceDeleteOnFailure) {
        // Each call builds a new FailureConsumer, whose constructor rejects dryRun combined with
        // forceDeleteOnFailure with IllegalArgumentException.
        consumerConfig.validate();
        return new FailureConsumer<>(deps, consumerConfig, clock, failureBucket.get(), failureIndex.get(), dryRun,
                forceDeleteOnFailure);
    }

    /**
     * The mapped hash bucket where inserts will be sent, and where the consumer reads from.  This is
     * used directly in testing.
     */
    @VisibleForTesting
    MappedHashBucket<String, YakqRecord> getQueueBucket() {
        return deps.getMappedDataStore().getOrCreateBucket(deps.getName(),
                "A yakq bucket containing live messages", String.class, YakqRecord.class);
    }

    /**
     * The mapped hash bucket containing the failed messages.
     */
    @SuppressWarnings("unchecked")
    public MappedHashBucket<String, FailedYakqRecord> getFailureBucket() {
        // The bucket name is the yakq name plus the suffix, e.g. orders becomes ordersFailures.
        // Unlike the memoized supplier, this public method calls getOrCreateBucket on every call.
        return deps.getMappedDataStore().getOrCreateBucket(deps.getName() + FailureHandler.FAILURE_BUCKET_SUFFIX,
                "A yakq bucket containing failed messages", String.class, FailedYakqRecord.class);
    }

    /**
     * The index used to scan the queue bucket.
     */
    private Index<YakqRecord.Key, YakqRecord> getQueueIndex() {
        // Called only through the memoized supplier, which also creates the queue bucket if
        // needed.
        return queueBucket.get().getIndex(MultiYakqSinglePdbHelper.getYakqRecordIndexName(), YakqRecord.Key.class);
    }

    /**
     * The index used to scan the failure bucket.
     */
    private Index<FailedYakqRecord.Key, FailedYakqRecord> getFailureIndex() {
        return failureBucket.get().getIndex(MultiYakqSinglePdbHelper.getFailedYakqRecordIndexName(),
                FailedYakqRecord.Key.class);
    }
}
