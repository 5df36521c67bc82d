package com.oracle.pic.kiev;

/**
 * BucketMetadata has the information about a bucket: its ID, description and data store.
 */
public interface BucketMetadata {
    /**
     * The unique ID for the bucket.
     *
     * @return The unique ID for the bucket.
     */
    long getID();

    /**
     * Get the bucket description
     *
     * @return The bucket description
     */
    BucketDescription getDescription();

    /**
     * Bucket overrides this with a return type of DataStore, which Java allows only when DataStore
     * is a subtype of DataStoreBase.
     */
    DataStoreBase getDataStore();
}
