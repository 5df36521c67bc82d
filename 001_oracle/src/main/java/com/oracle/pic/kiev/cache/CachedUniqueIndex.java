/*
 * Holds one cached index as a sorted concurrent map from index value to that value's list of
 * versioned records, answering range scans and exact lookups for a transaction window. Writers
 * append rows or tombstones and trim old versions under the instance lock, while readers go to the
 * map without it. A scan narrows the map by equality prefix, direction, start and end keys, then
 * takes each value's version in the window and drops tombstones.
 */
package com.oracle.pic.kiev.cache;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.ColumnSetDescription;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import lombok.NonNull;

/**
 * An instance of this class would be used to store one possible index for a bucket. This is designed to be thread safe
 * by using ConcurrentSkipListMap and Synchronization on mutation.
 */
class CachedUniqueIndex {

    /**
     * Description used to build map keys from rows; tombstone requires incoming values to carry
     * this same description.
     */
    private final ColumnSetDescription description;
    /**
     * Sorted by IndexValue order; each entry holds the retained versions for one index value.
     */
    private final NavigableMap<IndexValue, IndexRecordList> indexData;

    public CachedUniqueIndex(ColumnSetDescription indexDescription) {
        description = indexDescription;
        indexData = new ConcurrentSkipListMap<>();
    }

    // Returns the rows in the given key range whose version in (fromExclusive, toInclusive] is not a tombstone.
    public List<ImmutableCachedRow> scanValues(@Nullable IndexValue startKey,
                                               boolean startKeyInclusive,
                                               @Nullable IndexValue endKey,
                                               boolean endKeyInclusive,
                                               @Nullable IndexValue equalOnly,
                                               int limit, @NonNull Bucket.Direction direction,
                                               long fromExclusive,
                                               long toInclusive) {
        if (direction == null) {
            throw new NullPointerException("direction");
        }

        // The end key must cover the whole index.
        if (null != endKey) {
            // End keys must cover the whole index; start keys and equality prefixes may be
            // partial.
            Preconditions.checkArgument(endKey.coversExact(), "End key %s doesn't cover all index.", endKey);
        }

        NavigableMap<IndexValue, IndexRecordList> matchedRecords = indexData;
        // An equality prefix limits the scan to keys from the prefix itself through its
        // null-filled form, both ends inclusive.
        if (equalOnly != null) {
            IndexValue minValue = equalOnly;
            IndexValue maxValue = equalOnly.fillTailWithNull();
            matchedRecords = indexData.subMap(minValue, true, maxValue, true);
        }

        boolean reverse = false;
        // Descending scans walk a reversed view, and reverse tells the bound helpers that firstKey
        // is now the largest key.
        if (Bucket.Direction.DESCENDING == direction) {
            matchedRecords = matchedRecords.descendingMap();
            reverse = true;
        }

        // Out-of-range start keys are settled before tailMap, because a sub-map view throws
        // IllegalArgumentException for keys outside its range; a key before every entry keeps the
        // whole view, one past every entry empties it.
        if (null != startKey) {
            if (greaterThanAll(matchedRecords, startKey, reverse)) {
                matchedRecords = Collections.emptyNavigableMap();
            } else if (!lessThanAll(matchedRecords, startKey, reverse)) {
                matchedRecords = matchedRecords.tailMap(startKey, startKeyInclusive);
            }
        }

        // The end key is settled the same way, so a key before every entry empties the view and
        // one past every entry keeps it.
        if (null != endKey) {
            if (lessThanAll(matchedRecords, endKey, reverse)) {
                matchedRecords = Collections.emptyNavigableMap();
            } else if (!greaterThanAll(matchedRecords, endKey, reverse)) {
                matchedRecords = matchedRecords.headMap(endKey, endKeyInclusive);
            }
        }

        // Each index value yields at most one version for the window, and tombstoned versions are
        // skipped before the limit is counted, so deletions never use up the limit.
        return matchedRecords.values().stream()
                .map(recordList -> recordList.rowAsOf(fromExclusive, toInclusive))
                .flatMap(o -> o.map(Stream::of).orElseGet(Stream::empty))
                .filter(record -> !record.isTombStoned())
                .limit(limit)
                .map(IndexRecord::getRowData)
                .collect(Collectors.toList());
    }

    // Synchronized to append one record at a time.
    public synchronized void append(@NonNull ImmutableCachedRow row) {
        // The first row for an index value creates its record list; later rows for that value
        // append to the same list.
        IndexValue indexValue = row.getIndexValueOrThrow(description);
        IndexRecordList list = indexData.computeIfAbsent(indexValue, key -> new IndexRecordList(description, indexValue));
        list.appendRecord(row);
    }

    // Add a tombstone record into the index record list at the specified asOfTimestamp.
    public synchronized void tombstone(@NonNull IndexValue indexValue, long asOfTimestamp) {
        Preconditions.checkState(indexValue.getIndexDescription().equals(description),
                "Index defined in %s is not the same with cached index %s.", indexValue, description);
        // A tombstone can be recorded for a value with no cached rows, creating a list just to
        // hold it.
        IndexRecordList list = indexData.computeIfAbsent(indexValue, key -> new IndexRecordList(description, indexValue));
        list.appendTombStone(asOfTimestamp);
    }

    /**
     * Asks every record list to trim at trimInclusive, sums the counts they report, and drops
     * index values whose lists end up empty.
     */
    public synchronized int trimRows(long trimInclusive) {
        Preconditions.checkArgument(trimInclusive > 0, "Trim txn id %s must be positive.", trimInclusive);

        // Clean all empty index values after trim.
        Set<IndexValue> emptyValues = new HashSet<>();
        int trimmedRecords = 0;
        for (Map.Entry<IndexValue, IndexRecordList> entry : indexData.entrySet()) {
            IndexRecordList recordList = entry.getValue();
            trimmedRecords += recordList.trimRowsBelow(trimInclusive);

            if (recordList.getVersionedRecords().isEmpty()) {
                emptyValues.add(entry.getKey());
            }
        }

        // Empty keys are removed only after the pass over the map ends.
        for (IndexValue value : emptyValues) {
            indexData.remove(value);
        }

        return trimmedRecords;
    }

    public Optional<IndexRecord> getUniqueValue(@NonNull IndexValue indexValue,
                                                long fromExclusive,
                                                long toInclusive) {
        // Only a value covering the whole index can be looked up; a missing key yields an empty
        // Optional rather than null.
        Preconditions.checkArgument(indexValue.coversExact(), "Index value %s doesn't match index.", indexValue);
        IndexRecordList list = indexData.get(indexValue);
        if (null == list) {
            return Optional.empty();
        }

        return list.rowAsOf(fromExclusive, toInclusive);
    }

    /**
     * True when key comes before every key in scan order, and for an empty map; with reverse the
     * view is descending, so for keys 3, 5, 7 and key 9 the test 9 > 7 gives true.
     */
    private static <K extends Comparable<K>, V> boolean lessThanAll(@NonNull NavigableMap<K, V> map, K key,
                                                                    boolean reverse) {
        if (map.isEmpty()) {
            return true;
        }
        K firstKey = map.firstKey();
        return reverse? key.compareTo(firstKey) > 0 : key.compareTo(firstKey) < 0;
    }

    /**
     * True when key comes after every key in scan order, and for an empty map; ascending keys 3,
     * 5, 7 with key 8 give 8 > 7, so true.
     */
    private static <K extends Comparable<K>, V> boolean greaterThanAll(@NonNull NavigableMap<K, V> map, K key,
                                                                       boolean reverse) {
        if (map.isEmpty()) {
            return true;
        }
        K lastKey = map.lastKey();
        return reverse ? key.compareTo(lastKey) < 0 : key.compareTo(lastKey) > 0;
    }

    public ColumnSetDescription getDescription() {
        return description;
    }
}
