package com.oracle.pic.commons.metrics.emitters;

import com.google.common.base.Preconditions;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.commons.metrics.util.RateLimitedLogWriter;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.LongAdder;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@code AsyncEmitter} can be extended to batch the metrics before publishing the metrics.
 *
 */
public abstract class AsyncEmitter<E> implements MetricEmitter {

    private static final Logger log = LoggerFactory.getLogger(AsyncEmitter.class);

    static final int MAX_BATCH_SIZE            = 5000;
    static final int MIN_BATCH_SIZE            = 100;
    static final int MAX_JITTER                = 3000;
    static final int MAX_BUFFER_TIME           = 20000;
    private static final int MIN_SENSOR_QUERY_PERIOD = 5000;
    private static final ThreadLocalRandom RAND = ThreadLocalRandom.current();

    private static final int DEFAULT_MAX_FLUSH_TIME = 1000;

    private final int maxMetricsToBuffer;
    private final int desiredBatchSize;
    private final int maxBufferTime;
    private final int maxJitterMillis;
    private final Clock clock;
    private final int maxRetries;

    private AsyncEmitter<E>.Worker worker = new Worker();
    private boolean started = false;

    private final BlockingQueue<MetricDataValue<E>> blockingQueue;

    private LongAdder numMetricsDropped = new LongAdder();
    private LongAdder numPublishFailed = new LongAdder();
    private long lastSensorQueryTime = 0;

    private static final RateLimitedLogWriter limitedLogger = new RateLimitedLogWriter(log, 10000);

    /**
     * Construct AsyncEmitter.
     *
     * maxBufferTime is capped at {@value #MAX_BUFFER_TIME} ms.
     * @param maxMetricsToBuffer maximum number of metrics to buffer before dropping metrics.
     * @param desiredBatchSize desired number of datapoints per batch, clamped between
     *                         {@value #MIN_BATCH_SIZE} and {@value #MAX_BATCH_SIZE}.
     * @param maxRetries maximum number of retries when flushing the datapoints.
     * @param maxBufferTime maximum time to buffer metrics.
     * @param maxJitter this is the maximum jitter when retrying.
     * @param clock system clock to use.
     */
    public AsyncEmitter(int maxMetricsToBuffer,
                        int desiredBatchSize,
                        int maxRetries,
                        @NonNull Duration maxBufferTime,
                        @NonNull Duration maxJitter,
                        @NonNull Clock clock) {
        if (20_000 < maxBufferTime.toMillis()) {
            // warn maxBufferTime needs to be equal or less than 20 seconds.
            log.warn("maxBufferTime needs to be equal to or less than 20 seconds ({})", maxBufferTime);
        }
        // Values above MAX_BUFFER_TIME are capped after the warning, not rejected.
        this.maxBufferTime  = (20_000 < maxBufferTime.toMillis()) ? MAX_BUFFER_TIME : (int) maxBufferTime.toMillis();

        // Throws IllegalStateException outside [3, maxMetricsToBuffer]. The value is then clamped
        // to [100, 5000]: 50 becomes 100 and 8000 becomes 5000. The size in use can therefore
        // exceed the one checked here.
        Preconditions.checkState(3 <= desiredBatchSize && desiredBatchSize <= maxMetricsToBuffer,
                "desiredBatchSize must be >= 3 and <= maxBufferSize");
        if (MIN_BATCH_SIZE > desiredBatchSize) {
            // warn desiredBatchSize needs to be equal or greater than MIN_BATCH_SIZE.
            log.warn("desiredBatchSize needs to be equal or greater than 100 ({})", desiredBatchSize);
        }
        if (MAX_BATCH_SIZE < desiredBatchSize) {
            // warn desiredBatchSize needs to be equal or less than MAX_BATCH_SIZE.
            log.warn("desiredBatchSize needs to be equal or less than 5000 ({})", desiredBatchSize);
        }
        this.maxMetricsToBuffer = maxMetricsToBuffer;
        this.desiredBatchSize = Math.min(MAX_BATCH_SIZE, Math.max(MIN_BATCH_SIZE, desiredBatchSize));
        // Capped at MAX_JITTER. It must stay at least 1 ms, because nextInt needs a positive bound
        // in the worker and the retry loop.
        this.maxJitterMillis = Math.max(1, Math.min((int) maxJitter.toMillis(), MAX_JITTER));
        this.clock = clock;
        // Capacity matches the buffer limit. put also counts the worker's pending list against
        // that limit.
        this.blockingQueue = new ArrayBlockingQueue<>(maxMetricsToBuffer);
        this.maxRetries = maxRetries;
    }

    protected long getMillis() {
        return clock.millis();
    }

    protected long getNumMetricsDropped() {
        return numMetricsDropped.longValue();
    }

    protected long getNumPublishFailed() {
        return numPublishFailed.longValue();
    }

    /**
     * Enqueues the datapoint, dropping it if the buffer is full.
     *
     * @param metricDataValue metric with value info
     */
    protected void put(MetricDataValue<E> metricDataValue) {
        log.trace("put {}", metricDataValue);

        // Datapoints the worker has taken but not yet flushed still count, so queue plus pending
        // stays below maxMetricsToBuffer. Drops are counted and reported with the next flush.
        int currentBufferTotal = ((worker == null) ? 0 : worker.getPendingCount()) + blockingQueue.size();
        if (currentBufferTotal >= maxMetricsToBuffer || !blockingQueue.offer(metricDataValue)) {
            limitedLogger.info("BufferFull", "Metrics buffer is full - consider increasing maxMetricsToBuffer. Dropping {}", metricDataValue);
            numMetricsDropped.increment();
        }
    }

    @Override
    public void emit(String metric, double value) {
        // use clock time
        emit(metric, value, clock.instant());
    }

    @Override
    public void start() {
        // A second start while running does nothing.
        if (started) {
            return;
        }
        // Daemon, so an emitter that is never stopped does not keep the JVM alive.
        worker.setDaemon(true);
        worker.setName("AsyncEmitter-Worker-Thread");
        started = true;
        worker.start();
    }

    @Override
    public void stop() {
        if (!started) {
            return;
        }
        // The flag is cleared before the interrupt, so the worker leaves its loop and runs its
        // final flush.
        started = false;
        worker.interrupt();
        try {
            // Waits at most DEFAULT_MAX_FLUSH_TIME for that final flush. A busy worker keeps
            // running after the wait ends.
            worker.join(DEFAULT_MAX_FLUSH_TIME);
            if (worker.isAlive()) {
                log.warn("Max queue flush timeout ({} ms) exceeded. " +
                         "Approximately {} queued events were possibly discarded.",
                         DEFAULT_MAX_FLUSH_TIME,
                         blockingQueue.size());
            } else {
                log.info("Queue flush finished successfully within timeout.");
            }
        } catch (InterruptedException e) {
            log.error("Failed to join worker thread. {} queued events may be discarded.", blockingQueue.size(), e);
        }
    }

    /**
     * Implements the emitter logic for this emitter.
     *
     * <p>
     * This is the only method that needs to be implemented by sub-classes to send metrics to the service.
     *
     * @param datapoints list of datapoints to be sent to the service.
     */
    protected abstract void doFlush(final List<MetricDataValue<E>> datapoints);

    private void doFlushWithRetries(ArrayList<MetricDataValue<E>> pendingDatapoints) throws Exception {
        // maxRetries counts extra attempts. With 2, doFlush runs up to three times, with a random
        // sleep in [0, maxJitterMillis) between tries. The last failure is rethrown.
        for (int tryNum = 0; tryNum <= maxRetries; tryNum++) {
            try {
                doFlush(pendingDatapoints);
                break;
            } catch (Exception e) {
                if (tryNum < maxRetries) {
                    log.warn("Exception occurred while uploading datapoints, will retry: {}", e.getMessage());
                    Thread.sleep(RAND.nextInt(maxJitterMillis));
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Logs all the given datapoints at trace level.
     */
    @SuppressFBWarnings("SLF4J_SIGN_ONLY_FORMAT")
    private void logAllPendingMetrics(String message, ArrayList<MetricDataValue<E>> pendingDatapoints) {
        // get the string iff required
        if (log.isTraceEnabled()) {
            String metricsJoined = pendingDatapoints.stream()
                    .map(MetricDataValue::toString)
                    .collect(Collectors.joining("\n"));
            log.trace("{}:\n{}", message, metricsJoined);
        }
    }

    int getMaxMetricsToBuffer() {
        return maxMetricsToBuffer;
    }

    int getDesiredBatchSize() {
        return desiredBatchSize;
    }

    int getMaxBufferTime() {
        return maxBufferTime;
    }

    int getMaxJitterMillis() {
        return maxJitterMillis;
    }

    /**
     * Worker thread responsible for flushing batches of datapoints.
     *
     */
    final class Worker extends Thread {

        private ArrayList<MetricDataValue<E>> pendingDatapoints = new ArrayList<>();
        // reference to a parent for the inner worker class
        private AsyncEmitter<E> parent = AsyncEmitter.this;
        /**
         * Polling goes on this long past the cutoff, plus jitter, so late-arriving datapoints
         * stamped before the cutoff still join the current batch.
         */
        private static final long QUEUE_WAIT_BUFFER = 300;

        int getPendingCount() {
            return pendingDatapoints.size();
        }

        @Override
        public void run() {
            long currentTime = currentTimeMillis();
            long nextCutoffTime = computeNextCutoffTime(currentTime);
            long lastMetricSecond = 0;
            while (parent.started) {
                try {
                    MetricDataValue<E> metricDataValue = null;

                    long jitter = RAND.nextInt(maxJitterMillis);
                    long nextProcessTime = nextCutoffTime + QUEUE_WAIT_BUFFER + jitter;

                    currentTime = currentTimeMillis();
                    // Once the process time has passed, no poll is made and the null value
                    // triggers a flush.
                    if (currentTime < nextProcessTime) {
                        metricDataValue = parent.blockingQueue.poll(nextProcessTime - currentTime, TimeUnit.MILLISECONDS);
                    }
                    currentTime = currentTimeMillis();
                    if (metricDataValue == null) {
                        // poll returned null, flush remaining metrics
                        processPendingDatapoints();
                        nextCutoffTime = computeNextCutoffTime(currentTime);
                    } else {
                        long metricTimestamp = metricDataValue.getTimestamp();
                        // If (1) the metric that is read from the queue is at or after the current cutoff time
                        //        this will prompt a write of the current buffer.
                        // or (2) the buffer has reached the desired batch size
                        //         and the current timestamp to the second is greater than the last processes metric
                        if (metricTimestamp >= nextCutoffTime ||
                                (pendingDatapoints.size() >= desiredBatchSize &&
                                 metricTimestamp / 1000 > lastMetricSecond)) {
                            // The flush runs before the add, so the triggering datapoint starts
                            // the next batch. Rule (2) waits for a later second, so a batch can
                            // grow past desiredBatchSize while datapoints of one second keep
                            // arriving.
                            processPendingDatapoints();
                            nextCutoffTime = computeNextCutoffTime(currentTime);
                        }
                        lastMetricSecond = metricTimestamp / 1000;
                        pendingDatapoints.add(metricDataValue);
                    }
                } catch (InterruptedException ie) {
                    // Restores the flag, then falls through to the final flush below.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            log.info("Worker thread will flush remaining events before exiting. ");
            // Reports everything the sensors hold from lastSensorQueryTime on, including windows
            // not yet ended. This runs before the queue is drained, so values that emit puts on
            // the queue are in the final batch.
            MetricsScope.sensors().forEach(sensor ->
                    sensor.metrics(lastSensorQueryTime, Long.MAX_VALUE).forEach(v ->
                            emit(v.getName(), v.getValue(), Instant.ofEpochMilli(v.getTimestamp()), sensor.getConfig())));

            // Appends what is left in the queue to the pending list; the final flush ignores
            // desiredBatchSize.
            for (MetricDataValue<E> metricDataValue : parent.blockingQueue) {
                pendingDatapoints.add(metricDataValue);
                parent.blockingQueue.remove(metricDataValue);
            }

            processPendingDatapoints();
        }

        private long currentTimeMillis() {
            return parent.clock.millis();
        }

        /**
         * Process the pending datapoints.
         */
        private void processPendingDatapoints() {
            if (!pendingDatapoints.isEmpty()) {
                log.trace("Flush pending datapoints ({})", pendingDatapoints.size());

                try {
                    // Drops are reported once per batch, then the counter starts over.
                    if (numMetricsDropped.longValue() > 0) {
                        log.error("{} Metrics dropped for batch", numMetricsDropped);
                        numMetricsDropped.reset();
                    }
                    doFlushWithRetries(pendingDatapoints);

                    logAllPendingMetrics("Flushed Metrics", pendingDatapoints);
                    // A success resets this count, so it counts consecutive failed batches.
                    numPublishFailed.reset();
                } catch (Exception e) {
                    numPublishFailed.increment();
                    log.error("Unable to send data points: (num = {}), metrics dropped", pendingDatapoints.size(), e);
                    logAllPendingMetrics("Metrics Dropped", pendingDatapoints);
                } catch (Throwable t) {
                    // Errors are caught as well, so the worker thread keeps running.
                    numPublishFailed.increment();
                    log.error("Unable to send data points (num = {}), metrics dropped", pendingDatapoints.size(), t);
                }
                // The batch is cleared whether or not it was sent. Failed datapoints get no
                // attempts beyond doFlushWithRetries.
                pendingDatapoints.clear();
            }

            long currentTime = currentTimeMillis();

            // check Sensor
            // only query if MIN_SENSOR_QUERY_PERIOD has passed.
            if (currentTime - lastSensorQueryTime > MIN_SENSOR_QUERY_PERIOD) {
                log.trace("Query sensors: {}", lastSensorQueryTime);

                // Sensors are read at most once per MIN_SENSOR_QUERY_PERIOD. Windows ending in
                // [lastSensorQueryTime, currentTime) are reported, then windows ending at or
                // before currentTime are deleted. Open windows stay for a later query. The first
                // query starts from 0 and so covers everything stored.
                MetricsScope.sensors().forEach(sensor -> {
                    sensor.metrics(lastSensorQueryTime, currentTime).forEach(v ->
                            emit(v.getName(), v.getValue(), Instant.ofEpochMilli(v.getTimestamp()), sensor.getConfig()));
                    sensor.cleanup(currentTime);
                });
                lastSensorQueryTime = currentTime;
            }
        }

        /**
         * Floors "currentTime" plus maxBufferTime to a whole second.
         * @param currentTime the current time in milliseconds
         * @return the next cutoff time in milliseconds
         */
        private long computeNextCutoffTime(long currentTime) {
            // currentTime 12345 and maxBufferTime 20000 give floor(32.345) seconds, a cutoff of
            // 32000.
            double nextTimeSeconds = Math.floor((currentTime + maxBufferTime) / 1000.0);
            return (long) (nextTimeSeconds * 1000);
        }
    }
}
