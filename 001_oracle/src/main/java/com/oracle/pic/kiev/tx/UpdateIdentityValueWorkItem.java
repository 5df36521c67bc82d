/*
 * Work item that sets a table's identity column to a new value and also carries the value it
 * expects to replace. It takes its bucket name and ID from the identity column key and reports no
 * bucket key. It exposes the update as a one-column value set, so TxCommitV1 writes it with null
 * keys under UPDATE_IDENTITY_COLUMN.
 */
package com.oracle.pic.kiev.tx;

import com.oracle.pic.kiev.ColumnValueSet;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateIdentityValueWorkItem implements WorkItem {
    private static final Logger LOG = LoggerFactory.getLogger(UpdateIdentityValueWorkItem.class);

    @NonNull
    final IdentityColumnKey identityColumnKey;

    @NonNull
    final Long expectedValue;

    @NonNull
    final Long updateValue;

    public UpdateIdentityValueWorkItem(IdentityColumnKey identityColumnKey, Long expectedValue, Long updateValue) {
        // Every construction logs this warning, so creating many items logs one line per item.
        LOG.warn("AutoIncremental column is not supported when upgrading to KaaS with fast commit algorith. " +
                "Please consider to deprecate this or implement on top of Kiev in your application.");
        this.identityColumnKey = identityColumnKey;
        this.expectedValue = expectedValue;
        this.updateValue = updateValue;
    }

    @Override
    public String getBucketName() {
        return identityColumnKey.getBucketName();
    }

    @Override
    public long getBucketID() {
        return identityColumnKey.getBucketID();
    }

    /**
     * Reports UPDATE_IDENTITY_COLUMN, which TxCommitV1 also writes for this item.
     */
    @Override
    public Type getType() {
        return Type.UPDATE_IDENTITY_COLUMN;
    }

    @Override
    public BucketKey getBucketKey() {
        // A null key makes TxCommitV1 store null keys in this item's payload contents.
        return null;
    }

    @Override
    public ColumnValueSet getValues() {
        // Builds a new set on each call holding only the column name and updateValue;
        // expectedValue is not included.
        return ColumnValueSet.newWithLong(identityColumnKey.getIdentityColumnName(), updateValue);
    }

    @NonNull
    public IdentityColumnKey getIdentityColumnKey() {
        return identityColumnKey;
    }

    @NonNull
    public Long getExpectedValue() {
        return expectedValue;
    }

    @NonNull
    public Long getUpdateValue() {
        return updateValue;
    }
}
