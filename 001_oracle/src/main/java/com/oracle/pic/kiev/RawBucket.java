/*
 * Defines read access to a single bucket, where every read takes a transaction id to select the
 * transaction it runs in. Reads can fetch one key or a batch of keys through a named index, or
 * scan in a direction from start values.
 */
package com.oracle.pic.kiev;

import java.util.Set;

public interface RawBucket extends BucketMetadata {
    @Override
    RawDataStore getDataStore();

    ReadResult getValue(long transactionId, String indexName, ColumnValueSet keyValues);

    BucketScanResult batchGetValue(long transactionId, String indexName, Set<ColumnValueSet> keyValues);

    /**
     * Matches on a partial key through the named index and returns at most limit rows.
     */
    ReadResult getValues(long transactionId, String indexName, ColumnValueSet partialKeyValues, int limit);

    BucketScanResult scanValues(long transactionId,
                                int limit,
                                Bucket.Direction direction,
                                ColumnSetDescription scanCols,
                                ColumnValueSet startValues,
                                Bucket.Bounding bounding);

    /**
     * Same scan as the other overload, further narrowed by the given partial column values.
     */
    BucketScanResult scanValues(long transactionId,
                                int limit,
                                Bucket.Direction direction,
                                ColumnSetDescription scanCols,
                                ColumnValueSet startValues,
                                Bucket.Bounding bounding,
                                ColumnValueSet partialValues);

    /**
     * Returns the next value of the bucket's identity sequence.
     */
    long getNextIdentityValue();
}
