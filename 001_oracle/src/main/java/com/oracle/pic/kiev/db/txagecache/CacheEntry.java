/*
 * Holds one immutable observation pairing a transaction id with the monotonic nanosecond clock
 * reading taken when it was seen. Equality and hashing use both fields, so the same id seen at two
 * different times gives two distinct entries.
 */
package com.oracle.pic.kiev.db.txagecache;

import java.beans.ConstructorProperties;

/**
 * An entry in {@link TransactionAgeCache}.
 */

public final class CacheEntry {

    private final long currentTxnId;

    /**
     * Tracks the clock time when this cache entry was observed to exist as the most recently committed transaction
     * (monotonic nanoseconds since an arbitrary fixed instant).
     */
    private final long timestamp;

    @Override
    public String toString() {
        return String.format("(%d, %d)", currentTxnId, timestamp);
    }

    @ConstructorProperties({"currentTxnId", "timestamp"})
    public CacheEntry(long currentTxnId, long timestamp) {
        this.currentTxnId = currentTxnId;
        this.timestamp = timestamp;
    }

    public long getCurrentTxnId() {
        return this.currentTxnId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CacheEntry)) return false;
        final CacheEntry other = (CacheEntry) o;
        if (this.getCurrentTxnId() != other.getCurrentTxnId()) return false;
        if (this.getTimestamp() != other.getTimestamp()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $currentTxnId = this.getCurrentTxnId();
        // Folds the 64-bit value into 32 bits by XORing its high half into its low half. For
        // example, 0x1_00000002 folds to 1 ^ 2 = 3, and the accumulator goes from 1 to 1 * 59 + 3
        // = 62.
        result = result * PRIME + (int) ($currentTxnId >>> 32 ^ $currentTxnId);
        final long $timestamp = this.getTimestamp();
        result = result * PRIME + (int) ($timestamp >>> 32 ^ $timestamp);
        return result;
    }

}
