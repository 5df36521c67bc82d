package com.oracle.pic.kiev.mapping;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.mapping.impl.RootEntityMapping;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A MappedHashBucket provides a way to store and retrieve a hash key, value pair, which are mapped to
 * appropriate Java classes.
 *
 * @param <H> The Java type of the hash key
 * @param <V> The Java type of the value
 */
public class MappedHashBucket<H, V> extends MappedValueBucket<H, Void, V, H> {

    /**
     * Package-private, so buckets are obtained through MappedDataStore. The super constructor runs
     * first. The mapping must then have at least one hash-key column and no range-key column;
     * either failure throws IllegalArgumentException.
     */
    MappedHashBucket(
            final RootEntityMapping<H, Void, V> mapping,
            final Bucket bucket) {
        super(mapping, bucket);
        Preconditions.checkArgument(mapping.hashKey().columns().size() > 0,
                "At least 1 @HashKey must exist for class %s", mapping.mappedClass());
        Preconditions.checkArgument(mapping.rangeKey().columns().size() == 0,
                "HashKeyedRowMapper can't take a class with a @RangeKey");
    }

    /**
     * Deletes the value stored under the given key.  Will throw an exception if the
     * transaction or the key is null.
     */
    public void delete(Transaction txn, H key) {
        Preconditions.checkNotNull(txn, "Transaction must not be null");
        Preconditions.checkNotNull(key, "Key must not be null");

        ColumnValueSet keys = mapping().keyMapping().toColumns(key);
        bucket.deleteValue(txn, keys);
    }

    /**
     * Retrieve a previously stored object by its key, including any links that had
     * been set.  Will throw an exception if the key is null.
     */
    public Optional<V> get(Transaction txn, H key) {
        Preconditions.checkNotNull(txn, "Transaction must not be null");
        Preconditions.checkNotNull(key, "Key must not be null");

        ColumnValueSet keys = mapping().keyMapping().toColumns(key);
        return getWithKeys(txn, keys);
    }

    /**
     * Given a set of keys, return back the list of values for those keys.
     * If a value for that key does not exist, the value returned for that will be null.
     */
    public List<V> batchGet(Transaction txn, Set<H> keys) {
        Preconditions.checkNotNull(txn, "Transaction must not be null");
        Preconditions.checkNotNull(keys, "keys set must not be null");

        // Each key is converted to columns and cut down to the bucket index's columns before the
        // lookup. Collecting into a Set means keys with equal column values are looked up once.
        Set<ColumnValueSet> cvsSet = keys.stream().
                map(k -> keyWriter().toColumns(k).copy(getIndex())).
                collect(Collectors.toSet());
        // The index name must be "HashRangeIndex", the same name copyPaginationToken requires of
        // incoming tokens.
        return getByIndexKeys(txn, "HashRangeIndex", cvsSet);
    }

    /**
     * Retrieve a previously stored object by its key, including any links that had
     * been set, using long running transaction.  Will throw an exception if the key is null.
     */
    public Optional<V> get(H key) {
        return get(key, -1L);
    }

    /**
     * Given a set of keys, return back the list of values for those keys, using
     * long running transactions. If a value for that key does not exist, the
     * value returned for that will be null.
     */
    public List<V> batchGet(Set<H> keys) {
        return batchGet(keys, -1L);
    }

    /**
     * Retrieve a previously stored object by its key, including any links that had
     * been set, using long running transaction.  Will throw an exception if the key is null.
     */
    public Optional<V> get(H key, Long getKievTransactionID) {
        // No transaction is required. getKievTransactionID is passed on unchecked, so null is not
        // rejected here.
        Preconditions.checkNotNull(key, "Key must not be null");

        ColumnValueSet keys = mapping().keyMapping().toColumns(key);
        return nonTransactionalGetWithKeys(getKievTransactionID, keys);
    }

    /**
     * Given a set of keys, return back the list of values for those keys.
     * If a value for that key does not exist, the value returned for that will be null.
     */
    public List<V> batchGet(Set<H> keys, Long getKievTransactionID) {
        Preconditions.checkNotNull(keys, "Keys set must not be null");

        Set<ColumnValueSet> cvsSet = keys.stream().
                map(k -> keyWriter().toColumns(k).copy(getIndex())).
                collect(Collectors.toSet());

        return nonTransactionalGetWithKeys(getKievTransactionID, "HashRangeIndex", cvsSet);
    }

    /**
     * Retrieve a set of previously stored objects by their lexicographical order, starting
     * at the key specified (exclusive), with the requested number of objects,
     * including any links that have been set.  A null start key starts at the beginning
     * of the hash space.
     */
    public Page<V> rangeGet(Transaction txn, H start, int count, Bucket.Direction direction, Bucket.Bounding bounding) {
        Preconditions.checkNotNull(txn, "Transaction must not be null");
        // With a null start, keyColumns stays null and no prefix is passed, so nothing narrows the
        // scan.
        ColumnValueSet keyColumns = null;
        if (start != null) {
            keyColumns = mapping().keyMapping().toColumns(start);
        }
        return rangeGet(txn, count, keyColumns, null, direction, bounding);
    }

    /**
     * Retrieve a set of previously stored objects by their lexicographical order, starting
     * at the key specified (exclusive), with requested number of objects,
     * including any links that have been set.  Will throw an exception if hashkey and prefix
     * of the hashkey are null.
     */
    public Page<V> rangeGetPrefix(Transaction txn, H start, H prefix, int count,
                                  Bucket.Direction direction, Bucket.Bounding bounding) {
        Preconditions.checkNotNull(txn, "Transaction must not be null");
        Preconditions.checkNotNull(prefix, "Prefix of the hash key must not be null");
        // Unlike rangeGet, a null start is rejected here; the overloads without a start key scan
        // the prefix from its beginning.
        Preconditions.checkNotNull(start, "Start key of the range must not be null");

        // The prefix is converted with NullableValue.NOT_PRESENT while the start key below uses
        // the default conversion, so one partially filled key object yields different column sets
        // in the two roles.
        final ColumnValueSet prefixKeyColumns = mapping().keyMapping().toColumns(prefix, NullableValue.NOT_PRESENT);
        final ColumnValueSet startKeyColumns = mapping().keyMapping().toColumns(start);
        return rangeGet(txn, count, startKeyColumns, prefixKeyColumns, direction, bounding);
    }

    /**
     * Retrieve a set of previously stored objects by their lexicographical order, starting
     * at the key specified (exclusive), with requested number of objects,
     * including any links that have been set.  Will throw an exception if hashkey and prefix
     * of the hashkey are null.
     */
    public Page<V> rangeGetPrefix(Transaction txn, H start, H prefix, int count) {
        return rangeGetPrefix(txn, start, prefix, count, DEFAULT_DIRECTION, DEFAULT_BOUNDING);
    }

    /**
     * Retrieve a set of previously stored objects by their lexicographical order,
     * with requested number of objects,
     * including any links that have been set.  Will throw an exception if prefix
     * of the hashkey is null.
     */
    public Page<V> rangeGetPrefix(Transaction txn, H prefix, int count, Bucket.Direction direction) {
        Preconditions.checkNotNull(txn, "Transaction must not be null");
        Preconditions.checkNotNull(prefix, "Prefix of the hash key must not be null");

        final ColumnValueSet prefixKeyColumns = mapping().keyMapping().toColumns(prefix, NullableValue.NOT_PRESENT);
        // The cast selects the overload taking a ColumnValueSet for the null start key.
        return rangeGet(txn, count, (ColumnValueSet) null, prefixKeyColumns, direction, DEFAULT_BOUNDING);
    }

    /**
     * Retrieve a set of previously stored objects by their lexicographical order,
     * with requested number of objects,
     * including any links that have been set.  Will throw an exception if prefix
     * of the hashkey is null.
     */
    public Page<V> rangeGetPrefix(Transaction txn, H prefix, int count) {
        return rangeGetPrefix(txn, prefix, count, DEFAULT_DIRECTION);
    }

    /**
     * Retrieve a set of previously stored objects by their lexicographical order,
     * starting at the key specified (exclusive), with requested number of objects,
     * including any links that have been set.
     */
    public Page<V> rangeGet(Transaction txn, H start, int count) {
        return rangeGet(txn, start, count, DEFAULT_DIRECTION, DEFAULT_BOUNDING);
    }

    /**
     * Retrieve a set of previously stored objects by their lexicographical order,
     * starting at the beginning of the hash space, with requested number of objects,
     * including any links that have been set.
     */
    public Page<V> rangeGet(Transaction txn, int count, Bucket.Direction direction) {
        // The cast selects the overload taking a hash key; a null start key begins at the start of
        // the hash space.
        return rangeGet(txn, (H) null, count, direction, DEFAULT_BOUNDING);
    }

    public PaginationTokenBuilder paginationToken() {
        return new PaginationTokenBuilder();
    }

    public PaginationTokenBuilder copyPaginationToken(PaginationToken pt) {
        // Only tokens for "HashRangeIndex", compared ignoring case, are accepted; any other throws
        // IllegalArgumentException. validatePaginationToken then runs before any field is copied.
        Preconditions.checkArgument(pt.indexName().equalsIgnoreCase("HashRangeIndex"));
        validatePaginationToken(pt);

        return (PaginationTokenBuilder) new PaginationTokenBuilder().copy(pt);
    }

    /**
     * Inner class so it can use this bucket's keyWriter, mapping and index; each builder is bound
     * to the bucket that created it.
     */
    public class PaginationTokenBuilder extends PaginationToken.Builder<PaginationTokenBuilder> {

        PaginationTokenBuilder() {
            super(getBucket().bucket(), getIndex());
        }

        /**
         * Sets the starting key for the range.
         *
         * @param startKey the starting key of the range
         * @return the same builder, now with the startKey set
         */
        public PaginationTokenBuilder start(H startKey) {
            final Map<String, Object> intermediateStartKeys = keyWriter().writeIntermediate(
                    keyWriter().toColumns(startKey));
            start(intermediateStartKeys);
            return this;
        }

        /**
         * Sets the prefix to be applied to the hash key component (i.e. "all hashes starting with 'x'").
         *
         * @param prefixKey The prefix to add
         * @return the same builder, now with the prefix added
         */
        public PaginationTokenBuilder prefix(H prefixKey) {
            final Map<String, Object> intermediatePrefixKeys = keyWriter().writeIntermediate(
                    keyWriter().toColumns(prefixKey, NullableValue.NOT_PRESENT));
            prefix(intermediatePrefixKeys);
            return this;
        }

        /**
         * Sets the start key based on the supplied value.  This method is provided as a convenience, and
         * is exactly equivalent to start((T)mapping().toColumns(startValue).copy(getIndex()))
         *
         * @param startValue value whose index columns form the start key
         * @return the same builder, now with the start key added
         */
        public PaginationTokenBuilder startValue(V startValue) {
            // Start converts with NullableValue.NULL and prefixValue with NOT_PRESENT, mirroring
            // start(H) and prefix(H), where only the prefix passes NOT_PRESENT.
            start(valueToIntermediateKeys(startValue, NullableValue.NULL));
            return this;
        }

        /**
         * Sets the prefix based on the supplied (partial) value.  This method is provided as a convenience, and
         * is exactly equivalent to prefix((T)mapping().toColumns(prefixValue, NullableValue.NOT_PRESENT)
         * .copy(getIndex()))
         *
         * @param prefixValue (partial) value whose index columns form the prefix
         * @return the same builder, now with the prefix added
         */
        public PaginationTokenBuilder prefixValue(V prefixValue) {
            prefix(valueToIntermediateKeys(prefixValue, NullableValue.NOT_PRESENT));
            return this;
        }

        private Map<String, Object> valueToIntermediateKeys(V value, NullableValue nullHandling) {
            final ColumnSetDescription index = getIndex();
            final ColumnValueSet valueCVS = mapping().toColumns(value, nullHandling);
            // Projecting onto the index keeps only its columns, so value fields outside the index
            // have no effect on the token.
            final ColumnValueSet keyCVS = valueCVS.copy(index);
            final Map<String, Object> intermediateKeys = keyWriter().writeIntermediate(keyCVS);
            return intermediateKeys;
        }
    }
}
