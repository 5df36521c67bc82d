/*
 * Defines the storage side of a data store: connecting, initializing, and creating, listing,
 * altering and dropping buckets. Buckets come back as RawBucket for transactional reads.
 */
package com.oracle.pic.kiev;

import com.oracle.pic.kiev.exceptions.BucketAlreadyExists;
import com.oracle.pic.kiev.exceptions.BucketNotFound;
import com.oracle.pic.kiev.exceptions.ColumnAlreadyExists;
import com.oracle.pic.kiev.exceptions.IndexAlreadyExists;
import com.oracle.pic.kiev.exceptions.UniqueIndexCreationFailedException;

import java.util.List;

/**
 * The DataStore represents the data and index storage for a collection of Buckets.
 */
public interface RawDataStore extends DataStoreBase {

    void connect();

    void initialize();

    /**
     * Throws when the bucket or one of its indexes already exists.
     */
    RawBucket createBucket(BucketDescription desc) throws BucketAlreadyExists, IndexAlreadyExists;

    RawBucket getBucket(String name);

    List<BucketDescription> enumerateBuckets();

    void addColumnToBucket(String bucketName, ColumnDescription description) throws ColumnAlreadyExists;

    /**
     * Throws when the index exists or a unique index cannot be built.
     */
    void addIndexToBucket(String bucketName, ColumnSetDescription index) throws IndexAlreadyExists,
            UniqueIndexCreationFailedException;

    /**
     * Throws BucketNotFound when no bucket has that name.
     */
    boolean dropBucket(String bucketName) throws BucketNotFound;

}
