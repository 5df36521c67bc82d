/*
 * Checked exception for an index that already exists, carrying the index name, message and cause.
 */
package com.oracle.pic.kiev.exceptions;

public class IndexAlreadyExists extends Exception {
    private final String indexName;

    public IndexAlreadyExists(String indexName, String message, Exception cause) {
        super(message, cause);
        this.indexName = indexName;
    }

    public String getIndexName() {
        return indexName;
    }
}
