package com.oracle.pic.kiev;

import com.oracle.pic.kiev.exceptions.BucketAlreadyExists;
import com.oracle.pic.kiev.exceptions.BucketNotFound;
import com.oracle.pic.kiev.exceptions.ColumnAlreadyExists;
import com.oracle.pic.kiev.exceptions.IndexAlreadyExists;
import com.oracle.pic.kiev.exceptions.UniqueIndexCreationFailedException;

import java.util.List;

/**
 * Adds transactions and bucket schema changes to DataStoreBase. Because close() there throws no
 * IOException, a store can sit in try-with-resources without catching IOException.
 */
public interface DataStore extends DataStoreBase {

    /**
     * Interface fields are implicitly public static final. At -1 it is negative, so it cannot
     * equal any non-negative timestamp value.
     */
    long TIMESTAMP_NOW = -1L;

    /**
     * Create a new read-write transaction using {@code transactionDesc} as its transaction description.
     *
     * @param transactionDesc transaction description to use
     * @return a {@link Transaction} object that supports all needed operations
     */
    Transaction beginTransaction(String transactionDesc);

    /**
     * Start a read-only transaction using {@code transactionDesc} as its transaction description.
     *
     * @param transactionDesc transaction description to use
     * @param timestamp time to read the object from
     * @return a {@link Transaction} object that supports read-only operations
     */
    Transaction beginReadOnlyTransaction(String transactionDesc, long timestamp);

    /**
     * Create a new empty bucket with given name, description
     *
     * @param bucketDescription a {@link BucketDescription} of the bucket to be created, columns and indexes described in it will be created too
     * @return a {@link Bucket} that can be used inside a <code>Transaction</code>
     * @throws BucketAlreadyExists if a bucket with same name already exists
     * @throws IndexAlreadyExists if an index cannot be created
     */
    Bucket createBucket(BucketDescription bucketDescription) throws BucketAlreadyExists, IndexAlreadyExists;

    /**
     * Enumerate all buckets in the database
     *
     * @return a {@link List} of all bucket descriptions in the database
     */
    List<BucketDescription> enumerateBuckets();

    /**
     * Get a bucket by name
     *
     * @param bucketName the bucket name
     * @return a <code>Bucket</code> reference to be used in API operations
     */
    Bucket getBucket(String bucketName);

    /**
     * Add a new column to a bucket
     *
     * @param bucketName the name of the bucket
     * @param column to be added
     * @throws ColumnAlreadyExists if a column with the same name already exists.
     */
    void addColumnToBucket(String bucketName, ColumnDescription column) throws ColumnAlreadyExists;

    /**
     * Add a new index to a bucket
     *
     * @param bucketName the name of the bucket
     * @param index a {@link ColumnSetDescription} that describes the new index
     * @throws IndexAlreadyExists if the index already exists.
     * @throws UniqueIndexCreationFailedException if a unique index cannot be created.
     */
    void addIndexToBucket(String bucketName, ColumnSetDescription index) throws IndexAlreadyExists, UniqueIndexCreationFailedException;

    /**
     * Drops a whole bucket
     *
     * @param bucketName the bucket name to be dropped
     * @return true if drop is successfully executed
     * @throws BucketNotFound if the bucket does not exist
     */
    boolean dropBucket(String bucketName) throws BucketNotFound;

}
