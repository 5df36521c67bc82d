/*
 * Reads a bucket snapshot by passing each scan to the raw bucket at one fixed transaction id and
 * wrapping the results as cached rows. Each row from the scan is copied into a list and marked
 * live, and a stale-transaction failure from the store becomes SnapshotStale. Unique-value reads
 * are not supported and throw.
 */
package com.oracle.pic.kiev.cache;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.RawBucket;
import com.oracle.pic.kiev.ReadResult;
import com.oracle.pic.kiev.exceptions.StaleTransactionException;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.apache.commons.lang.NotImplementedException;

public class BucketScanSnapshotReader implements BucketSnapshotReader {
    private final RawBucket rawBucket;
    private final long transactionId;

    public BucketScanSnapshotReader(@NonNull RawBucket rawBucket, long transactionId) {
        this.rawBucket = rawBucket;
        // Zero and negative ids are rejected with IllegalArgumentException, so every instance
        // holds a positive snapshot id.
        Preconditions.checkArgument(transactionId > 0, "Snapshot transaction id %s must be positive.", transactionId);
        this.transactionId = transactionId;
    }

    @Override
    public long getSnapshotTransactionId() {
        return transactionId;
    }

    @Override
    public List<ImmutableCachedRow> scan(int limit,
                                         Bucket.Direction dir,
                                         ColumnSetDescription index,
                                         IndexValue startingKeyValues,
                                         Bucket.Bounding bounding,
                                         IndexValue equalsOnlyKeys) throws KievCacheException.SnapshotStale {
        try {
            // A null starting key or equality filter is passed as null rather than converted to a
            // column value set.
            ReadResult readResult = rawBucket.scanValues(transactionId,
                    limit,
                    dir,
                    index,
                    null == startingKeyValues ? null : startingKeyValues.toColumnValueSet(),
                    bounding,
                    null == equalsOnlyKeys ? null : equalsOnlyKeys.toColumnValueSet()).getRows();
            List<ImmutableCachedRow> rows = new LinkedList<>();
            // Rows are copied in the order the raw scan yields them.
            while (readResult.hasNext()) {
                // Rows returned by the scan are live; mark them so.
                ColumnValueSet cvs = readResult.next().withString("KievLive", "Y");
                rows.add(new ImmutableCachedRow(cvs, rawBucket.getDescription()));
            }
           return rows;
        } catch (StaleTransactionException e) {
          throw new KievCacheException.SnapshotStale("Failed to perform scan from bucket " + rawBucket, e);
        }
    }

    @Override
    public Optional<ImmutableCachedRow> readUniqueValue(ColumnSetDescription index, IndexValue indexValue) {
        throw new NotImplementedException("readUniqueValue is not implemented in BucketScanSnapshotReader");
    }
}
