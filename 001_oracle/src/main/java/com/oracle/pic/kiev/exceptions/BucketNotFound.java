/*
 * Checked exception for a missing bucket that builds its message from the bucket and data store
 * names and keeps both.
 */
package com.oracle.pic.kiev.exceptions;

public class BucketNotFound extends Exception {
    private final String bucketName;
    private final String dataStoreName;

    public BucketNotFound(String bucketName, String dataStoreName) {
        // For example, bucket orders in store main gives: Bucket 'orders' was not found in data
        // store 'main'.
        super("Bucket '" + bucketName + "' was not found in data store '" + dataStoreName + "'.");
        this.bucketName = bucketName;
        this.dataStoreName = dataStoreName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getDataStoreName() {
        return dataStoreName;
    }
}
