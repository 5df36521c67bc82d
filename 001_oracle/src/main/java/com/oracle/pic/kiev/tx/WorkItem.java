package com.oracle.pic.kiev.tx;

import com.oracle.pic.kiev.ColumnValueSet;

/**
 * Represents a work item in a bucket; The work item can be a set, a delete or an
 * identity column update.
 */
public interface WorkItem {
    /**
     * TxCommitV1 maps these by name to WriteType, which has no SET.
     */
    enum Type {SET, DELETE, UPDATE_IDENTITY_COLUMN}

    String getBucketName();

    long getBucketID();

    Type getType();

    BucketKey getBucketKey();

    ColumnValueSet getValues();
}
