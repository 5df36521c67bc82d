package com.oracle.pic.kiev.cache;

import com.oracle.pic.kiev.ColumnValueSet;

import java.util.List;

/**
 * Reads tail transactions from kv store
 */
public interface BucketTailReader {
    /**
     * The cache uses this as the range (startTxnIdExclusive, endTxnId], so the start id is never
     * reloaded.
     */
    List<ColumnValueSet> tailRaw(long startTxnIdExclusive, long endTxnId) throws KievCacheException.UnsafeLoad;

    long getLatestTxnId();
}
