/*
 * Checked exception for a failed unique index creation, keeping the index name, the bucket name
 * and the conflicting key values.
 */
package com.oracle.pic.kiev.exceptions;

import com.oracle.pic.kiev.ColumnValueSet;

public class UniqueIndexCreationFailedException extends Exception {
    private final String indexName;
    private final String bucketName;
    private final ColumnValueSet keyValues;

    public ColumnValueSet getKeyValues() {
        return keyValues;
    }

    public String getIndexName() {
        return indexName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public UniqueIndexCreationFailedException(String message, String indexName, String bucketName,
                                              ColumnValueSet keyValues) {
        // Unlike DuplicateKeyException, nothing is parsed from the message, so the getters return
        // exactly the constructor arguments, including nulls.
        super(message);
        this.keyValues = keyValues;
        this.bucketName = bucketName;
        this.indexName = indexName;
    }
}
