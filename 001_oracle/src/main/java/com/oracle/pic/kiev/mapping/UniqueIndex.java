package com.oracle.pic.kiev.mapping;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.Transaction;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Implementation of querying by unique index.
 *
 * @param <K> the type representing the sparse key columns of the index
 * @param <V> the type representing values retrieved from the index
 */
public class UniqueIndex<K, V> extends IndexBase<K, V> {

    UniqueIndex(
        final MappedValueBucket<?, ?, V, ?> bucket,
        final String indexName,
        final Class<K> keyClass) {
        super(bucket, indexName, keyClass);
        // Rejects non-unique indexes at construction, so the single-result lookups below can rely
        // on uniqueness.
        Preconditions.checkArgument(getIndex().isUnique(), "Index %s is not unique", indexName);
    }

    /**
     * Returns the value stored with the given index key, if it exists.  There can be at most one row
     * returned as this index is unique.
     *
     * @param txn the transaction to use for the query
     * @param key the key to query
     */
    public Optional<V> get(Transaction txn, K key) {
        final ColumnValueSet cvs = keyWriter().toColumns(key);
        // Restricts the written key to the index columns before querying by the index name.
        final ColumnValueSet keyCVS = cvs.copy(getIndex());
        List<V> results = getMappedBucket().getByIndexKeys(txn, getIndex().getName(), keyCVS);
        // A unique index should never return more than one row, so more than one result is treated
        // as corrupt state rather than silently picking one.
        if (results.size() > 1) {
            throw new IllegalStateException("get by unique index returned > 1 result: " + results);
        }
        return results.stream().findFirst();
    }

    /**
     * Returns all of the values found with the given unique keys, if they exist.  This index
     * is unique, so there is only one possible result for each key.
     *
     * @param txn the transaction to use for the query
     * @param keys the keys to query
     */
    public List<V> batchGet(Transaction txn, Set<K> keys) {
        // Keys are collected into a set of index-column sets, so duplicate keys are queried only
        // once. The order of the returned list is not tied to the input.
        Set<ColumnValueSet> cvsSet = keys.stream()
            .map(k -> keyWriter().toColumns(k).copy(getIndex()))
            .collect(Collectors.toSet());
        return getMappedBucket().getByIndexKeys(txn, getIndex().getName(), cvsSet);
    }

    /**
     * Returns the value stored with the given index key, if it exists, using the latest value
     * available.  There can be at most one row returned as this index is unique.
     *
     * @param key the key to query
     */
    public Optional<V> get(K key) {
        final ColumnValueSet cvs = keyWriter().toColumns(key);
        final ColumnValueSet keyCVS = cvs.copy(getIndex());
        // -1 reads the latest values outside any transaction. Unlike the transactional get, this
        // path performs no more-than-one check.
        return getMappedBucket().nonTransactionalGetWithKeys(-1L, getIndex().getName(), keyCVS);
    }

    /**
     * Returns all of the values found with the given unique keys, if they exist, using the latest versions
     * of values available.  This index is unique, so there is only one possible result for each key.
     *
     * @param keys the keys to query
     */
    public List<V> batchGet(Set<K> keys) {
        Set<ColumnValueSet> cvsSet = keys.stream()
            .map(k -> keyWriter().toColumns(k).copy(getIndex()))
            .collect(Collectors.toSet());
        return getMappedBucket().nonTransactionalGetWithKeys(-1L, getIndex().getName(), cvsSet);
    }
}
