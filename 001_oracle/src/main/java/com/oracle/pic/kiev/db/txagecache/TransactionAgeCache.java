package com.oracle.pic.kiev.db.txagecache;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Ticker;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.KievMetrics;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.db.TransactionLogTailReader;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.time.Duration;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This cache tracks recent current transaction values from the database, and allows checking whether a
 * given transaction can be used for an MVCC read with snapshot isolation.
 */

public class TransactionAgeCache {

    /**
     * Receives the commit transaction id observed after
     * {@link #prepareToCacheMostRecentlyCommitedTransactionId()} was called.
     */
    @FunctionalInterface
    public interface CommitTransactionIdReceiver {
        /**
         * Returns whether the cache accepted the id; false means it was too close in time to the
         * newest entry or lower than it.
         */
        boolean receiveCommitTransactionId(long commitTxnId);
    }

    private static final Logger log = LoggerFactory.getLogger(TransactionAgeCache.class);

    /**
     * The cache resolution. With a 3600 s safety window, the cache holds 3600 entries.
     */
    private static final Duration MIN_TIME_BETWEEN_ENTRIES = Duration.ofSeconds(1);

    /**
     * This value is a target for the cache warming thread, but is not a hard limit.
     * <p>
     * DB reads, network congestion, GC pauses and other spurious and uncontrollable events may cause elided entries
     * between runs of the cache warming thread after a long enough period of time.
     */
    static final Duration TARGET_MAX_TIME_BETWEEN_ENTRIES = Duration.ofSeconds(5);

    /**
     * The maximum allowable age of a value in the cache. If {@link TransactionAgeCache#mightTransactionBeUnsafe(long,
     * Duration)} is called seeking proof that a transaction is safe, but the cache is too stale to produce such a
     * proof, this class throws {@link KievInternalException}.
     * <p>
     * 50 sec when {@link #TARGET_MAX_TIME_BETWEEN_ENTRIES} is 5 sec.
     */
    private static final Duration MAX_CACHE_STALENESS = TARGET_MAX_TIME_BETWEEN_ENTRIES.multipliedBy(10);

    /**
     * A sentinel value cached when the transaction log was empty while the cache was primed.
     * <p>
     * This value definitely does not represent a real transaction id because it is negative.
     */
    private static final long EMPTY_TRANSACTION_LOG_SENTINEL = -2;

    /**
     * We expect that the clock speed of the DB host may be up to 1% faster than any client host. This is quite a large
     * fudge factor, which will cause some data to be over-read from the database, but not excessively.
     */
    private static final double CLOCK_SPEED_FUDGE_FACTOR = 1.01;

    /**
     * Maximum duration allowed for MVCC reads: one hour.
     */
    public static final Duration MAX_SAFE_WINDOW = Duration.ofSeconds(3600);

    /**
     * The duration we care about being able to say precisely if a transaction is safe to use. Beyond this age, we
     * behave conservatively and assume a transaction is unsafe, even if it has been committed in the database.
     */
    private final Duration transactionSafetyWindow;

    private final ResolutionBoundedCache cache;

    private final Ticker ticker;

    /**
     * Provides access to the tail of the database transaction log.
     */
    private final TransactionLogTailReader tailReader;

    private final KievId kievId;

    /**
     * Volatile so assertPrimed sees priming on other threads without locking. Writes happen inside
     * synchronized methods.
     */
    private volatile boolean primed;

    private final KievMetrics kievMetrics;

    public TransactionAgeCache(
            @NonNull KievId kievId,
            @NonNull Duration transactionSafetyWindow,
            @NonNull TransactionLogTailReader tailReader) {
        // this(...) must be the first statement, so these checks run afterwards. A null
        // transactionSafetyWindow is already rejected by ResolutionBoundedCache.
        this(kievId, transactionSafetyWindow, tailReader, Ticker.systemTicker());
        if (kievId == null) {
            throw new NullPointerException("kievId");
        }
        if (transactionSafetyWindow == null) {
            throw new NullPointerException("transactionSafetyWindow");
        }
        if (tailReader == null) {
            throw new NullPointerException("tailReader");
        }
    }

    @VisibleForTesting
    TransactionAgeCache(
            KievId kievId,
            Duration transactionSafetyWindow,
            TransactionLogTailReader tailReader,
            Ticker ticker) {
        this.kievId = kievId;
        this.transactionSafetyWindow = transactionSafetyWindow;
        this.tailReader = tailReader;
        this.ticker = ticker;
        this.primed = false;

        this.cache = new ResolutionBoundedCache(MIN_TIME_BETWEEN_ENTRIES, transactionSafetyWindow);
        this.kievMetrics = new KievMetrics(kievId);
    }

    public synchronized void clear() {
        // Cleared caches fail assertPrimed until primeTheCache runs again.
        this.primed = false;
        this.cache.clear();
    }

    private void assertPrimed() {
        Preconditions.checkState(this.primed, "Cannot use the TransactionAgeCache without priming it");
    }

    /**
     * Warm the cache with values read from the tail of the transaction log.
     * <p>
     * The cache must be primed before it can be used; afterwards a background thread can keep it current using
     * {@link #prepareToCacheMostRecentlyCommitedTransactionId()}.
     */
    public synchronized void primeTheCache() throws SqlSessionException {
        if (this.primed) {
            log.info("TransactionAgeCache already primed.");
            return;
        }
        try (MetricsScope scope = this.kievMetrics.create("initializeTxAgeCache")) {

            /**
             * We need to record a monotonically-increasing timestamp for the time of observation. We can get the
             * time before observation because we can only use this timestamp to over-read Kiev database rows, not
             * under-read them.
             */
            long timestampFromBeforeObservation = this.ticker.read();

            // Asks for no more entries than the cache can hold within the safety window. Entries
            // are assumed oldest first, since the last one is treated as the most recent.
            TransactionLogTailReader.TransactionLogTail txnLogTail = this.tailReader
                    .readTail(this.transactionSafetyWindow, this.cache.getCapacity());
            List<TransactionLogTailReader.TransactionLogTail.Entry> tailEntries = txnLogTail.getEntries();

            if (tailEntries.isEmpty()) {
                // Offering the sentinel keeps a primed cache non-empty and gives every
                // non-negative txnId a floor entry.
                this.cache.offer(EMPTY_TRANSACTION_LOG_SENTINEL, timestampFromBeforeObservation);
                scope.recordSuccess();

                this.primed = true;

                return;
            }
            TransactionLogTailReader.TransactionLogTail.Entry mostRecentTxn = tailEntries.get(tailEntries.size() - 1);
            for (TransactionLogTailReader.TransactionLogTail.Entry txn : tailEntries) {
                long tsFboForThisTxn;
                if (txn.equals(mostRecentTxn)) {
                    // The newest transaction was current at observation time, so it gets the clock
                    // reading itself rather than a derived one.
                    tsFboForThisTxn = timestampFromBeforeObservation;
                } else {
                    long nanosSinceTxnWasCurrent = Duration
                            .between(txn.getCommitTimestamp(), txnLogTail.getCurrentTimeInDatabase())
                            .toNanos();
                    // Maps the database clock onto our monotonic clock. E.g. a commit 6 s before
                    // the database's current time gets the observation reading minus 6,000,000,000
                    // ns.
                    tsFboForThisTxn = timestampFromBeforeObservation - nanosSinceTxnWasCurrent;
                    // An entry less than 1 s before the observation would make the resolution
                    // check reject the newest transaction. E.g. a commit 0.4 s earlier is dropped
                    // so the newest one can be cached.
                    if (timestampFromBeforeObservation - tsFboForThisTxn < MIN_TIME_BETWEEN_ENTRIES.toNanos()) {
                        // This value has not existed long enough to trigger inclusion. Only discard it - the
                        // most recently committed transaction is definitely committed
                        log.debug("Discarding {} because it would resolution-limit the inclusion of the max "
                                + "transaction: {}. tFBO = {}", txn, mostRecentTxn, timestampFromBeforeObservation);
                        continue;
                    }
                }
                boolean offered = this.cache.offer(txn.getCommitTxnId(), tsFboForThisTxn);
                log.debug("{} {} with inferredTFBO = {}", offered ? "Cached" : "Skipped", txn, tsFboForThisTxn);
            }

            scope.recordSuccess();

            this.primed = true;
        }
    }

    @VisibleForTesting
    List<CacheEntry> getContents() {
        return this.cache.getContents();
    }

    public int getCapacity() {
        return this.cache.getCapacity();
    }

    /**
     * Read the monotonic clock now and return a receiver for the current transaction id observed afterwards. A
     * received value is offered to the cache with the clock value read here and can then be used with
     * {@link #mightTransactionBeUnsafe(long, Duration)}.
     * <p>
     * See {@link CacheWarmingThread} for an example use of this method.
     */
    public CommitTransactionIdReceiver prepareToCacheMostRecentlyCommitedTransactionId() {
        this.assertPrimed();
        // Read before the caller fetches the id, so the timestamp is no later than when that id
        // became current. Ages are then overestimated, never underestimated.
        final long timestampFromBeforeCommit = this.ticker.read();
        return (long commitTxnId) -> {
            // Only non-negative ids are accepted here; the negative sentinel comes only from
            // priming.
            checkTxnId(commitTxnId);
            return this.cache.offer(commitTxnId, timestampFromBeforeCommit);
        };
    }

    private void checkTxnId(long commitTxnId) {
        Preconditions.checkArgument(commitTxnId >= 0, "txnId must be >= 0");
    }

    /**
     * Time elapsed since the most recent value was cached.
     *
     * @throws KievInternalException if the cache is primed but empty.
     */
    public Duration getTimeSinceMostRecentValueWasCached() {
        assertPrimed();
        return getTimeSinceMostRecentValueWasCached(this.ticker.read());
    }

    private Duration getTimeSinceMostRecentValueWasCached(long now) {
        // Priming always leaves at least one entry, so an empty cache after priming is reported as
        // an internal error.
        CacheEntry mostRecentCacheEntry = this.cache.getMostRecentlyOffered().orElseThrow(() -> {
            return new KievInternalException(
                    "Transaction cache was primed but empty - this is " + "a programming error inside kiev");
        });
        return Duration.ofNanos(now - mostRecentCacheEntry.getTimestamp());
    }

    /**
     * Check whether the given transaction might be younger than {@code safeWindow}.
     *
     * @param txnId      the query transaction id
     * @param safeWindow the minimum age for the transaction to count as safe
     * @return false when the transaction is known to be older than {@code safeWindow}, true otherwise.
     * @throws KievInternalException if the cache is too stale to deliver a reliable answer.
     */
    public boolean mightTransactionBeUnsafe(long txnId, Duration safeWindow) {
        checkTxnId(txnId);
        assertPrimed();
        long now = this.ticker.read();
        // A "safe" answer stands even if the cache is stale, because ages only grow. Staleness
        // matters only when safety cannot be shown.
        if (transactionIsSafe(txnId, safeWindow, now)) {
            return false;
        }
        Duration timeSinceNewestEntryWasOffered = getTimeSinceMostRecentValueWasCached(now);
        // Beyond 50 s without a new entry, transactions committed since then may be wrongly
        // reported unsafe, so the method throws instead of answering.
        if (timeSinceNewestEntryWasOffered.compareTo(MAX_CACHE_STALENESS) >= 0) {
            String message = String.format(
                    "TransactionAgeCache cannot prove that %d is safe, but is %s stale, so "
                            + "this may be an unacceptable false negative.", txnId,
                    timeSinceNewestEntryWasOffered);
            throw new KievInternalException(message);
        }
        return true;
    }

    private boolean transactionIsSafe(long txnId, Duration safeWindow, long now) {
        Optional<CacheEntry> maybeFloor = this.cache.floorEntry(txnId);
        // No floor means every cached id is higher, or the cache is empty. The transaction's age
        // is unknown and is treated as unsafe.
        if (!maybeFloor.isPresent()) {
            /**
             * We know nothing about this txnId.
             */
            return false;
        }

        CacheEntry floor = maybeFloor.get();

        // Offers reject negative ids, so the only negative value expected is the priming sentinel.
        if (floor.getCurrentTxnId() < 0 && floor.getCurrentTxnId() != EMPTY_TRANSACTION_LOG_SENTINEL) {
            throw new KievInternalException("Found invalid commit transaction id in the cache: " + floor.getCurrentTxnId());
        }

        // Check how much time has elapsed since the floor entry of the queried transaction
        long upperBoundOnAgeOfFloorTxnFromOurClock = now - floor.getTimestamp();

        // Worked example: 10 s elapsed locally becomes 10.1 s after the 1% fudge factor, plus 3 s
        // jitter allowance, giving 13.1 s. The cast truncates sub-nanosecond fractions.
        Duration upperBoundOnAgeAssumingOurClockIsSlowAndThereWasMaximalJitter = Duration
                .ofNanos((long) (upperBoundOnAgeOfFloorTxnFromOurClock * CLOCK_SPEED_FUDGE_FACTOR))
                .plusMillis(3_000); // allowance for maximal jitter
        MetricsScope scope = MetricsScope.current();
        if (scope != null) {
            scope.emit("transactionAgeSeconds",
                    upperBoundOnAgeAssumingOurClockIsSlowAndThereWasMaximalJitter.getSeconds());
        }
        // Strict comparison, so an estimated age exactly equal to safeWindow counts as unsafe.
        return upperBoundOnAgeAssumingOurClockIsSlowAndThereWasMaximalJitter.compareTo(safeWindow) < 0;
    }
}
