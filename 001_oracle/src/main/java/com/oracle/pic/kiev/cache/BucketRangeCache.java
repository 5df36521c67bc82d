package com.oracle.pic.kiev.cache;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.annotation.Nullable;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Represents a bucket cache which caches full records of a given bucket in memory.
 *
 * It reads rows within a txn id range from kv store and caches them. Note that in this cache,
 * the minimum granularity of reloading is txn id.
 *
 * Also, the cache keeps records of deleted rows to simulate the visibility of row
 * at a specific snapshot timestamp. Users of this cache can only read from a subset of cached logs.
 *
 * This class is thread safe for read/append threads but not trim thread.
 *
 */
@Slf4j
public class BucketRangeCache {

    private final BucketDescription bucketDescription;
    private final Map<String, CachedUniqueIndex> indexMap;
    private final CachedUniqueIndex hashRangeIndex;
    private final BucketTailReader bucketLoader;

    /**
     * -1 marks "not bootstrapped"; bootstrapped() tests only tip for it.
     */
    private volatile long tail = -1;
    private volatile long tip = -1;
    private final AtomicInteger rawRowCount;
    /**
     * Reads whose since id is below this value are rejected. It equals tail after bootstrap and is
     * raised to the trim target before rows are removed.
     */
    private volatile long readFence = -1;
    private final Object appendLockObj = new Object();
    private final Object trimLockObj = new Object();

    private final int minSizeAllowedTrim;
    private final int maxRowsToKeep;
    // no synchronization required. it's always accessed from one thread
    private Instant lastRefreshTime;
    private final Clock clock;

    /**
     * Row count per txn id, including tombstone rows. It chooses the trim point when the size
     * limit is exceeded and is pruned in step with trims.
     */
    private final NavigableMap<Long, AtomicInteger> txnCounter;

    public BucketRangeCache(@NonNull BucketDescription bucketDescription,
                            @NonNull BucketTailReader bucketLoader,
                            @NonNull Clock clock,
                            int minSizeAllowedTrim,
                            int maxRowsToKeep) {
        this.bucketDescription = bucketDescription;

        this.bucketLoader = bucketLoader;
        // Case-insensitive, so index lookups by name ignore case, including the lookup below.
        this.indexMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        for (ColumnSetDescription index : bucketDescription.getAllIndexes()) {
            if (index.isUnique()) {
                indexMap.put(index.getName(), new CachedUniqueIndex(index));
            } else {
                indexMap.put(index.getName(), new CachedNonUniqueIndex(index, bucketDescription.getRowDescription().getHashRangeKeyDescriptions()));
            }
        }

        // The bucket must define an index with this name. insertRow and trim accounting use it.
        this.hashRangeIndex = this.indexMap.get("HashRangeIndex");
        this.rawRowCount = new AtomicInteger(0);
        this.minSizeAllowedTrim = minSizeAllowedTrim;
        this.maxRowsToKeep = maxRowsToKeep;
        this.lastRefreshTime = null;
        this.clock = clock;
        // A concurrent sorted map, because appends and trims hold different locks, and trimming
        // iterates headMap views while removing entries.
        this.txnCounter = new ConcurrentSkipListMap<>();
    }

    /**
     * Create a cache using the system UTC clock, a trim threshold of 100 rows and a limit of 600000 rows.
     * @param bucketDescription: immutable
     * @param bucketLoader
     */
    public BucketRangeCache(@NonNull BucketDescription bucketDescription, @NonNull BucketTailReader bucketLoader) {
        this(bucketDescription, bucketLoader, Clock.systemUTC(), 100, 600000);
    }

    /**
     * This method is to be called before any reads since it ensures that the cache is bootstrapped up to the latest
     * txn id returned by getLatestTxnId.
     * @param sinceTxnIdExclusive: bootstrapping will load records from the bucket storage since this timestamp. It is
     *                             often a timestamp recorded in snapshot.
     */
    public void tryBootstrapSince(long sinceTxnIdExclusive) throws KievCacheException.UnsafeLoad {
        // Synchronize with appending and trimming.
        Preconditions.checkState(!bootstrapped(), "BucketRangeCache for %s cannot be bootstrapped twice.", bucketDescription.getName());

        // The state is checked again under the lock because another thread may finish
        // bootstrapping between the unlocked check and acquiring the lock.
        synchronized (appendLockObj) {
            Preconditions.checkState(!bootstrapped(), "BucketRangeCache for %s cannot be bootstrapped twice.", bucketDescription.getName());

            final long latest = bucketLoader.getLatestTxnId();

            log.info("Started to bootstrap cache for bucket {} from {} to {}.", bucketDescription.getName(),
                    sinceTxnIdExclusive, latest);

            // An equal since and latest is allowed: nothing is loaded and the cache starts empty
            // with tip equal to latest.
            Preconditions.checkState(sinceTxnIdExclusive <= latest,
                    "startTxnId %s is greater than latest txn id %s.",
                    sinceTxnIdExclusive, latest);
            // Loads rows in (sinceTxnIdExclusive, latest]. tip is still -1 here, so insertRow
            // accepts any row id above -1.
            List<ColumnValueSet> rows = bucketLoader.tailRaw(sinceTxnIdExclusive, latest);
            rows.forEach(this::insertRow);

            // tip is written last. bootstrapped() reads only tip, so a thread that sees the cache
            // as bootstrapped also sees tail and readFence already set.
            this.tail = sinceTxnIdExclusive;
            this.readFence = tail;
            this.tip = latest;
            // The count includes tombstone rows, the same as txnCounter, so trim accounting can
            // compare the two.
            this.rawRowCount.addAndGet(rows.size());
            this.lastRefreshTime = clock.instant();
            log.info("Completed to bootstrap cache for bucket {} from {} to {}. Inserted {} rows.",
                    bucketDescription.getName(), sinceTxnIdExclusive, latest, rows.size());
        }
    }
    
    // Test only method as it can cause row copy leaks: advancing neither honors maxRowsToKeep nor trims.
    //  Clients are expected to read through the cache instead, which advances it to the requested txn id.
    @VisibleForTesting
    void tryAdvanceTo(long desiredTxnId) throws KievCacheException.UnsafeLoad {
        // An unlocked volatile read skips the lock when the cache is already far enough ahead. The
        // check is repeated inside the lock.
        if (tip < desiredTxnId) {
            // Synchronize with bootstrapping and trimming.
            synchronized (appendLockObj) {
                if (tip < desiredTxnId) {
                    try (MetricsScope scope = MetricsScope.create("cacheLearn")) {
                        Preconditions.checkState(bootstrapped(), "Bucket %s has not bootstrapped.",
                                bucketDescription.getName());
                        final long latest = bucketLoader.getLatestTxnId();

                        Preconditions.checkState(latest >= tip, "Latest Txn id {} should not be less than high txn id {} in chunk for bucket {}",
                                latest, tip, bucketDescription.getName());
                        scope.addProperty("latestTxnId", Long.toString(latest));
                        scope.addProperty("tip", Long.toString(tip));
                        scope.emit("gap", latest - tip);

                        // Only rows up to latest are loaded. tip then stays below desiredTxnId, so
                        // a later call tries to advance again.
                        if (desiredTxnId > latest) {
                            // This may happen in rangeGetValues when the transaction is not fast.
                            // Note that under this case, we will only load rows in the cache <= latest.
                            log.debug("Desired transaction id {} is greater than latest transaction id {}. " +
                                            "This may happen to rangeGetValues in a non-fast transaction.", desiredTxnId,
                                    latest);
                        }

                        // Nothing new to load. Returning here also avoids calling tailRaw with an
                        // empty range.
                        if (latest == tip) {
                            log.debug("Latest transaction id is {}, which is the same with tip of cache. Skip advancing {}.",
                                    latest, bucketDescription.getName());
                            scope.recordSuccess();
                            return;
                        }

                        Preconditions.checkState(latest != tip,
                                "Latest transaction id is %s, which is the same with tip of cache. Skip advancing %s.",
                                latest, bucketDescription.getName());

                        // tailRaw is non-inclusive on the left side.
                        List<ColumnValueSet> rows = bucketLoader.tailRaw(tip, latest);

                        scope.emit("rows", rows.size());
                        rows.forEach(this::insertRow);
                        log.debug("Completed to advance cache for bucket {} from {} to {}. Inserted {} rows.",
                                bucketDescription.getName(), tip, latest, rows.size());
                        // tip is advanced only after every row is inserted, so insertRow compares
                        // each row in the batch with the old tip.
                        tip = latest;
                        this.rawRowCount.addAndGet(rows.size());
                        this.lastRefreshTime = clock.instant();
                        scope.recordSuccess();
                    }
                }
            }
        }
    }

    /**
     * Similar with tryAdvanceTo,  but will request for the latest transaction id from kv store for syncing.
     */
    public void refresh() throws KievCacheException.UnsafeLoad {
        // Advances to whatever the store reports as latest, regardless of any reader's needs.
        final long latest = bucketLoader.getLatestTxnId();
        tryAdvanceTo(latest);
    }

    /**
     * Scan rows using a specific index over a range.
     * @param startKey: can be null indicating this is a prefix range starting from -infinity
     * @param endKey: can be null indicating this is a prefix range ending at +infinity
     * @param equalOnly: can be null, indicating it is a normal range scan; if not null, it is used as a prefix to filter
     *                   the scan. It is used to implement scan over a left closed range like [a, b).
     * @return the matching rows
     */
    public List<ImmutableCachedRow> scan(@Nullable IndexValue startKey,
                              boolean startKeyInclusive,
                              @Nullable IndexValue endKey,
                              boolean endKeyInclusive,
                              @Nullable IndexValue equalOnly,
                              int limit, // TODO refactor this to PaginationContext
                              @NonNull ColumnSetDescription indexDescription,
                              Bucket.Direction direction,
                              long sinceTxnIdExclusive,
                              long asOfTimeStamp) throws KievCacheException.ReadStale, KievCacheException.UnsafeLoad {
        try (MetricsScope scope = MetricsScope.create("cacheScan")) {
            List<ImmutableCachedRow> result = safeRead(indexDescription, sinceTxnIdExclusive, asOfTimeStamp,
                    index -> index.scanValues(startKey, startKeyInclusive, endKey, endKeyInclusive, equalOnly, limit, direction,
                            sinceTxnIdExclusive, asOfTimeStamp));
            scope.recordSuccess();
            return result;
        }
    }

    /**
     * Read rows using a unique index.
     * @param indexValue
     * @param indexDescription
     * @return the row, or empty if it is missing or tombstoned
     */
    public Optional<ImmutableCachedRow> readUniqueValue(@NonNull IndexValue indexValue,
                                                        @NonNull ColumnSetDescription indexDescription,
                                                        long sinceTxnIdExclusive,
                                                        long asOfTimeStamp) throws KievCacheException.ReadStale, KievCacheException.UnsafeLoad {
        try (MetricsScope scope = MetricsScope.create("cacheRead")) {
            Optional<ImmutableCachedRow> result =
                    safeRead(indexDescription, sinceTxnIdExclusive, asOfTimeStamp,
                            index -> index.getUniqueValue(indexValue, sinceTxnIdExclusive, asOfTimeStamp)
                                    .flatMap(r -> r.isTombStoned() ? Optional.empty() : Optional.of(r.getRowData())));
            scope.recordSuccess();
            return result;
        }
    }

    // Checks the hash range index; a tombstoned row counts as present.
    public boolean rowPresentIncludeTombstone(@NonNull IndexValue hrkValue, long sinceTxnIdExclusive, long asOfTimeStamp)
            throws KievCacheException.ReadStale, KievCacheException.UnsafeLoad {
        // hrkValue must belong to the hash range key index, because it is looked up there.
        Preconditions.checkState(hrkValue.getIndexDescription().isHRK());
        return safeRead(hashRangeIndex.getDescription(), sinceTxnIdExclusive, asOfTimeStamp,
                index -> index.getUniqueValue(hrkValue, sinceTxnIdExclusive, asOfTimeStamp).isPresent());
    }

    /**
     * A wrapper will check trim threshold and cache state before performing reads. Note that even this method detects
     * possible stale state of cache, a race can still exist with concurrent trim operations. So it reduces but
     * does not eliminate the chance of stale read.
     */
    @VisibleForTesting
    <T> T safeRead(
            @NonNull ColumnSetDescription indexDescription,
            long sinceTxnIdExclusive,
            long asOfTimeStamp,
            @NonNull Function<CachedUniqueIndex,T> readOperation)
            throws KievCacheException.ReadStale, KievCacheException.UnsafeLoad {
        // asOfTimeStamp must be strictly greater: since 10 with asOf 11 passes, while since 10
        // with asOf 10 fails.
        Preconditions.checkState(asOfTimeStamp > sinceTxnIdExclusive, "Read timestamp %s must be greater" +
                " snapshot timestamp %s.", asOfTimeStamp, sinceTxnIdExclusive);
        Preconditions.checkState(bootstrapped(), "BucketRangeCache for %s has not been bootstrapped yet.", bucketDescription.getName());
        // The since id is rejected before advancing, so a stale read does not trigger a load.
        validateSinceTimestampOrThrow(sinceTxnIdExclusive);
        // Loads up to asOfTimeStamp, or only up to the store's latest txn id if that is lower.
        tryAdvanceTo(asOfTimeStamp);

        CachedUniqueIndex index = indexMap.get(indexDescription.getName());
        Preconditions.checkState(index != null, "Cannot find index in cache map of bucket %s", bucketDescription.getName());

        T ret = readOperation.apply(index);

        // A second round validation is required here to ensure row range between tip tail does not change during read.
        validateSinceTimestampOrThrow(sinceTxnIdExclusive);
        return ret;
    }

    /**
     * Called only while appendLockObj is held. Rows in one batch need ids above the pre-batch tip
     * but not above each other.
     */
    private void insertRow(ColumnValueSet row) {
        ImmutableCachedRow cachedRow = new ImmutableCachedRow(row, bucketDescription);
        Preconditions.checkState(cachedRow.getKievTxnId() > tip,
                "Row to append %s must has a txn id greater than tip %s.",
                cachedRow, tip);

        IndexValue pk = cachedRow.getHashRangeValue();
        // The full range from -1 to Long.MAX_VALUE finds the newest record for this key, whatever
        // the snapshot.
        Optional<IndexRecord> lastRecord = hashRangeIndex.getUniqueValue(pk, -1, Long.MAX_VALUE);
        // The previous live version is tombstoned at the new txn id in every index, using its own
        // index values. Snapshots older than this txn still see it.
        if (lastRecord.isPresent() && !lastRecord.get().isTombStoned()) {
            final ImmutableCachedRow lastRow = lastRecord.get().getRowData();
            // TODO: HRK tombstone should cover all tombstones in other indexes.
            indexMap.values().forEach(index -> {
                IndexValue indexValue = lastRow.getIndexValueOrThrow(index.getDescription());
                index.tombstone(indexValue, cachedRow.getKievTxnId());
            });
        }

        // If the row is not a tombstone, cache it in all indexes. Otherwise, just cache the tombstone row in hrk index.
        if (!cachedRow.isTombstone()) {
            indexMap.values().forEach(index -> index.append(cachedRow));
        } else {
            // A delete is recorded only in the hash range index. The other indexes were already
            // tombstoned above if a live version existed.
            hashRangeIndex.tombstone(pk, cachedRow.getKievTxnId());
        }

        AtomicInteger count = txnCounter.computeIfAbsent(cachedRow.getKievTxnId(), k -> new AtomicInteger(0));
        count.incrementAndGet();
    }

    /**
     * Delete rows whose transaction ids are <= tillTxnId, because these rows satisfy the requests of
     * all snapshots. It is a good practice to always use the latest transaction id as the tillTxnId
     * so that we can keep as fewer rows as possible.
     */
    public int trimRows(long tillTxnId) {
        // Example: maxRowsToKeep 600000 and size 700000. The trim point moves up to where,
        // counting down from tip, retained rows pass 600000.
        long effectiveTillTxnId = tillTxnId;
        final int curSize = size();
        if (curSize > maxRowsToKeep) {
            effectiveTillTxnId = Math.max(tillTxnId, adjustTrimTxnId(maxRowsToKeep));
            log.info("Current cache size ({}) exceeds configured limit ({}). " +
                    "Adjusted trim transaction id from {} to {}.", curSize, maxRowsToKeep, tillTxnId, effectiveTillTxnId);
        }
        return trimRowsByTxnId(effectiveTillTxnId);
    }

    /**
     * Walks transactions from the tip downwards and returns the first txn id at which the
     * accumulated row count exceeds maxRowsToKeep, or the tip-most txn id if it never does.
     */
    private long adjustTrimTxnId(int maxRowsToKeep) {
        // Includes every txn up to and including tip.
        NavigableMap<Long, AtomicInteger> unchanged = txnCounter.headMap(tip, true);
        long count = 0;
        // Example: counts {5:3, 6:4, 7:2}, tip 7, limit 5. The running totals are 2, then 6, so 6
        // is returned and trimming keeps only txn 7.
        for (Map.Entry<Long, AtomicInteger> entry : unchanged.descendingMap().entrySet()) {
            count += entry.getValue().get();
            if (count > maxRowsToKeep) {
                return entry.getKey();
            }
        }
        return unchanged.lastKey();
    }

    private int trimRowsByTxnId(long tillTxnId) {
        try (MetricsScope scope = MetricsScope.create("cacheTrim")) {
            scope.addProperty("tailTxnId", Long.toString(tail));
            scope.addProperty("targetTxnId", Long.toString(tillTxnId));
            scope.addProperty("bucketName", bucketDescription.getName());
            // At least the tip transaction always remains after a trim.
            Preconditions.checkState(tillTxnId < tip,
                    "Trim txn id %s must be lower than high txn id %s in bucket cache %s",
                    tillTxnId, tip, bucketDescription.getName());
            Preconditions.checkState(bootstrapped(),
                    "BucketRangeCache for %s has not been bootstrapped yet.", bucketDescription.getName());
            // A target below tail has nothing to remove, so 0 is returned.
            if (tillTxnId < tail) {
                log.warn("Trim txn id {} is lower than low txn id {} in bucket cache {}.",
                        tillTxnId, tail, bucketDescription.getName());
                scope.emit("rows", 0L);
                scope.recordSuccess();
                return 0;
            }

            // Small caches are never trimmed, whatever the target.
            if (size() <= minSizeAllowedTrim) {
                log.warn("Cache contains {} rows which is lower than configured trim threshold {}.",
                        size(), minSizeAllowedTrim);
                scope.emit("rows", 0L);
                scope.recordSuccess();
                return 0;
            }

            // TODO We should use a read/write lock that allows multiple reads of a cache.
            // Even if we trim from cache, there may still be some snapshot readers referencing them.
            // Here we only ensure memory safety but not the correctness of the read.
            synchronized(trimLockObj) {
                log.debug("Started to trim bucket cache {} till {}.", bucketDescription.getName(), tillTxnId);
                // The fence is raised before rows are removed, so a read that validates after this
                // point fails instead of missing rows.
                this.readFence = tillTxnId;
                int trimmedRows = 0;
                for (CachedUniqueIndex index : indexMap.values()) {
                    int count = index.trimRows(tillTxnId);
                    // trimmed row copies of each index are the same; only count one of them
                    if (index.getDescription().isHRK()) {
                        trimmedRows = count;
                    }
                }

                NavigableMap<Long, AtomicInteger> trimmed = txnCounter.headMap(tillTxnId, true);
                Set<Long> trimmedTxns = trimmed.keySet();
                int trimmedFromTxnCounter = 0;
                // Removing through the map while iterating its headMap view is allowed, because
                // ConcurrentSkipListMap iterators are weakly consistent.
                for (Long trimmedTxn : trimmedTxns) {
                    AtomicInteger count = txnCounter.remove(trimmedTxn);
                    Preconditions.checkState(count != null);
                    trimmedFromTxnCounter += count.get();
                }
                // A mismatch is only logged. The trim still completes, and rawRowCount uses the
                // index count.
                if (trimmedFromTxnCounter != trimmedRows) {
                    log.info("Trim till {}. Removed txns from counter: {}", tillTxnId, trimmedTxns);
                    log.error("Trimmed from counter ({}) is not the same with trimmed from cache ({}). " +
                            "Probably a bug!", trimmedFromTxnCounter, trimmedRows);
                }
                // tail is moved only after all indexes and counters are trimmed.
                tail = tillTxnId;
                log.debug("Completed to trim bucket cache {} till {}. Trimmed {} rows.",
                        bucketDescription.getName(), tillTxnId, trimmedRows);
                rawRowCount.addAndGet(-trimmedRows);
                scope.emit("rows", trimmedRows);
                scope.recordSuccess();
                return trimmedRows;
            }
        }
    }

    public int size() {
        return rawRowCount.get();
    }

    public Duration sinceLastRefresh() {
        // Valid only after bootstrap. lastRefreshTime is null before then, and Duration.between
        // fails on null.
        return Duration.between(lastRefreshTime, clock.instant());
    }

    private boolean bootstrapped() {
        return tip != -1;
    }

    private void validateSinceTimestampOrThrow(long sinceTimestamp) throws KievCacheException.ReadStale {
        // Make sure the reading of table chunk is concurrency safe
        // For now, we don't support backward snapshot reading in cache
        //
        // cacheTail < sinceTimestamp and readFence < sinceTimestamp
        // Seal the chunk before appending new requests if needed
        //
        // Read will happen after trim, so actually readFence == cacheTail
        long allowedReadTimestamp = this.readFence;

        // The range is exclusive of the fence. With fence 100, since 100 passes and since 99
        // throws ReadStale.
        if (sinceTimestamp < allowedReadTimestamp) {
            final String msg = String.format("Scan on %s since %d is out of bucket chunk range (%d, %d].",
                    bucketDescription.getName(), sinceTimestamp, allowedReadTimestamp, tip);
            throw new KievCacheException.ReadStale(msg);
        }
    }

    public BucketDescription getBucketDescription() {
        return bucketDescription;
    }

    public CachedUniqueIndex getHashRangeIndex() {
        return hashRangeIndex;
    }

    public long getTail() {
        return tail;
    }

    public long getTip() {
        return tip;
    }

    public long getReadFence() {
        return readFence;
    }
}
