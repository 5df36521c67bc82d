/*
 * Keeps the transaction age cache fresh from a single daemon thread. start schedules run at one
 * third of the cache's target gap between entries (5 s / 3, truncated to 1666 ms). Each run first
 * asks the cache how old its newest entry is. Only when that age reaches the target does it read
 * the clock through the cache's receiver, fetch the database's current transaction id and hand
 * that id back. Runs before the cache is primed fail the cache's priming check and are only
 * logged.
 */
package com.oracle.pic.kiev.db.txagecache;

import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.KievMetrics;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.db.OracleDataStore;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheWarmingThread implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(CacheWarmingThread.class);

    private final OracleDataStore ods;

    private final TransactionAgeCache cache;

    private final KievMetrics kievMetrics;

    private ScheduledExecutorService executor;

    public CacheWarmingThread(KievId kievId, OracleDataStore ods, TransactionAgeCache cache) {
        this.ods = ods;
        this.cache = cache;
        this.kievMetrics = new KievMetrics(kievId);
    }

    /**
     * The null check runs under the lock, so concurrent calls create one executor and later calls
     * only log. The initial delay of 0 makes the first run immediate.
     */
    public synchronized void start() {
        if (executor != null) {
            log.info("Txn age cache warming thread has already started");
            return;
        }
        executor = createExecutor();
        executor.scheduleAtFixedRate(this, 0, TransactionAgeCache.TARGET_MAX_TIME_BETWEEN_ENTRIES
                .dividedBy(3).toMillis(), TimeUnit.MILLISECONDS);
    }

    private ScheduledExecutorService createExecutor() {
        return Executors.newSingleThreadScheduledExecutor((Runnable runnable) -> {
            Thread result = new Thread(runnable);
            result.setDaemon(true);
            result.setName("TxnAgeCacheWarmer");
            return result;
        });
    }

    /**
     * Waits up to 5 s for a run in progress, then interrupts it and waits up to 5 s more. The
     * executor field is cleared only once termination is confirmed, so after two timeouts a later
     * start still finds it set and does nothing.
     */
    public void stop() {
        if (executor == null) {
            log.info("Cache warming thread was never started - nothing to do");
            return;
        }
        log.info("Stopping txn cache warming thread");
        executor.shutdown();
        try {
            if (executor.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
                log.info("Txn cache warming thread shut down cleanly");
                executor = null;
                return;
            }
            log.warn("Txn cache warming thread did not shut down cleanly - interrupting running tasks");
            executor.shutdownNow();
            if (executor.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
                log.info("Txn cache warming thread shut after interrupt");
                executor = null;
            } else {
                log.error("Txn cache warming thread did not shut down after interrupt. It's a daemon thread, so it will die with the JVM.");
            }
        } catch (InterruptedException e) {
            log.info("Interrupted when waiting for txn cache warming thread to shut down. Will stop waiting and restore interrupt status");
            // Restores the interrupt flag so the caller can see it. The executor stays set in this
            // case.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        // Catches every Throwable, because an exception escaping a fixed-rate task would suppress
        // all of its later runs.
        try {
            try (MetricsScope scope = this.kievMetrics.create("txnAgeCacheWarmer")) {
                boolean didRun = runWithExceptions();
                // Emits 1 when the database was read and 0 when the run was skipped. Success is
                // recorded in both cases.
                scope.emit("fetched", didRun ? 1.0 : 0.0);
                scope.recordSuccess();
            }
        } catch (Throwable e) {
            /**
             * Too many consecutive errors in the cache warming runnable cause Kiev to fail closed.
             */
            log.error("Error in txn cache warming thread. Too many consecutive errors cause Kiev to fail closed.", e);
        }
    }

    private boolean runWithExceptions() throws Exception {
        Duration timeSinceMostRecentValueWasCached = cache.getTimeSinceMostRecentValueWasCached();
        // With runs about 1.67 s apart, an entry that is 4.9 s old is skipped, and the run near
        // 6.6 s fetches.
        if (timeSinceMostRecentValueWasCached.compareTo(TransactionAgeCache.TARGET_MAX_TIME_BETWEEN_ENTRIES) < 0) {
            log.debug("Most recent value was cached {} ago, nothing to do", timeSinceMostRecentValueWasCached);
            return false;
        }
        // The clock is read before the database query, so the stored timestamp is never later than
        // the moment the id was current, and ages derived from it err only on the high side.
        TransactionAgeCache.CommitTransactionIdReceiver receiver = cache
                .prepareToCacheMostRecentlyCommitedTransactionId();
        Long currentTxnId = ods.getCurrentTransactionID();

        // false means the cache rejected the id as too close in time to its newest entry or as
        // lower than it. The run still counts as fetched.
        if (receiver.receiveCommitTransactionId(currentTxnId)) {
            log.debug("Cached {} as the current transaction id from the background thread", currentTxnId);
        }
        return true;
    }
}
