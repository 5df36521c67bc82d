/*
 * Runs background checks of how far a standby data store is behind a given transaction id and
 * reports the result as metrics. Each enqueueAuditItem call submits one task to a bounded thread
 * pool, and a submission the pool cannot take is dropped with an info log, so callers never block
 * or see an error. stop() shuts the pool down and waits at most three seconds for running work.
 */
package com.oracle.pic.kiev.db;

import com.oracle.pic.commons.metrics.MetricsScope;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleStandbyAuditor {

    private static final Logger log = LoggerFactory.getLogger(OracleStandbyAuditor.class);

    private static final int MIN_THREADS = 2;
    private static final int MAX_THREADS = 10;
    private static final Duration KEEP_ALIVE = Duration.ofSeconds(30);
    private static final int MAX_QUEUE_SIZE = 20;
    private static final Duration SHUTDOWN_TIMEOUT = Duration.ofSeconds(3);

    /**
     * Per ThreadPoolExecutor rules, threads beyond the 2 core ones start only once the 20-slot
     * queue is full; extra threads idle for 30 seconds exit, and with 10 busy threads and a full
     * queue, execute throws RejectedExecutionException.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(
            MIN_THREADS,
            MAX_THREADS,
            KEEP_ALIVE.toMillis(),
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(MAX_QUEUE_SIZE));

    public void stop() {
        log.info("Stopping OracleStandbyAuditor");
        // shutdown lets already queued tasks still run but refuses new ones, so enqueueAuditItem
        // after stop lands in the rejection branch.
        executor.shutdown();
        try {
            executor.awaitTermination(SHUTDOWN_TIMEOUT.toMillis(), TimeUnit.MILLISECONDS);
            log.info("Stopped OracleStandbyAuditor");
        } catch (InterruptedException e) {
            log.error("Failed to stop Oracle standby auditor in the timeout expected {}", SHUTDOWN_TIMEOUT, e);
        }
    }

    public void enqueueAuditItem(OracleDataStore ods, long transactionIdToCheck) {
        try {
            executor.execute(() -> {
                try (MetricsScope scope = ods.getMetrics().create("auditStandbyTxnId")) {
                    long txnId = ods.getCurrentTransactionID();
                    // Checking id 100 against a standby at 97 emits standbyUpToDate 0 and
                    // transactionsBehind 3; a standby at 105 emits 1 and 0, because Math.max
                    // clamps the negative lag.
                    scope.emit("standbyUpToDate", txnId >= transactionIdToCheck ? 1L : 0L);
                    scope.emit("transactionsBehind", Math.max(0L, transactionIdToCheck - txnId));
                    scope.recordSuccess();
                } catch (Exception e) {
                    log.info("Failed to get transaction id from standby for kiev {}", ods.getConfig().getStoreName(), e);
                }
            });
        } catch(RejectedExecutionException e) {
            log.info("Rejected standby check task ask task pool is fully loaded", e);
        }
    }

}
