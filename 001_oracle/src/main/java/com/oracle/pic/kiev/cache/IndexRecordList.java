package com.oracle.pic.kiev.cache;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.oracle.pic.kiev.ColumnSetDescription;

import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentSkipListMap;

import lombok.NonNull;
import lombok.Value;
import lombok.extern.slf4j.Slf4j;

/**
 * Versions of one index value, keyed by txnId in ascending order. Writers are synchronized. Reads
 * go through the concurrent skip-list map without taking the lock.
 */
@Value
@Slf4j
public final class IndexRecordList {
    @NonNull
    private final NavigableMap<Long, IndexRecord> versionedRecords;
    @NonNull
    private final ColumnSetDescription indexDescription;
    @NonNull
    private final IndexValue indexValue;

    public IndexRecordList(ColumnSetDescription indexDescription, IndexValue indexValue) {
        this.indexDescription = indexDescription;
        this.indexValue = indexValue;
        versionedRecords = new ConcurrentSkipListMap<>();
    }

    /**
     * txnIds must only increase. The one exception is a record on the same txnId as a tombstone
     * tip, which replaces that tombstone. A lower txnId, or an equal one over a live record,
     * throws IllegalStateException.
     */
    public synchronized void appendRecord(ImmutableCachedRow row) {
        long txnId = row.getKievTxnId();
        IndexValue value = row.getIndexValueOrThrow(indexDescription);
        // The row must carry exactly the index value this list is keyed on.
        Preconditions.checkState(value.equals(indexValue),
                "New row %s doesn't contain index value %s", row, indexValue);

        if (!versionedRecords.isEmpty() && txnId <= versionedRecords.lastKey()) {
            if (txnId == versionedRecords.lastKey()) {
                // Only a tombstone on the same txnId may be overwritten with a new record.
                Map.Entry<Long, IndexRecord> tip = versionedRecords.lastEntry();
                Preconditions.checkState(tip.getValue().isTombStoned(), "Existing record is %s. Cannot append %s with same TxnId.", tip, row);
                versionedRecords.put(txnId, IndexRecord.newRecord(txnId, row, indexValue));
            } else {
                throw new IllegalStateException("KievTxnId in " + row + " is lower than tip of record list " + versionedRecords.lastKey());
            }
        } else {
            versionedRecords.put(txnId, IndexRecord.newRecord(txnId, row, indexValue));
        }
    }

    /**
     * A tombstone at the same txnId as the tip leaves the tip unchanged. A lower txnId throws.
     */
    public synchronized void appendTombStone(long txnId) {
        if (versionedRecords.isEmpty()) {
            versionedRecords.put(txnId, IndexRecord.newTombstone(txnId, indexValue));
            return;
        }
        Map.Entry<Long, IndexRecord> tip = versionedRecords.lastEntry();
        if (txnId > tip.getKey()) {
            versionedRecords.put(txnId, IndexRecord.newTombstone(txnId, indexValue));
        } else if (txnId == tip.getKey()) {
            // A record already exists on this txnId, so the tombstone is skipped.
            log.debug("Skip tombstone for index value {}, because record {} is on the same txnId.", indexValue, tip.getValue());
        } else {
            throw new IllegalStateException("KievTxnId " + txnId + " for tombstone is lower than tip of record list " + tip);
        }
    }

    /**
     * Get the latest IndexRecord at or below txnId.
     *
     * @param txnId the timestamp
     * @return Optional of the IndexRecord visible at txnId
     */
    public Optional<IndexRecord> rowAsOf(long txnId) {
        // With -1 as the lower bound, any txnId of 0 or more can be returned.
        return rowAsOf(-1L, txnId);
    }

    /**
     * Get the IndexRecord that is visible at txnId.
     *
     * @param fromTxnIdExclusive excluded, records at or below this txnId are not returned
     * @param txnId the timestamp
     * @return Optional of the IndexRecord visible at txnId
     */
    public Optional<IndexRecord> rowAsOf(long fromTxnIdExclusive, long txnId) {
        // Example: records at 5 and 9. rowAsOf(7) gives 5. rowAsOf(5, 7) gives empty, because 5 is
        // not above 5.
        Map.Entry<Long, IndexRecord> entry = versionedRecords.floorEntry(txnId);
        if (null != entry && entry.getKey() > fromTxnIdExclusive) {
            return Optional.of(entry.getValue());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Removes every version at or below kievTxnId, the bound included, and returns how many were
     * removed.
     */
    public synchronized int trimRowsBelow(long kievTxnId) {
        if (versionedRecords.isEmpty()) {
            return 0;
        }
        SortedMap<Long, IndexRecord> head = versionedRecords.headMap(kievTxnId, true);
        // The head map is a live view, so its keys are copied before removing from the backing
        // map.
        Set<Long> clone = ImmutableSet.copyOf(head.keySet());
        clone.forEach(versionedRecords::remove);
        return clone.size();
    }
}
