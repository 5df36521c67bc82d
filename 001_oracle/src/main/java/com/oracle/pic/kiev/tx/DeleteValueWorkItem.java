/*
 * Work item that deletes the entry named by its BucketKey. Bucket name and ID are read from that
 * key, and getValues returns null because a delete carries no column values.
 */
package com.oracle.pic.kiev.tx;

import com.oracle.pic.kiev.ColumnValueSet;

import lombok.Value;

@Value
public class DeleteValueWorkItem implements WorkItem {
    private final BucketKey bucketKey;

    @Override
    public String getBucketName() {
        return bucketKey.getBucketName();
    }

    @Override
    public long getBucketID() {
        return bucketKey.getBucketID();
    }

    @Override
    public Type getType() {
        return Type.DELETE;
    }

    @Override
    public BucketKey getBucketKey() {
        return bucketKey;
    }

    @Override
    public ColumnValueSet getValues() {
        return null;
    }
}
