package com.oracle.pic.yakq;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.RateLimiter;
import com.oracle.pic.commons.clock.MonoClock;
import com.oracle.pic.commons.jittersvc.AbstractJitteredExecutionThreadService;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.exceptions.CommitConflictException;
import com.oracle.pic.kiev.mapping.Index;
import com.oracle.pic.kiev.mapping.MappedDataStore;
import com.oracle.pic.kiev.mapping.MappedHashBucket;

import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.NonNull;

import net.jodah.failsafe.Failsafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A consumer that continuously scans for records in a Yakq bucket (table)
 * and processes each of them with the consume function.
 *
 * @param <T> the type of message
 */
public class Consumer<T> extends AbstractJitteredExecutionThreadService {
    private static final Logger log = LoggerFactory.getLogger(Consumer.class);
    private final AtomicBoolean isActive = new AtomicBoolean(false);
    private final MappedDataStore dataStore;
    private final MappedHashBucket<String, YakqRecord> queueBucket;
    private final Index<YakqRecord.Key, YakqRecord> queueIndex;
    private final FailureHandler failureHandler;
    private final RateLimiter processRecordLimiter;
    private final RateLimiter dequeueLimiter;
    private final YakqConsumerConfig config;
    private final MonoClock clock;
    private final String consumeTxnName;
    private final Serializer<T> serializer;

    /**
     * The function provided by the user that indicates how to consume the YAKQ message.
     * This should be set with {@link #withConsumeFunction(ConsumerFunction)}.
     */
    private ConsumerFunction<T> consumerFn = null;

    Consumer(YakqDependencies<T> deps, YakqConsumerConfig config,
        MonoClock clock,
        MappedHashBucket<String, YakqRecord> queueBucket,
        Index<YakqRecord.Key, YakqRecord> queueIndex,
        FailureHandler failureHandler) {
        // Interval scheduling with "downward" jitter.
        super(deps.getName() + "Consumer", clock, config.getTargetFailoverTime(),
            AbstractJitteredExecutionThreadService.ScheduleType.Interval,
            10, AbstractJitteredExecutionThreadService.JitterDirection.Low);
        this.consumeTxnName = "yakqConsume-" + deps.getName();
        this.queueBucket = queueBucket;
        this.queueIndex = queueIndex;
        this.failureHandler = failureHandler;
        this.config = config;
        this.clock = clock;
        this.dataStore = deps.getMappedDataStore();
        this.serializer = deps.getSerializer();
        this.processRecordLimiter = RateLimiter.create(config.getMessagesToProcessPerSecond());
        // Converts the gap between dequeues into permits per second. For example, 250 ms between
        // dequeues gives 1000 / 250 = 4 scans per second.
        this.dequeueLimiter = RateLimiter.create((double) Duration.ofSeconds(1).toMillis() / config.getTimeBetweenActiveReaderDequeues().toMillis());
    }

    /**
     * Sets the consume function for this consumer, which processes each YAKQ entry.
     * This method is required in order to use the consumer; if it is not called prior to starting the consumer,
     * then an exception will be thrown. It may only be called once.
     *
     * @param consumeFn the function to use for processing entries
     * @return this
     * @throws NullPointerException if consumeFn is null
     */
    public Consumer<T> withConsumeFunction(@NonNull ConsumerFunction<T> consumeFn) {
        // Rejects a second call even with the same function, so the consume function is fixed
        // before the service starts.
        Preconditions.checkState(consumerFn == null, "May only call withConsumeFunction once");
        this.consumerFn = consumeFn;
        return this;
    }

    @Override
    protected void runWithExceptions() throws Exception {
        // Keeps processing pages for as long as this consumer stays active
        Preconditions.checkNotNull(consumerFn, "Must call withConsumeFunction before consuming");

        // Each run assumes it is the active reader until a page shows otherwise. The loop ends
        // only when processOnePage reports that another consumer holds the queue, or when an
        // exception escapes.
        isActive.set(true);
        while (isActive.get()) {
            isActive.set(processOnePage());
        }
    }

    /*
     * Whether this consumer currently considers itself the active reader.
     */
    public boolean isActive() {
        return isActive.get();
    }

    private enum ConsumerMetrics {
        YakqFoundActiveConsumer,
        YakqStaleness,
        QueueDepth,
        MinConsumeAttempts,
        RecordMovedToFailureBucket
    }

    /**
     * If you are considered an active consumer, return true.
     * Note this may throw InterruptedException if it is interrupted
     * while sleeping.
     *
     * @throws InterruptedException
     */
    @VisibleForTesting
    boolean processOnePage() throws InterruptedException {
        // Blocks until a scan permit is free. The logged value is the wait in seconds.
        log.debug("Waited {}sec due to rate limiting - scanning for records", dequeueLimiter.acquire());
        List<YakqRecord> records;
        try (MetricsScope scopeQuery = MetricsScope.create("yakqScan")) {
            // Reads at most one batch. QueueDepth therefore counts the records read, capped at the
            // batch size, not the full queue.
            records = queueIndex.beginScan(config.getDequeueBatchSize()).results();
            scopeQuery.emit(ConsumerMetrics.QueueDepth, (double) records.size()).recordSuccess();
        }

        log.debug("Sleeping {} after having read {} records", config.getSleepAfterRead(), records.size());
        // Records scanned here may be taken by another consumer during this sleep. Each one is
        // re-read by id inside its own transaction before it is processed.
        clock.sleepFor(config.getSleepAfterRead());

        boolean isActiveConsumer = true;
        Iterator<YakqRecord> iterator = records.iterator();
        // Stops at the first record that shows another consumer is active. The remaining scanned
        // records are left untouched.
        while (isActiveConsumer && iterator.hasNext()) { // break if this server detects that its dequeue has failed
            isActiveConsumer = processOneRecordOuter(iterator.next());
        }
        return isActiveConsumer;
    }

    /**
     * The scanned copy may be out of date. Only its id and enqueue time are used, and processing
     * re-reads the record.
     */
    private boolean processOneRecordOuter(YakqRecord staleRecord) {
        String recordId = staleRecord.getId();

        try (MetricsScope scopeConsumeRecord = MetricsScope.create(consumeTxnName)) {
            scopeConsumeRecord.addProperty("recordId", recordId);

            // Each attempt takes a fresh processing permit. Exceptions from
            // processOneRecordMiddle, including rethrown consume failures, go to the retry policy.
            // Once retries are exhausted, the failure propagates out.
            boolean isActiveConsumer = Failsafe.with(config.getRetryPolicy()).get(() -> {
                log.debug("Waited {}sec due to rate limiting - processing {}",
                    processRecordLimiter.acquire(), recordId);
                return processOneRecordMiddle(recordId, scopeConsumeRecord);
            });
            // Staleness is emitted only when this consumer dealt with the record itself.
            if (isActiveConsumer) {
                emitStalenessMetric(staleRecord, scopeConsumeRecord);
            }

            return isActiveConsumer;
        }
    }

    @SuppressWarnings("try")
    private boolean processOneRecordMiddle(String recordId, MetricsScope scopeConsumeRecord) throws Exception {
        // A processing failure not taken by the failure handler is rethrown after the commit
        Exception fromProcessing = null;
        try (Transaction txn = dataStore.beginTransaction(consumeTxnName)) {
            Optional<YakqRecord> maybeRecord = queueBucket.get(txn, recordId);
            // A missing record means another consumer already deleted it after the scan.
            if (!maybeRecord.isPresent()) {
                log.info("Discovered that there is already an active consumer when reading {}", recordId);
                scopeConsumeRecord.emit(ConsumerMetrics.YakqFoundActiveConsumer, 0.0);
                return false;
            }
            YakqRecord record = maybeRecord.get();

            try {
                processOneRecordInner(record);
                // The delete shares the transaction with any failure-handler writes. The consume
                // function runs outside it, so a record whose commit conflicts may still have been
                // consumed and may be consumed again.
                queueBucket.delete(txn, record.getId());
                scopeConsumeRecord.recordSuccess();
            } catch (Exception ex) {
                log.error("Failure when processing record {}", recordId, ex);
                // True means the handler dealt with the record in this transaction. The failure is
                // then not rethrown or retried.
                if (failureHandler.handleFailure(txn, record, ex)) {
                    fromProcessing = null;
                    scopeConsumeRecord.emit(ConsumerMetrics.RecordMovedToFailureBucket, 1.0);
                } else {
                    // The record stays in the queue, and the exception is rethrown after the
                    // commit so the retry policy sees it.
                    fromProcessing = ex;
                    scopeConsumeRecord.emit(ConsumerMetrics.RecordMovedToFailureBucket, 0.0);
                }
            }

            // Commits on every path, including an unhandled failure, so a conflict still exposes
            // another active consumer.
            txn.commit();
        } catch (CommitConflictException e) {
            log.info("Discovered that there is already an active consumer when committing after processing {}",
                recordId);
            scopeConsumeRecord.emit(ConsumerMetrics.YakqFoundActiveConsumer, 1.0);
            // Losing the commit drops any pending processing failure.
            return false;
        }
        if (fromProcessing == null) {
            return true;
        }
        throw fromProcessing;
    }

    // Deserializes the record and hands it to the consume function
    private void processOneRecordInner(YakqRecord record) throws NonRetryableException {
        T payload;
        try {
            // A payload that cannot be decoded becomes a NonRetryableException, the same type the
            // consume function may throw.
            payload = serializer.fromBytes(record.getBytes());
        } catch (Exception e) {
            throw new NonRetryableException("Deserialization failed for " + record.getId(), e);
        }

        try (MetricsScope scopeConsumeOneRecord = MetricsScope.create("consumerFn")) {
            scopeConsumeOneRecord.emit(ConsumerMetrics.MinConsumeAttempts, (double) record.getMinConsumeAttempts().intValue());
            consumerFn.consumeOneRecord(payload, record.getKievTxnId(), record.getApproxEnqueueTime().toInstant());
            scopeConsumeOneRecord.recordSuccess();
        }
    }

    private void emitStalenessMetric(YakqRecord staleRecord, MetricsScope scope) {
        Duration approxTimeBetweenEnqueueAndProcess = Duration.between(
                                                              staleRecord.getApproxEnqueueTime().toInstant(), clock.instant().approx().getWallClockTime());
        // Clamped to zero when the wall clock reads earlier than the recorded enqueue time.
        if (approxTimeBetweenEnqueueAndProcess.isNegative()) {
            approxTimeBetweenEnqueueAndProcess = Duration.ZERO;
        }

        scope.emit(ConsumerMetrics.YakqStaleness, (double) approxTimeBetweenEnqueueAndProcess.toMillis());
    }
}
