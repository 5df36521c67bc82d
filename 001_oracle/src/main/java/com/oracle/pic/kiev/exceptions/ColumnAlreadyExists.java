/*
 * Checked exception for a column that already exists in a bucket, keeping the bucket and column
 * names with a message given by the caller and no cause.
 */
package com.oracle.pic.kiev.exceptions;

public class ColumnAlreadyExists extends Exception {
    private final String bucketName;
    private final String columnName;

    public ColumnAlreadyExists(String bucketName, String columnName, String message) {
        super(message);
        this.bucketName = bucketName;
        this.columnName = columnName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getColumnName() {
        return columnName;
    }
}
