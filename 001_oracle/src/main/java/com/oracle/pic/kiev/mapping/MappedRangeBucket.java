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
 * A type-mapped accessor for data stored in a {@link Bucket} whose mapping has both hash and range keys.
 *
 * @param <H> the type of the object representing the hash key field of the mapping
 * @param <R> the type of the object representing the range key field of the mapping
 * @param <V> the type of the object representing each stored value in the mapping
 */
public class MappedRangeBucket<H, R, V> extends MappedValueBucket<H, R, V, HashRangeKey<H, R>> {

    MappedRangeBucket(RootEntityMapping<H, R, V> mapping, Bucket bucket) {
        super(mapping, bucket);
        // Both key column sets must be non-empty, because every lookup below builds a composite
        // hash-and-range key. A mapping without either annotation fails here with an
        // IllegalArgumentException naming the mapped class.
        Preconditions.checkArgument(mapping.hashKey().columns().size() > 0, "At least 1 @HashKey must exist for class %s", mapping.mappedClass());
        Preconditions.checkArgument(mapping.rangeKey().columns().size() > 0, "At least 1 @RangeKey must exist for class %s", mapping.mappedClass());
    }

    /**
     * Delete the object identified by the given hash and range keys in the context of the provided Transaction.
     *
     * @param txn Transaction context for the delete
     * @param hashKey the hash key object whose object is to be deleted
     * @param rangeKey the range key object whose object is to be deleted
     */
    public void delete(Transaction txn, H hashKey, R rangeKey) {
        Preconditions.checkNotNull(txn, "Transaction must not be null");
        Preconditions.checkNotNull(hashKey, "hashKey must not be null");
        Preconditions.checkNotNull(rangeKey, "rangeKey must not be null");
        // The key object becomes the key columns that deleteValue matches. Both parts are checked
        // non-null above, so keyOf never returns null here.
        ColumnValueSet keys = mapping().keyMapping().toColumns(keyOf(hashKey, rangeKey));
        bucket.deleteValue(txn, keys);
    }

    /**
     * Get the object identified by the given hash and range keys in the context of the provided Transaction.
     *
     * @param txn Transaction context for the get
     * @param hashKey the hash key object whose object is to be fetched
     * @param rangeKey the range key object whose object is to be fetched
     * @return An Optional<V> containing the instance corresponding to the provided keys, or empty if none exists
     */
    public Optional<V> get(Transaction txn, H hashKey, R rangeKey) {
        Preconditions.checkNotNull(txn, "Transaction must not be null");
        Preconditions.checkNotNull(hashKey, "hashKey must not be null");
        Preconditions.checkNotNull(rangeKey, "rangeKey must not be null");
        // Same key construction as delete, so a get and a delete with equal hash and range keys
        // address the same row.
        ColumnValueSet keys = mapping().keyMapping().toColumns(keyOf(hashKey, rangeKey));
        return getWithKeys(txn, keys);
    }

    /**
     * Batch get objects identified by the given set of key tuples in the context of the provided Transaction.
     *
     * @param txn Transaction context for the get
     * @param keys set of logical keys for which rows are to be fetched
     * @return list of instances for valid key tuples
     */
    public List<V> batchGet(Transaction txn, Set<HashRangeKey<H, R>> keys) {
        Preconditions.checkNotNull(txn, "Transaction must not be null");
        Preconditions.checkNotNull(keys, "Keys set must not be null");

        // Each logical key becomes columns restricted to the index's column set. Collecting into a
        // Set means duplicate keys cause one lookup, so the returned list has no duplicates from
        // repeated keys.
        final Set<ColumnValueSet> cvsSet = keys.stream()
                .map(k -> keyWriter().toColumns(k).copy(getIndex()))
                .collect(Collectors.toSet());
        // This index name must match the one copyPaginationToken accepts. Renaming it in one place
        // only breaks token round-trips.
        return getByIndexKeys(txn, "HashRangeIndex", cvsSet);
    }

    /**
     * Get the object identified by the given hash and range keys at a particular snapshot into the database.
     *
     * @param hashKey the hash key object whose object is to be fetched
     * @param rangeKey the range key object whose object is to be fetched
     * @param getTxnTimestamp A snapshot timestamp.
     * @return An Optional<V> containing the instance corresponding to the provided keys, or empty if none exists at the given snapshot timestamp
     */
    public Optional<V> get(H hashKey, R rangeKey, Long getTxnTimestamp) {
        Preconditions.checkNotNull(hashKey, "hashKey must not be null");
        Preconditions.checkNotNull(rangeKey, "rangeKey must not be null");
        // The timestamp is passed through unchecked, so callers may supply null or the -1 the
        // shorthand uses.
        ColumnValueSet keys = mapping().keyMapping().toColumns(keyOf(hashKey, rangeKey));
        return nonTransactionalGetWithKeys(getTxnTimestamp, keys);
    }

    /**
     * Batch get objects identified by the given set of key tuples at a particular transaction.
     *
     * @param keys set of logical keys for which rows are to be fetched
     * @param getKievTransactionID the transaction ID at which to read
     * @return list of instances for valid key tuples
     */
    public List<V> batchGet(Set<HashRangeKey<H, R>> keys, Long getKievTransactionID) {
        // Unlike the transactional batchGet, the read position is not checked. The shorthand
        // overload always supplies -1.
        Preconditions.checkNotNull(keys, "keys set must not be null");

        // Same key-to-index projection as the transactional batchGet, so both variants look up
        // identical column sets for the same keys.
        final Set<ColumnValueSet> cvsSet = keys.stream()
                .map(k -> keyWriter().toColumns(k).copy(getIndex()))
                .collect(Collectors.toSet());
        return nonTransactionalGetWithKeys(getKievTransactionID, "HashRangeIndex", cvsSet);
    }

    /**
     * Shorthand version of {@link #get(Object, Object, Long)} that provides a KievTransaction ID of -1 and returns a non transactional get.
     */
    public Optional<V> get(H hashKey, R rangeKey) { return get(hashKey, rangeKey, (long) -1);}

    /**
     * Shorthand version of {@link #batchGet(Set, Long)} that provides a KievTransaction ID of -1 and returns a non transactional get.
     */
    public List<V> batchGet(Set<HashRangeKey<H, R>> keys) { return batchGet(keys, (long) -1);}


    /**
     * Range get objects identified by the given hash and range keys and additional filter parameters in the context of the provided Transaction.
     *
     * @param txn Transaction context for the get
     * @param hashKey the hash key object whose object is to be fetched
     * @param rangeKey the range key object whose object is to be fetched
     * @param count the number of records to fetch before stopping
     * @param direction the direction of the scan
     * @param bounding whether to start the scan from the start key or the first record greater than the start key
     * @return A page of values stored as a result of the scan
     */
    public Page<V> rangeGet(Transaction txn, H hashKey, R rangeKey,
                            int count, Bucket.Direction direction, Bucket.Bounding bounding) {
        Preconditions.checkNotNull(txn, "Transaction must not be null");
        Preconditions.checkNotNull(direction, "Direction must not be null");
        Preconditions.checkNotNull(bounding, "Bounding must not be null");
        // A zero or negative count fails with an IllegalArgumentException. The hash and range keys
        // are not checked, because a null pair means "no start key".
        Preconditions.checkArgument(count > 0);

        // keyOf returns null when both keys are null, which is what the start-less shorthand
        // passes. A range key without a hash key throws instead.
        ColumnValueSet keyColumns = mapping().keyMapping().toColumns(keyOf(hashKey, rangeKey));
        // No prefix is given, so nothing is pruned after readback. Only the start key, count,
        // direction and bounding shape the page.
        return rangeGet(txn, count, keyColumns, null, direction, bounding);
    }

    /**
     * Shorthand version of {@link #rangeGet(Transaction, Object, Object, int, Bucket.Direction, Bucket.Bounding)} that uses
     * the default direction and bounding.
     */
    public Page<V> rangeGet(Transaction txn, H hashKey, R rangeKey, int count) {
        return rangeGet(txn, hashKey, rangeKey, count, DEFAULT_DIRECTION, DEFAULT_BOUNDING);
    }


    /**
     * Shorthand version of {@link #rangeGet(Transaction, Object, Object, int, Bucket.Direction, Bucket.Bounding)} that uses a null key
     * as the start key.
     */
    public Page<V> rangeGet(Transaction txn, int count, Bucket.Direction direction) {
        // Both keys are null, so the scan has no start key and starts wherever the bucket begins
        // scanning for this direction.
        return rangeGet(txn, null, null, count, direction, DEFAULT_BOUNDING);
    }

    /**
     * Range get objects identified by the given hash and range keys and additional filter parameters
     * specific to prefix query in the context of the provided Transaction.
     *
     * @param txn Transaction context for the get
     * @param hashKeyStart the hash key object at which the scan will begin
     * @param rangeKeyStart the range key object at which the scan will begin
     * @param hashKeyPrefix the prefix hash key object used to prune scan results after readback
     * @param rangeKeyPrefix the prefix range key object used to prune scan results after readback
     * @param count the number of records to fetch before stopping
     * @param direction the direction of the scan
     * @param bounding whether to start the scan from the start key or the first record greater than the start key
     * @return A page of values stored as a result of the scan
     */
    public Page<V> rangeGetPrefix(Transaction txn, H hashKeyStart, R rangeKeyStart,
                                  H hashKeyPrefix, R rangeKeyPrefix,
                                  int count, Bucket.Direction direction, Bucket.Bounding bounding) {
        Preconditions.checkNotNull(txn, "Transaction must not be null");
        Preconditions.checkNotNull(hashKeyStart, "hashKeyStart must not be null");
        Preconditions.checkNotNull(rangeKeyStart, "rangeKeyStart must not be null");

        // The prefix keys are not checked. If both are null, keyOf yields null and the scan runs
        // without a prefix. A range prefix without a hash prefix throws.
        ColumnValueSet prefixKeyColumns = mapping().keyMapping().toColumns(keyOf(hashKeyPrefix, rangeKeyPrefix));
        ColumnValueSet startKeyColumns = mapping().keyMapping().toColumns(keyOf(hashKeyStart, rangeKeyStart));
        // The start key positions the scan, and the prefix only prunes rows after they are read. A
        // start outside the prefix can therefore return an empty page.
        return rangeGet(txn, count, startKeyColumns, prefixKeyColumns, direction, bounding);
    }

    /**
     * Shorthand version of {@link #rangeGetPrefix(Transaction, Object, Object, Object, Object, int, Bucket.Direction, Bucket.Bounding)} that uses
     * the default direction and bounding.
     */
    public Page<V> rangeGetPrefix(Transaction txn, H hashKeyStart, R rangeKeyStart,
                                  H hashKeyPrefix, R rangeKeyPrefix, int count) {
        return rangeGetPrefix(txn, hashKeyStart, rangeKeyStart, hashKeyPrefix, rangeKeyPrefix,
                count, DEFAULT_DIRECTION, DEFAULT_BOUNDING);
    }

    /**
     * Prefix range get without a start key that uses the default bounding and the specified direction.
     */
    public Page<V> rangeGetPrefix(Transaction txn, H hashKeyPrefix, R rangeKeyPrefix,
                                  int count, Bucket.Direction direction) {
        Preconditions.checkNotNull(txn, "Transaction must not be null");
        Preconditions.checkNotNull(direction, "Direction must not be null");

        // With no start key, the prefix alone decides which rows come back.
        ColumnValueSet prefixKeyColumns = mapping().keyMapping().toColumns(keyOf(hashKeyPrefix, rangeKeyPrefix));
        // A null start key is passed, so the scan starting point is left to the underlying
        // rangeGet.
        return rangeGet(txn, count, null, prefixKeyColumns, direction, DEFAULT_BOUNDING);
    }

    /**
     * Shorthand for {@link #rangeGetPrefix(Transaction, Object, Object, int, Bucket.Direction)} that uses
     * the default direction.
     */
    public Page<V> rangeGetPrefix(Transaction txn, H hashKeyPrefix, R rangeKeyPrefix, int count) {
        return rangeGetPrefix(txn, hashKeyPrefix, rangeKeyPrefix, count, DEFAULT_DIRECTION);
    }

    /**
     * Begin a paginated scan at a given start key with a given page size.
     *
     * @param startHashKey the hash key object at which the scan will begin
     * @param startRangeKey the range key object at which the scan will begin
     * @param pageSize the number of records to fetch before stopping
     * @param dir the direction of the scan
     * @param bound whether to start the scan from the start key or the first record greater than the start key
     * @return A scan page that can be used to retrieve the first and/or subsequent pages
     */
    public ScanPage<V> beginScanAt(H startHashKey, R startRangeKey, int pageSize, Bucket.Direction dir,
                                   Bucket.Bounding bound) {
        // The start key is not null-checked here. Both parts null yields a null key, and a range
        // key without a hash key throws in keyOf.
        return beginScanAt(keyOf(startHashKey, startRangeKey), pageSize, dir, DEFAULT_PAGINATION_DIRECTION, bound);
    }

    /**
     * Begin a paginated scan at a given start key with a given page size and pagination direction.
     *
     * @param startHashKey the hash key object at which the scan will begin
     * @param startRangeKey the range key object at which the scan will begin
     * @param pageSize the number of records to fetch before stopping
     * @param dir the direction of the scan
     * @param pageDir the overall direction in which pagination is being conducted
     * @param bound whether to start the scan from the start key or the first record greater than the start key
     * @return A scan page that can be used to retrieve the first and/or subsequent pages
     */
    public ScanPage<V> beginScanAt(H startHashKey, R startRangeKey, int pageSize, Bucket.Direction dir,
                                   PaginationDirection pageDir,
                                   Bucket.Bounding bound) {
        return beginScanAt(keyOf(startHashKey, startRangeKey), pageSize, dir, pageDir, bound);
    }

    /**
     * Shorthand version of {@link #beginScanAt(Object, Object, int, Bucket.Direction, Bucket.Bounding)} that uses
     * the default direction, pagination direction and bounding.
     */
    public ScanPage<V> beginScanAt(H startHashKey, R startRangeKey, int pageSize) {
        return beginScanAt(startHashKey, startRangeKey, pageSize, DEFAULT_DIRECTION, DEFAULT_PAGINATION_DIRECTION,
                DEFAULT_BOUNDING);
    }

    /**
     * Shorthand that fixes pagination direction and bounding to their defaults.
     */
    public ScanPage<V> beginScanAt(H startHashKey, R startRangeKey, int pageSize, Bucket.Direction dir) {
        return beginScanAt(startHashKey, startRangeKey, pageSize, dir, DEFAULT_PAGINATION_DIRECTION, DEFAULT_BOUNDING);
    }

    /**
     * Shorthand that fixes bounding to its default.
     */
    public ScanPage<V> beginScanAt(H startHashKey, R startRangeKey, int pageSize, Bucket.Direction dir,
                                   PaginationDirection pageDir) {
        return beginScanAt(startHashKey, startRangeKey, pageSize, dir, pageDir, DEFAULT_BOUNDING);
    }

    /**
     * Shorthand that fixes scan and pagination direction to their defaults.
     */
    public ScanPage<V> beginScanAt(H startHashKey, R startRangeKey, int pageSize, Bucket.Bounding bound) {
        return beginScanAt(startHashKey, startRangeKey, pageSize, DEFAULT_DIRECTION, DEFAULT_PAGINATION_DIRECTION, bound);
    }



    /**
     * Start a paginated scan at the given start key and limit the returned values to those satisfying the given prefix key.
     *
     * @param startHashKey the hash key object at which the scan will begin; must not be null
     * @param startRangeKey the range key object at which the scan will begin; must not be null
     * @param hashKeyPrefix the prefix hashKey object used to prune scan results after readback
     * @param rangeKeyPrefix the prefix rangeKey object used to prune scan results after readback
     * @param pageSize the number of records to fetch before stopping
     * @param dir the direction of the scan
     * @param bound whether to start the scan from the start key or the first record greater than the start key
     * @return A scan page that can be used to retrieve the first and/or subsequent pages
     */
    public ScanPage<V> beginPrefixScanAt(H startHashKey, R startRangeKey,
                                         H hashKeyPrefix, R rangeKeyPrefix,
                                         int pageSize, Bucket.Direction dir,
                                         Bucket.Bounding bound) {
        Preconditions.checkNotNull(startHashKey, "startHashKey must not be null");
        Preconditions.checkNotNull(startRangeKey, "startRangeKey must not be null");

        // Optional.of would throw on a null key, so the start parts are checked first. The prefix
        // uses ofNullable because a fully null prefix means "no prefix".
        return doBeginPrefixScan(Optional.of(keyOf(startHashKey, startRangeKey)), Optional.ofNullable(keyOf(hashKeyPrefix, rangeKeyPrefix)),
                                 pageSize, dir, DEFAULT_PAGINATION_DIRECTION, bound);
    }

    /**
     * Start a paginated scan at the given start key and limit the returned values to those satisfying the given prefix key.
     *
     * @param startHashKey the hash key object at which the scan will begin; must not be null
     * @param startRangeKey the range key object at which the scan will begin; must not be null
     * @param hashKeyPrefix the prefix hashKey object used to prune results post-readback
     * @param rangeKeyPrefix the prefix rangeKey object used to prune results post-readback
     * @param pageSize the number of records to fetch before stopping
     * @param dir the direction of the scan
     * @param pageDir the overall direction in which pagination is being conducted
     * @param bound whether to start the scan from the start key or the first record greater than the start key
     * @return A scan page that can be used to retrieve the first and/or subsequent pages
     */
    public ScanPage<V> beginPrefixScanAt(H startHashKey, R startRangeKey,
                                         H hashKeyPrefix, R rangeKeyPrefix,
                                         int pageSize, Bucket.Direction dir, PaginationDirection pageDir,
                                         Bucket.Bounding bound) {
        Preconditions.checkNotNull(startHashKey, "startHashKey must not be null");
        Preconditions.checkNotNull(startRangeKey, "startRangeKey must not be null");

        // Same Optional handling as the overload above. Only the pagination direction differs.
        return doBeginPrefixScan(Optional.of(keyOf(startHashKey, startRangeKey)), Optional.ofNullable(keyOf(hashKeyPrefix, rangeKeyPrefix)), pageSize, dir,
                pageDir, bound);
    }

    /**
     * Start a paginated scan starting at the first object which shares the given prefix key.
     *
     * @param hashKeyPrefix the prefix hashKey object used to prune scan results after readback
     * @param rangeKeyPrefix the prefix rangeKey object used to prune scan results after readback
     * @param pageSize the number of records to fetch before stopping
     * @param dir the direction of the scan
     * @return A scan page that can be used to retrieve the first and/or subsequent pages
     */
    public ScanPage<V> beginPrefixScan(H hashKeyPrefix, R rangeKeyPrefix,
                                       int pageSize, Bucket.Direction dir) {
        // The empty start lets the scan begin at the first row sharing the prefix. A null prefix
        // pair gives an empty prefix as well.
        return doBeginPrefixScan(Optional.empty(), Optional.ofNullable(keyOf(hashKeyPrefix, rangeKeyPrefix)), pageSize, dir,
                DEFAULT_PAGINATION_DIRECTION, DEFAULT_BOUNDING);
    }

    /**
     * Start a paginated scan starting at the first object which shares the given prefix key.
     *
     * @param hashKeyPrefix the prefix hashKey object used to prune scan results after readback
     * @param rangeKeyPrefix the prefix rangeKey object used to prune scan results after readback
     * @param pageSize the number of records to fetch before stopping
     * @param dir the direction of the scan
     * @param pageDir the overall direction in which pagination is being conducted
     * @return A scan page that can be used to retrieve the first and/or subsequent pages
     */
    public ScanPage<V> beginPrefixScan(H hashKeyPrefix, R rangeKeyPrefix,
                                       int pageSize, Bucket.Direction dir, PaginationDirection pageDir) {
        return doBeginPrefixScan(Optional.empty(), Optional.ofNullable(keyOf(hashKeyPrefix, rangeKeyPrefix)), pageSize, dir,
                pageDir, DEFAULT_BOUNDING);
    }

    /**
     * Start a paginated scan at the given start key and limit the returned values to those satisfying the given prefix key.
     *
     * @param startHashKey the hash key object at which the scan will begin; must not be null
     * @param startRangeKey the range key object at which the scan will begin; must not be null
     * @param hashKeyPrefix the prefix hashKey object used to prune scan results after readback
     * @param rangeKeyPrefix the prefix rangeKey object used to prune scan results after readback
     * @param pageSize the number of records to fetch before stopping
     * @return A scan page that can be used to retrieve the first and/or subsequent pages
     */
    public ScanPage<V> beginPrefixScanAt(H startHashKey, R startRangeKey,
                                         H hashKeyPrefix, R rangeKeyPrefix,
                                         int pageSize) {
        Preconditions.checkNotNull(startHashKey, "startHashKey must not be null");
        Preconditions.checkNotNull(startRangeKey, "startRangeKey must not be null");

        // Same as the full beginPrefixScanAt, with scan direction, pagination direction and
        // bounding all at their defaults.
        return doBeginPrefixScan(Optional.of(keyOf(startHashKey, startRangeKey)), Optional.ofNullable(keyOf(hashKeyPrefix, rangeKeyPrefix)), pageSize,
                DEFAULT_DIRECTION, DEFAULT_PAGINATION_DIRECTION, DEFAULT_BOUNDING);
    }

    /**
     * Start a paginated scan starting at the first object which shares the given prefix key.
     *
     * @param hashKeyPrefix the prefix hashKey object used to prune scan results after readback
     * @param rangeKeyPrefix the prefix rangeKey object used to prune scan results after readback
     * @param pageSize the number of records to fetch before stopping
     * @return A scan page that can be used to retrieve the first and/or subsequent pages
     */
    public ScanPage<V> beginPrefixScan(H hashKeyPrefix, R rangeKeyPrefix,
                                       int pageSize) {
        return doBeginPrefixScan(Optional.empty(), Optional.ofNullable(keyOf(hashKeyPrefix, rangeKeyPrefix)), pageSize,
                DEFAULT_DIRECTION, DEFAULT_PAGINATION_DIRECTION, DEFAULT_BOUNDING);
    }

    /**
     * Create a ScanPage at the position requested by the caller, reading at the given timestamp.
     *
     * @param startHashKey the hash key object at which the scan will begin
     * @param startRangeKey the range key object at which the scan will begin
     * @param timestamp the timestamp at which the scan reads
     * @param pageSize the number of records to fetch before stopping
     * @return A scan page that can be used to retrieve the first and/or subsequent pages
     */
    public ScanPage<V> scanFrom(H startHashKey, R startRangeKey, Long timestamp, int pageSize) {
        // The start key may be null when both parts are null.
        return scanFrom(keyOf(startHashKey, startRangeKey), timestamp, pageSize);
    }

    /**
     * Each call returns a fresh builder bound to this bucket and its index.
     */
    public PaginationTokenBuilder paginationToken() {
        return new PaginationTokenBuilder();
    }

    public PaginationTokenBuilder copyPaginationToken(final PaginationToken pt) {
        // Case-insensitive match against the index name used by batchGet. A token for another
        // index fails with an IllegalArgumentException before any copying. A null token throws a
        // NullPointerException here.
        Preconditions.checkArgument(pt.indexName().equalsIgnoreCase("HashRangeIndex"));
        // Validation runs before the copy, so an invalid token never yields a builder.
        validatePaginationToken(pt);
        return new PaginationTokenBuilder().copy(pt);
    }

    /**
     * Type-mapped PaginationToken.Builder specifically for this MappedRangeBucket subclass
     */
    public class PaginationTokenBuilder extends PaginationToken.Builder<PaginationTokenBuilder> {
        PaginationTokenBuilder() {
            // The inner class reads the bucket and index of its enclosing instance, so a builder
            // only fits the bucket that created it.
            super(MappedRangeBucket.this.getBucket().bucket(), MappedRangeBucket.this.getIndex());
        }

        public PaginationToken.Builder start(H startHashKey, R startRangeKey) {
            // The key is built directly rather than via keyOf, so a range key without a hash key
            // is not rejected here.
            final HashRangeKey<H, R> key = new HashRangeKey<>(startHashKey, startRangeKey);
            // Key columns are turned into the intermediate map form that the token builder stores.
            final Map<String, Object> intermediateStartKeys = keyWriter().writeIntermediate(keyWriter().toColumns(key));
            this.start(intermediateStartKeys);
            return this;
        }

        public PaginationToken.Builder prefix(final H prefixHashKeyKey) {
            // The range part is left null, so the prefix matches on the hash key alone.
            return prefix(prefixHashKeyKey, null);
        }

        public PaginationToken.Builder prefix(final H prefixHashKeyKey, final R prefixRangeKey) {

            // Missing key parts are written as NOT_PRESENT rather than NULL, so an absent range
            // key leaves the prefix on the hash key alone. keyOf still throws for a range prefix
            // without a hash prefix.
            final Map<String, Object> intermediatePrefixKeys =
                keyWriter().writeIntermediate(keyWriter().toColumns(keyOf(prefixHashKeyKey, prefixRangeKey),
                                                                    NullableValue.NOT_PRESENT));
            this.prefix(intermediatePrefixKeys);

            return this;
        }

        public PaginationTokenBuilder startValue(V startValue) {
            // A start taken from a value maps null fields as NULL, while prefixValue uses
            // NOT_PRESENT. The two null modes must stay distinct.
            this.start(valueToIntermediateKeys(startValue, NullableValue.NULL));
            return this;
        }

        public PaginationTokenBuilder prefixValue(V prefixValue) {
            // NOT_PRESENT keeps unset key fields out of the prefix, matching prefix(H, R).
            this.prefix(valueToIntermediateKeys(prefixValue, NullableValue.NOT_PRESENT));
            return this;
        }

        private Map<String, Object> valueToIntermediateKeys(V value, NullableValue nullHandling) {
            final ColumnSetDescription index = getIndex();

            // The whole value is mapped to columns first, then cut down to the index's key columns
            // below.
            final ColumnValueSet valueCVS = mapping().toColumns(value, nullHandling);
            // Keeping only the index columns drops non-key fields, so only the value's key decides
            // the start or prefix.
            final ColumnValueSet keyCVS = valueCVS.copy(index);
            final Map<String, Object> intermediateKeys = keyWriter().writeIntermediate(keyCVS);

            return intermediateKeys;
        }
    }

    /**
     * Builds a key from the given hash and range keys. Returns null when both are null; a range key
     * without a hash key is rejected.
     */
    private HashRangeKey<H, R> keyOf(H hashKey, R rangeKey) {
        // Both null means "no key", returning null, which the scan and prefix callers treat as
        // absent. A hash key with a null range key still yields a key whose range part is null.
        if (hashKey == null)  {
            if (rangeKey == null) {
                return null;
            } else {
                // A range key is only meaningful under a hash key, so this combination fails with
                // an IllegalArgumentException.
                throw new IllegalArgumentException("Cannot specify RangeKey without HashKey");
            }
        } else {
            return new HashRangeKey<>(hashKey, rangeKey);
        }
    }
}
