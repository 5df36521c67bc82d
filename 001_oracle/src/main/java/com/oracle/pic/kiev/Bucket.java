package com.oracle.pic.kiev;

import com.oracle.pic.kiev.exceptions.DuplicateKeyException;

import java.util.Set;

/**
 * Bucket represents a table in Kiev with all the operations supported in it.
 */
public interface Bucket extends BucketMetadata {
    /**
     * The direction for scanning values.
     */
    enum Direction {
        /**
         * Scan values starting with the lowest value, up to the highest value.
         */
        ASCENDING,
        /**
         * Scan values starting with the highest value, down to the lowest value.
         */
        DESCENDING;

        /**
         * Maps each direction to the opposite one, so calling reverse twice gives back the
         * starting direction. A new Direction constant would fall into the ASCENDING branch here
         * and reverse to ASCENDING.
         */
        public Direction reverse() {
            return this == ASCENDING ? DESCENDING : ASCENDING;
        }

    }

    /**
     * Bounding for determining how to treat a limit or a range boundary is: INCLUSIVE or EXCLUSIVE.
     */
    enum Bounding {
        /**
         * The range will or limit will include an exact match of the values.
         */
        INCLUSIVE,

        /**
         * The range will or limit will not include an exact match of the values.
         */
        EXCLUSIVE
    }

    /**
     * Get the value of a key from HashRangeIndex.
     *
     * @param transaction A transaction to manipulate, it can't be null
     * @param key The key to find associated values with that must include all hash and range keys for HashRangeIndex.
     * @return It returns consists of a ColumnValueSet or null if nothing found with the key.
     */
    ReadResult getValue(Transaction transaction, ColumnValueSet key);

    /**
     * Get the value of a key from the given index.
     *
     * @param transaction A transaction to manipulate, it can't be null
     * @param indexName The name of the index to use to get this value
     * @param key The key to find associated values with that must include all hash and range keys for the given index.
     * @return It returns consists of a ColumnValueSet or null if nothing found with the key.
     */
    ReadResult getValue(Transaction transaction, String indexName, ColumnValueSet key);

    /**
     * Perform multiple getValue operations on an index in a single batch.
     * The key set (in addition to the keys) must include the index's copy of the version column.
     *
     * @param transaction A transaction to manipulate, it can't be null.
     * @param indexName The name of the index to use to get this value.
     * @param keys The keys to find associated values, each of which must include all hash and range keys for the
     *             given index and version column (the names and kinds of columns as those found in the ColumnSetDescription).
     *             All keys must have the same set of keys (same names, kinds and orders).
     * @return It returns consists of a ColumnValueSet or null if nothing found with the key.
     */
    ReadResult batchGetValue(Transaction transaction, String indexName, Set<ColumnValueSet> keys);

    /**
     * Get the values for a key.  The key must include all hash and range
     * columns.
     *
     * @param transaction A transaction to manipulate, it can't be null
     * @param indexName The name of the index to use to get these values
     * @param key The key to find associated values with.
     * @param limit limit the number of returned items
     * @return It returns consists of a ColumnValueSet or null if nothing found with the key.
     */
    ReadResult getValues(Transaction transaction, String indexName, ColumnValueSet key, int limit);

    /**
     * Scan values asked for based on the index values according to the direction and range.
     * It returns consists of a ColumnValueSet or null if nothing found with the key.
     *
     * @param transaction A transaction to manipulate, it can't be null
     * @param direction The direction to scan values.
     * @param rangeStartKey The rangeStartKey to scan values.
     * @param rangeStartBounding The range boundary to scan values.
     * @return It returns consists of a ColumnValueSet or null if nothing found with the key.
     */
    ReadResult rangeGetValues(Transaction transaction, int limit, Direction direction, ColumnValueSet rangeStartKey,
                              Bounding rangeStartBounding);

    /**
     * Scan values asked for based on the index values according to the direction and range.
     * It returns consists of a ColumnValueSet or null if nothing found with the key.
     *
     * @param transaction A transaction to manipulate, it can't be null
     * @param direction The direction to scan values.
     * @param rangeStartKey The rangeStartKey to scan values.
     * @param rangeStartBounding The range boundary to scan values.
     * @param rangeEndKey The rangeEndKey to stop scan values.
     * @return It returns consists of a ColumnValueSet or null if nothing found with the key.
     */
    ReadResult rangeGetValues(Transaction transaction, int limit, Direction direction, ColumnValueSet rangeStartKey,
                              Bounding rangeStartBounding, ColumnValueSet rangeEndKey);

    /**
     * Get the value of a key from HashRangeIndex, without a transaction.
     *
     * @param transactionId The transaction ID.
     * @param key The key to find associated values with that must include all hash and range keys for HashRangeIndex.
     * @return It returns consists of a ColumnValueSet or null if nothing found with the key.
     */
    ReadResult nonTransactionalGetValue(long transactionId, ColumnValueSet key);

    /**
     * Get the value of a key from the given index, without a transaction.
     *
     * @param transactionId The transaction ID.
     * @param indexName The name of the index to use to get this value
     * @param key The key to find associated values with that must include all hash and range keys for the given index.
     * @return It returns consists of a ColumnValueSet or null if nothing found with the key.
     */
    ReadResult nonTransactionalGetValue(long transactionId, String indexName, ColumnValueSet key);

    /**
     * Perform multiple getValue operations on an index in a single batch.
     * The key set (in addition to the keys) must include the index's copy of the version column.
     *
     * @param transactionId The transaction ID.
     * @param indexName The name of the index to use to get this value.
     * @param keys The keys to find associated values, each of which must include all hash and range keys for the
     *             given index and version column (the names and kinds of columns as those found in the ColumnSetDescription).
     *             All keys must have the same set of keys (same names, kinds and orders).
     * @return It returns consists of a ColumnValueSet or null if nothing found with the key.
     */
    BucketScanResult batchNonTransactionalGetValue(long transactionId, String indexName, Set<ColumnValueSet> keys);

    /**
     * Scan values asked for based on the index values according to the direction and range.
     * It returns consists of a ColumnValueSet or null if nothing found with the key.
     *
     * @param transactionId The transaction ID.
     * @param limit limit the number of returned items
     * @param direction The direction to scan values.
     * @param columns  The set of columns to return.
     * @param rangeStartKey The rangeStartKey to scan values.
     * @param rangeStartBounding The range boundary to scan values.
     * @return It returns consists of a ColumnValueSet or null if nothing found with the key.
     */
    BucketScanResult scanValues(long transactionId, int limit, Direction direction, ColumnSetDescription columns,
                                ColumnValueSet rangeStartKey, Bounding rangeStartBounding);

    /**
     * Scan values asked for based on the index values according to the direction and range.
     * It returns consists of a ColumnValueSet or null if nothing found with the key.
     *
     * @param transactionId The transaction ID.
     * @param limit limit the number of returned items
     * @param direction The direction to scan values.
     * @param columns  The set of columns to return.
     * @param rangeStartKey The rangeStartKey to scan values.
     * @param rangeStartBounding The range boundary to scan values.
     * @param rangeEndKey The rangeEndKey to stop scan values.
     * @return It returns consists of a ColumnValueSet or null if nothing found with the key.
     */
    BucketScanResult scanValues(long transactionId, int limit, Direction direction, ColumnSetDescription columns,
                                ColumnValueSet rangeStartKey, Bounding rangeStartBounding, ColumnValueSet rangeEndKey);
    /**
     * Put the value for a key.
     *
     * @param txn The transaction.
     * @param key The key to find associated values with.
     * @param values The values to be stored.
     * @return It returns consists of a ColumnValueSet whose key is the same as the key passed in
     * plus the new version of the value.
     */
    ColumnValueSet putValue(Transaction txn, ColumnValueSet key, ColumnValueSet values) throws DuplicateKeyException;

    /**
     * Set the value for a key.
     *
     * @param txn The transaction.
     * @param key The key to find associated values with.
     * @param values The values to be stored.
     * @return It returns consists of a ColumnValueSet whose key is the same as the key passed in
     * plus the new version of the value.
     */
    ColumnValueSet setValue(Transaction txn, ColumnValueSet key, ColumnValueSet values);

    /**
     * Delete the value for a key.
     *
     * @param txn The transaction.
     * @param key The key to delete
     */
    void deleteValue(Transaction txn, ColumnValueSet key);

    /**
     * Return the DataStore associated with this Bucket.
     */
    @Override
    DataStore getDataStore();
}
