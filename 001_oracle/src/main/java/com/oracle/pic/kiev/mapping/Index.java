/*
 * Reads rows through a non-unique secondary index: the key object is written to columns and
 * reduced to the index's columns, then passed with a row limit to the mapped bucket's index
 * lookup.
 */
package com.oracle.pic.kiev.mapping;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.Transaction;

import java.util.List;

/**
 * Class for interacting with non-unique secondary indexes
 */
public class Index<K, V> extends IndexBase<K, V> {

    /**
     * Unique indexes are refused here; the super constructor already fails when the index name is
     * unknown.
     */
    Index(MappedValueBucket<?, ?, V, ?> bucket, String indexName, Class<K> keyClass) {
        super(bucket, indexName, keyClass);
        Preconditions.checkArgument(!getIndex().isUnique(), "Index %s is unique", getIndex().getName());
    }

    /**
     * Get values by secondary index key.
     */
    public List<V> get(Transaction txn, K key, int limit) {
        ColumnValueSet cvs = keyWriter().toColumns(key);
        // Only the index's own columns are kept in the lookup key.
        ColumnValueSet keyCVS = cvs.copy(getIndex());
        List<V> results = getMappedBucket().getByIndexKeys(txn, getIndex().getName(), keyCVS, limit);
        return results;
    }
}
