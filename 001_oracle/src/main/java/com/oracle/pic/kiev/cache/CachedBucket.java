/*
 * Serves bucket scans from a point-in-time snapshot patched with later row versions from a range
 * cache, and passes every other call to the wrapped bucket. A scan pins its timestamp, fetches a
 * snapshot for it, and falls back to the delegate when none exists, when the snapshot predates the
 * cache's read fence, or when the cache throws. Each page reads snapshot rows, drops those the
 * cache saw change after the snapshot, and merges in the cache's versions in index order. Pages
 * repeat from the last snapshot key until the caller's limit is met or no continuation key
 * remains.
 */
package com.oracle.pic.kiev.cache;

import com.google.common.base.Preconditions;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.BucketScanResult;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.RawBucket;
import com.oracle.pic.kiev.RawDataStore;
import com.oracle.pic.kiev.ReadResult;
import com.oracle.pic.kiev.Transaction;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachedBucket implements RawBucket {
    private static final Logger log = LoggerFactory.getLogger(CachedBucket.class);

    /**
     * Multiplier used by inflateLimit so each page reads more rows than requested, leaving room
     * for snapshot rows later dropped as changed.
     */
    private static final float GOLDEN_RATIO = 1.618033f;

    /**
     * Wrapped bucket that answers every non-scan call and every scan the cache cannot serve.
     */
    private final RawBucket delegate;
    /**
     * Source of snapshots, looked up once per scan by the pinned timestamp.
     */
    private final BucketSnapshotProvider snapshotProvider;
    /**
     * Range cache of row versions written after a snapshot; a snapshot whose transaction id is
     * below its read fence is not used.
     */
    private final BucketRangeCache cache;

    public CachedBucket(@NonNull RawBucket delegate, @NonNull BucketSnapshotProvider snapshotProvider, @NonNull BucketRangeCache bootstrappedCache) {
        this.delegate = delegate;
        this.snapshotProvider = snapshotProvider;
        this.cache = bootstrappedCache;
    }

    /**
     * Identity, metadata, data store, point reads, batch reads and identity values all go straight
     * to the delegate; only scans consult the cache.
     */
    @Override
    public long getID() {
        return delegate.getID();
    }

    @Override
    public BucketDescription getDescription() {
        return delegate.getDescription();
    }

    @Override
    public RawDataStore getDataStore() {
        return delegate.getDataStore();
    }

    @Override
    public ReadResult getValue(long transactionID, String indexName, ColumnValueSet keyValues) {
        return delegate.getValue(transactionID, indexName, keyValues);
    }

    @Override
    public BucketScanResult batchGetValue(long transactionId, String indexName, Set<ColumnValueSet> keySet) {
        return delegate.batchGetValue(transactionId, indexName, keySet);
    }

    @Override
    public ReadResult getValues(long transactionID, String indexName, ColumnValueSet keyValues, int limit) {
        return delegate.getValues(transactionID, indexName, keyValues, limit);
    }

    @Override
    @SuppressFBWarnings("NP_NULL_PARAM_DEREF_ALL_TARGETS_DANGEROUS")
    public BucketScanResult scanValues(long transactionID, int limit, Bucket.Direction dir, ColumnSetDescription index, ColumnValueSet startingKeyValues, Bucket.Bounding bounding) {
        // Same scan with no equals-only prefix.
        return scanValues(transactionID, limit, dir, index, startingKeyValues, bounding, null);
    }

    @Override
    @SuppressFBWarnings("NP_NULL_PARAM_DEREF")
    public BucketScanResult scanValues(long asOfTimestamp, int limit, Bucket.Direction dir, ColumnSetDescription index, ColumnValueSet startingKeyValues, Bucket.Bounding bounding, ColumnValueSet equalsOnlyKeys) {

        // These argument checks run outside the try block, so bad input throws to the caller
        // instead of falling back to the delegate.
        Preconditions.checkNotNull(index, "must supply an index");
        Preconditions.checkArgument(index.size() > 0, "index can't be an empty set");
        Preconditions.checkArgument(equalsOnlyKeys == null || index.covers(equalsOnlyKeys), "equalsOnly %s is not covered by the given index %s", equalsOnlyKeys, index.getName());
        // The timestamp is either the TIMESTAMP_NOW marker or a non-negative transaction id.
        Preconditions.checkArgument(asOfTimestamp == Transaction.TIMESTAMP_NOW || asOfTimestamp >= 0,
                "asOfTimestamp must be >= 0 or %s.", Transaction.TIMESTAMP_NOW);

        if (null != startingKeyValues) {

            ColumnSetDescription hrkIndex = getDescription().getRowDescription().getHashRangeKeyDescriptions();
            ColumnSetDescription hashKeyIndex = getDescription().getRowDescription().getHashKeyDescriptions();
            // allow scans starting with a selector that is exclusively covered by the index,
            // or that exactly covers the hash key when scanning the HRK index
            Preconditions.checkArgument(index.coversExclusive(startingKeyValues) || (index.equals(hrkIndex) && hashKeyIndex.coversExactly(startingKeyValues)),
                    "startingKeyValues %s don't match index %s", startingKeyValues, index);

        }

        // Also requires the index to match the bucket's current metadata under that name.
        preconditionScanIndex(index);

        // TIMESTAMP_NOW is pinned to the data store's current transaction id, so the snapshot, the
        // cache deltas and the returned result all describe one fixed point.
        long effectiveTimestamp = Transaction.TIMESTAMP_NOW == asOfTimestamp ? getDataStore().getCurrentTransactionID() : asOfTimestamp;
        MetricsScope scope = Utils.getCurrentMetricsScope();
        final Optional<BucketSnapshotReader> snapshotMaybe = snapshotProvider.getSnapshot(effectiveTimestamp);

        // Make sure snapshot covered read fence.  If not, we don't have enough historical knowledge from which to build a snapshot.
        if (!snapshotMaybe.isPresent() || snapshotMaybe.get().getSnapshotTransactionId()< cache.getReadFence()) {
            // No usable snapshot, read from the delegate directly.
            scope.emit("useCache", 0);
            // The delegate gets the caller's original timestamp, TIMESTAMP_NOW included, not the
            // pinned one.
            return delegate.scanValues(asOfTimestamp, limit, dir, index, startingKeyValues, bounding, equalsOnlyKeys);
        }

        final BucketSnapshotReader snapshot = snapshotMaybe.get();
        // Sized to the requested limit; a negative limit throws IllegalArgumentException here.
        final List<ImmutableCachedRow> ret = new ArrayList<>(limit);

        Bucket.Bounding effectiveBounding = bounding;
        // A non-unique index is extended with the hash-range-key columns, matching how
        // CachedNonUniqueIndex keys its map.
        final ColumnSetDescription effectiveIndex = index.isUnique() ? index : index.mergeWith(
                getDescription().getRowDescription().getHashRangeKeyDescriptions());
        // Start and equals-only selectors become IndexValues over that effective index; each stays
        // null when not supplied.
        IndexValue startValue = null ==  startingKeyValues ? null :
                ImmutableCachedRow.extractUniqueIndexValue(startingKeyValues, effectiveIndex);
        final IndexValue equalOnlyValue = null == equalsOnlyKeys ? null :
                ImmutableCachedRow.extractUniqueIndexValue(equalsOnlyKeys, effectiveIndex);

        scope.addProperty("snapshotTimestamp", Long.toString(snapshot.getSnapshotTransactionId()));
        scope.addProperty("limit", Integer.toString(limit));

        try {
            final int adjustedLimit = inflateLimit(limit);
            int attempts = 0;
            PaginatedResult pageResult;
            // The loop body runs at least once, so a limit of 0 still reads one page before the
            // stream trims it to nothing.
            do {
                // Each page gets its own child metrics scope, marked successful only when scanOnce
                // returns and closed even when it throws.
                try (MetricsScope scanOnceScope = MetricsScope.create("scanOnce")) {
                    pageResult = scanOnce(effectiveTimestamp, adjustedLimit, dir, index, startValue, effectiveBounding,
                            equalOnlyValue,  snapshot);
                    scanOnceScope.recordSuccess();
                }
                ret.addAll(pageResult.resultRows);
                // Later pages start strictly after the previous page's last snapshot key, which
                // that page already covered, so bounding becomes EXCLUSIVE whatever the caller
                // asked for.
                effectiveBounding = Bucket.Bounding.EXCLUSIVE;
                // An absent continuation key leaves startValue null, but the loop condition then
                // ends the scan.
                startValue = pageResult.nextExclusiveStartKeyMaybe.orElse(null);
                attempts++;
            } while (ret.size() < limit && pageResult.moreRowsToRead());

            // Pages can overshoot because each asks for the inflated limit, so the gathered rows
            // are converted to column-value sets and cut back to the caller's limit.
            final List<ColumnValueSet> rows = ret.stream()
                    .map(ImmutableCachedRow::toColumnValueSetWithoutKievLive)
                    .limit(limit)
                    .collect(Collectors.toList());
            // attempts counts pages read and is at least one.
            scope.emit("attempts", attempts);
            scope.emit("useCache", 1);
            // The result carries the pinned timestamp, not TIMESTAMP_NOW.
            return BucketScanResult.of(new ReadResultList(rows), effectiveTimestamp);
        } catch (KievCacheException e) {
            log.warn("Failed to perform cached scan for bucket {}.", getDescription().getName(), e);
            scope.emit("useCache", 0);
            return delegate.scanValues(asOfTimestamp, limit,
                    dir, index, startingKeyValues, bounding, equalsOnlyKeys);
        }
    }

    @Override
    public long getNextIdentityValue() {
        return delegate.getNextIdentityValue();
    }

    /**
     * Builds one page at asOfTimestamp from snapshot rows in range, minus those the cache saw
     * change in (snapshot id, asOf], merged with the cache's versions for the same range. A
     * continuation key is returned only when the page came up short while the snapshot read was
     * full, so more snapshot rows may lie past its last key.
     */
    PaginatedResult scanOnce(long asOfTimestamp, int limit, Bucket.Direction dir, @NonNull ColumnSetDescription index,
                                    IndexValue startingKeyValues, Bucket.Bounding bounding, IndexValue equalsOnlyKeys,
                                    @NonNull  BucketSnapshotReader snapshot) throws KievCacheException {
        MetricsScope scope = Utils.getCurrentMetricsScope();
        final List<ImmutableCachedRow> fromSnapshot = Utils.withTimer(scope, "snapshotReadTime", () ->
            snapshot.scan(limit, dir, index, startingKeyValues, bounding, equalsOnlyKeys));
        scope.addProperty("snapshotReadRows", Long.toString(fromSnapshot.size()));
        // Snapshot is for exactly this asOfTimestamp.  No need to patch it with more updates.  Return immediately.
        if (asOfTimestamp == snapshot.getSnapshotTransactionId()) {
            return new PaginatedResult(fromSnapshot, Optional.empty());
        }

        // A snapshot row survives only when the cache holds no version of it, tombstone included,
        // in (snapshot id, asOf]; otherwise the cache side supplies its newer version or omits it
        // as deleted.
        List<ImmutableCachedRow> snapshotUnchanged = new LinkedList<>();
        for (ImmutableCachedRow row : fromSnapshot) {
            if (!cache.rowPresentIncludeTombstone(row.getHashRangeValue(), snapshot.getSnapshotTransactionId(),
                    asOfTimestamp)) {
                snapshotUnchanged.add(row);
            }
        }
        scope.addProperty("unchangedSnapshotRows", Long.toString(snapshotUnchanged.size()));

        // If the starting key may match several index values, fill its unprovided tail with NULL so that the cache
        // scan from it still includes index values that only share the provided prefix.
        IndexValue uniqueStartValue = startingKeyValues;
        if (null != startingKeyValues) {
            if (Bucket.Direction.ASCENDING == dir && Bucket.Bounding.EXCLUSIVE == bounding) {
                uniqueStartValue = startingKeyValues.fillTailWithNull();
            } else if (Bucket.Direction.DESCENDING == dir && Bucket.Bounding.INCLUSIVE == bounding) {
                uniqueStartValue = startingKeyValues.fillTailWithNull();
            }
        }

        // Reverse flips the merge comparator so descending pages merge in descending index order.
        final boolean reverse = dir == Bucket.Direction.DESCENDING;
        // A short snapshot read means the snapshot range is exhausted, so the cache is scanned
        // with no end key, the merge is cut to the limit and the page is final.
        if (fromSnapshot.size() < limit) {
            // If the snapshot has less rows than limit, then scan the complete range from the cache.
            List<ImmutableCachedRow> fromCache = cache.scan(uniqueStartValue, bounding == Bucket.Bounding.INCLUSIVE, null,
                    true, equalsOnlyKeys, limit, index, dir, snapshot.getSnapshotTransactionId(), asOfTimestamp);
            List<ImmutableCachedRow> merged = mergeRows(fromCache, snapshotUnchanged, index, reverse);
            if (merged.size() > limit) {
                merged = merged.subList(0, limit);
            }
            return new PaginatedResult(merged, Optional.empty());
        }

        // Snapshot has a full limit set.  May not be enough after applying deltas.
        IndexValue endKey = fromSnapshot.get(fromSnapshot.size() - 1).getIndexValueOrThrow(index);

        // The end key is inclusive, so cache versions at endKey itself merge into this page.
        List<ImmutableCachedRow> fromCache = cache.scan(uniqueStartValue, bounding == Bucket.Bounding.INCLUSIVE, endKey,
                true, equalsOnlyKeys, limit, index, dir, snapshot.getSnapshotTransactionId(), asOfTimestamp);

        if (fromCache.size() < limit) {
            // cache didn't fill the page; if the merge doesn't either, continue after the snapshot's last key
            List<ImmutableCachedRow> merged = mergeRows(fromCache, snapshotUnchanged, index, reverse);
            if (merged.size() >= limit) {
                return new PaginatedResult(merged.subList(0, limit), Optional.empty());
            }

            // endKey becomes the next page's exclusive start, so rows past it come from a fresh
            // snapshot read and cache scan.
            return new PaginatedResult(merged, Optional.of(endKey));
        }

        // OK let's just trim and move forward if for some reason we both hit the max limit again.
        List<ImmutableCachedRow> merged = mergeRows(fromCache, snapshotUnchanged, index, reverse);
        Preconditions.checkState(merged.size() >= limit);
        return new PaginatedResult(merged.subList(0, limit), Optional.empty());
    }

    /**
     * Merges two lists already sorted in scan order into one ordered by index value, negated when
     * reverse. An empty list returns the other list itself, not a copy; on equal keys the row from
     * sorted2 goes first.
     */
    private static List<ImmutableCachedRow> mergeRows(@NonNull List<ImmutableCachedRow> sorted1,
                                                      @NonNull List<ImmutableCachedRow> sorted2, @NonNull ColumnSetDescription index, boolean reverse) throws KievCacheException {

        MetricsScope scope = Utils.getCurrentMetricsScope();
        return Utils.withTimer(scope, "merge", () -> {
            if (sorted1.isEmpty()) {
                return sorted2;
            }

            if (sorted2.isEmpty()) {
                return sorted1;
            }

            Comparator<ImmutableCachedRow> comparator = (o1, o2) -> {
                IndexValue v1 = o1.getIndexValueOrThrow(index);
                IndexValue v2 = o2.getIndexValueOrThrow(index);
                int comp = v1.compareTo(v2);
                return reverse ? -comp : comp;
            };

            final List<ImmutableCachedRow> ret = new LinkedList<>();
            int i1 = 0;
            int i2 = 0;
            while(i1 < sorted1.size() || i2 < sorted2.size()) {
                if (i1 == sorted1.size()) {
                    ret.add(sorted2.get(i2++));
                } else if (i2 == sorted2.size()) {
                    ret.add(sorted1.get(i1++));
                } else if (comparator.compare(sorted1.get(i1), sorted2.get(i2)) < 0) {
                    ret.add(sorted1.get(i1++));
                } else {
                    ret.add(sorted2.get(i2++));
                }
            }

            ImmutableCachedRow pre = null;
            for (ImmutableCachedRow row : ret) {
                if (pre == null) {
                    pre = row;
                } else {
                    Preconditions.checkState(comparator.compare(pre, row) <= 0, "%s is not ahead of %s after merge.", pre, row);
                }
            }
            return ret;
        });
    }

    /**
     * One page of rows plus the optional key the next page should start after; a present key is
     * what keeps the loop in scanValues going.
     */
    public static class PaginatedResult {
        @NonNull
        private final List<ImmutableCachedRow> resultRows;

        @NonNull
        private final Optional<IndexValue> nextExclusiveStartKeyMaybe;

        public boolean moreRowsToRead() {
            return nextExclusiveStartKeyMaybe.isPresent();
        }

        private PaginatedResult(List<ImmutableCachedRow> rows, Optional<IndexValue> nextExclusiveStartKeyMaybe) {
            this.resultRows = rows;
            this.nextExclusiveStartKeyMaybe = nextExclusiveStartKeyMaybe;
        }

    }

    private void preconditionScanIndex(ColumnSetDescription index) {
        Preconditions.checkArgument(index != null,
                "Must provide an index");

        // the given index must be one of the bucket's indexes, looked up by name,
        // and must match the current metadata for that index
        ColumnSetDescription testIndex = getDescription().getIndex(index.getName());
        // Both failures throw IllegalArgumentException, which scanValues does not catch, so they
        // reach the caller rather than falling back.
        if (null == testIndex) {
            throw new IllegalArgumentException(
                "Couldn't find index '" + index.getName() + "' to scan bucket '" + getDescription().getName() + "'");
        } else if (!testIndex.equals(index)) {
            throw new IllegalArgumentException(
                "Index '" + index.getName() + "' provided to scan bucket '" + getDescription()
                    .getName() + "' doesn't match current metadata");
        }
    }

    // helper class to satisfy ReadResult
    private static class ReadResultList implements ReadResult {

        /**
         * Rows are fully built before this wrapper exists, so iterating touches neither the cache
         * nor the delegate.
         */
        private final Iterator<ColumnValueSet> iterator;

        public ReadResultList(List<ColumnValueSet> results) {
            iterator = results.iterator();
        }

        @Override public void close() {
            // nothing to do here
        }

        @Override public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override public ColumnValueSet next() {
            return iterator.next();
        }
    }

    /**
     * Math.round on a float caps at Integer.MAX_VALUE, so huge limits saturate instead of
     * overflowing; e.g. 5 gives 8 and then 200, and 500 gives 809.
     */
    private static int inflateLimit(int limit) {
        int adjusted = Math.round(limit * GOLDEN_RATIO);
        return Math.max(adjusted, 200);
    }
}
