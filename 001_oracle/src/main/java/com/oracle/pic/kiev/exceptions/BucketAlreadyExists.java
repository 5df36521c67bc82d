/*
 * Checked exception for a bucket that already exists, carrying the bucket name with the message
 * and cause.
 */
package com.oracle.pic.kiev.exceptions;

public class BucketAlreadyExists extends Exception {
    private final String bucketName;

    public BucketAlreadyExists(String bucketName, String message, Exception cause) {
        super(message, cause);
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }
}
