/*
 * Holds one SET work item: the target bucket key, the column values to write, and two test flags
 * fixed at construction. Bucket name and ID are read through the bucket key, and updateInstead is
 * the only field that can change after construction.
 */
package com.oracle.pic.kiev.tx;

import com.oracle.pic.kiev.ColumnValueSet;

/**
 * Set work item is an actual body which should be added to a specific bucket to storage.
 */
public class SetValueWorkItem implements WorkItem {

    private final BucketKey bucketKey;
    private final ColumnValueSet columnValues;
    private final boolean testExists;
    private final boolean testUniqueIndexes;
    /**
     * Starts false in the constructor and changes only through setUpdateInstead.
     */
    private boolean updateInstead;

    public SetValueWorkItem(BucketKey bucketKey, ColumnValueSet columnValues, boolean testExists,
            boolean testUniqueIndexes) {
        this.bucketKey = bucketKey;
        this.columnValues = columnValues;
        this.testExists = testExists;
        this.testUniqueIndexes = testUniqueIndexes;
        this.updateInstead = false;
    }

    @Override
    public BucketKey getBucketKey() {
        return bucketKey;
    }

    @Override
    public String getBucketName() {
        // Delegates to bucketKey, which the constructor does not null-check, so a null key fails
        // here and in getBucketID with NullPointerException.
        return bucketKey.getBucketName();
    }

    @Override
    public long getBucketID() {
        return bucketKey.getBucketID();
    }

    @Override
    public ColumnValueSet getValues() {
        return columnValues;
    }

    @Override
    public Type getType() {
        return Type.SET;
    }

    @Override
    public String toString() {
        String text = "SET: " + bucketKey + " : " + columnValues;
        return text;
    }

    public void setUpdateInstead(boolean updateInstead) {
        this.updateInstead = updateInstead;
    }

    public boolean getUpdateInstead() {
        return updateInstead;
    }

    public boolean testExists() {
        return testExists;
    }

    public boolean testUniqueIndexes() {
        return testUniqueIndexes;
    }
}
