/*
 * Checked exception for an index missing from a bucket in a data store, keeping all three names
 * and building the message from them.
 */
package com.oracle.pic.kiev.exceptions;

public class IndexNotFound extends Exception {
    private final String indexName;
    private final String bucketName;
    private final String dataStoreName;

    public IndexNotFound(String indexName, String bucketName, String dataStoreName) {
        // The index and store names are quoted but the bucket name is not. For example, byName,
        // users and main give: Index 'byName' was not found in bucket users data store 'main'.
        super("Index '" + indexName + "' was not found in bucket " + bucketName + " data store '" +
                dataStoreName + "'.");
        this.bucketName = bucketName;
        this.dataStoreName = dataStoreName;
        this.indexName = indexName;
    }

    public String getIndexName() {
        return indexName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getDataStoreName() {
        return dataStoreName;
    }
}
