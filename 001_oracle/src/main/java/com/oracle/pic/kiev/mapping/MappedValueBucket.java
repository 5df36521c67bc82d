package com.oracle.pic.kiev.mapping;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.oracle.pic.kiev.ColumnValueSet.createDistinctUnion;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.DataType;
import com.oracle.pic.kiev.ReadResult;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.exceptions.DuplicateKeyException;
import com.oracle.pic.kiev.mapping.impl.ColumnMapping;
import com.oracle.pic.kiev.mapping.impl.FieldMapping;
import com.oracle.pic.kiev.mapping.impl.RootEntityMapping;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

/**
 * An instance of this bucket corresponds to a {@link Bucket} for a single row type.
 * It provides type safe access to the underlying bucket.
 */
public abstract class MappedValueBucket<H, R, V, K> extends Scannable<K, V> {

    public static final Bucket.Direction DEFAULT_DIRECTION = Bucket.Direction.ASCENDING;
    public static final Bucket.Bounding DEFAULT_BOUNDING = Bucket.Bounding.INCLUSIVE;

    private final RootEntityMapping<H, R, V> mapping;
    private final List<ColumnDescription> incrementOnWriteColumns;
    private final Map<IndexKey, Index> indexes;
    private final Map<IndexKey, UniqueIndex> uniqueIndexes;
    private final Map<IndexKey, IndexBase> scanningIndexes;
    protected Bucket bucket;

    MappedValueBucket(RootEntityMapping<H, R, V> mapping, Bucket bucket) {
        super(mapping.keyMapping(), mapping);
        this.mapping = checkNotNull(mapping, "RootEntityMapping must not be null");
        this.bucket = checkNotNull(bucket, "bucket must not be null");
        this.indexes = new ConcurrentHashMap<>();
        this.uniqueIndexes = new ConcurrentHashMap<>();
        this.scanningIndexes = new ConcurrentHashMap<>();
        // These are computed once from the flattened mappings and reused by every insert and put.
        this.incrementOnWriteColumns = mapping.flattenedMappings().stream()
                .filter(FieldMapping::isIncrementOnWriteField)
                .map(ColumnMapping::description)
                .collect(Collectors.toList());
    }

    /**
     * Sets the object mapper used for converting a json field to a java object.
     */
    public void setJsonObjectMapper(ObjectMapper objectMapper) {
        mapping.setJsonObjectMapper(objectMapper);
    }

    /**
     * Returns the {@link UniqueIndex} against this bucket with the given index name and
     * key class, creating it on first use.
     */
    public <K> UniqueIndex<K, V> getUniqueIndex(String indexName, Class<K> indexKeyType) {
        // computeIfAbsent on the concurrent map creates at most one UniqueIndex per name and key
        // class, and later calls return that same instance.
        return uniqueIndexes.computeIfAbsent(new IndexKey<>(indexName, indexKeyType), k ->
                new UniqueIndex<>(this, indexName, indexKeyType));
    }

    /**
     * Returns the {@link Index} against this bucket with the given index name and
     * key class, creating it on first use.
     */
    public <K> Index<K, V> getIndex(String indexName, Class<K> indexKeyType) {
        return indexes.computeIfAbsent(new IndexKey<>(indexName, indexKeyType), k ->
                new Index<>(this, indexName, indexKeyType));
    }

    /**
     * Returns the {@link IndexBase} against this bucket with the given index name and
     * key class, creating it on first use.
     */
    public <K> Scannable<K, V> getScanningIndex(String indexName, Class<K> indexKeyType) {
        return scanningIndexes.computeIfAbsent(new IndexKey<>(indexName, indexKeyType), k ->
                new IndexBase<>(this, indexName, indexKeyType));
    }

    @Override
    protected MappedValueBucket<H, R, V, K> getBucket() {
        return this;
    }

    @Override
    protected ColumnSetDescription getIndex() {
        return bucket.getDescription().getRowDescription().getHashRangeKeyDescriptions();
    }

    /**
     * Inserts a combined key - value into the bucket, inside a given transaction.
     * Throws a DuplicateKeyException if the key being inserted already exists.
     *
     * @param txn The transaction to start the insert in.
     * @param v   The typed tuple to insert.
     * @return returns the partial value inserted
     * @throws DuplicateKeyException if the key being inserted already exists.
     */

    public V insert(Transaction txn, V v) throws DuplicateKeyException {
        checkNotNull(txn, "Transaction must not be null");
        checkNotNull(v, "insert value must not be null");
        Pair<ColumnValueSet, ColumnValueSet> kv = mapping.writeKeysValues(v);
        // Increments are applied to the extracted keys and values, so the bumped counters are both
        // written and returned.
        kv = updateIncrementOnWriteColumns(kv);

        //Insert
        ColumnValueSet returned = bucket.putValue(txn, kv.getKey(), kv.getValue());

        //Overlay the values returned by the bucket on the written keys and values
        ColumnValueSet inserted = ColumnValueSet.replaceFrom(createDistinctUnion(kv.getKey(), kv.getValue()), returned);
        return mapping.readValue(inserted);
    }

    /**
     * Puts a combined key - value into the bucket, inside a given transaction.
     * If a tuple with the given key does not already exist, it adds it.
     * If a tuple with the same key already exists, updates the value of the existing tuple.
     *
     * @param txn The transaction to start the insert/update in.
     * @param v   The typed tuple to insert/update.
     * @return returns the partial value inserted
     */
    public V put(Transaction txn, V v) {
        checkNotNull(txn, "Transaction must not be null");
        checkNotNull(v, "put value must not be null");

        Pair<ColumnValueSet, ColumnValueSet> kv = mapping.writeKeysValues(v);
        kv = updateIncrementOnWriteColumns(kv);

        // This is built before the write so that an empty or null response from setValue still
        // yields the written keys and values.
        ColumnValueSet putValue = createDistinctUnion(kv.getKey(), kv.getValue());

        ColumnValueSet returned = bucket.setValue(txn, kv.getKey(), kv.getValue());
        // Only a non-empty response replaces the written columns. Null and empty responses leave
        // putValue as written.
        if (returned != null && returned.size() > 0) {
            putValue = ColumnValueSet.replaceFrom(putValue, returned);
        }
        return mapping.readValue(putValue);
    }

    RootEntityMapping<H, R, V> mapping() {
        return mapping;
    }

    public Page<V> rangeGet(Page.Next next) {
        // Continuation pages use EXCLUSIVE bounding so that the row whose keys ended the previous
        // page is not returned again.
        return rangeGet(next.transaction(), next.getPageSize(), next.keys(), next.prefixKeys(), next.direction(),
                Bucket.Bounding.EXCLUSIVE);
    }

    protected Page<V> rangeGet(Transaction txn, int pageSize, ColumnValueSet keyColumns,
                               ColumnValueSet prefixKeys, Bucket.Direction dir, Bucket.Bounding bounding) {

        ColumnSetDescription index = mapping.description().getHashRangeKeyDescriptions();

        try (ReadResult results = bucket.rangeGetValues(txn, pageSize, dir, keyColumns, bounding, prefixKeys)) {
            // Rows are copied into a list before try-with-resources closes the ReadResult.
            List<ColumnValueSet> cvsResults = ImmutableList.copyOf(results);
            // We have no results
            if (cvsResults.size() == 0) {
                // An empty page carries no Next, so calling next() on it throws
                // NoSuchElementException.
                return new Page<>(ImmutableList.of(), txn, Optional.empty());
            }

            List<V> values = cvsResults.stream().map(mapping::readValue).collect(Collectors.toList());

            // The last result's keys are where the next page starts.
            ColumnValueSet last = cvsResults.get(cvsResults.size() - 1);
            // Only the hash-range key columns of the last row are kept. These become the start
            // keys of the next page.
            ColumnValueSet nextKeys = last.copy(index);
            Page.Next next = new Page.Next(nextKeys, prefixKeys, txn, pageSize, dir);

            // Every non-empty page gets a Next, even when it holds the last rows. The caller only
            // sees the end when a following page comes back empty.
            return new Page<>(values, txn, Optional.of(next));
        }
    }

    public Bucket bucket() {
        return bucket;
    }

    void setBucket(Bucket bucket) {
        // Every later read and write goes to the new bucket. The mapping and the cached indexes
        // are kept.
        this.bucket = bucket;
    }

    /**
     * Get a single typed tuple key - value from a bucket, inside a given transaction.
     * <p>
     * Notes:
     * 1. If a tuple with the requisite key exists in the bucket, returns the typed tuple.
     * 2. If a tuple with the requisite key does not exist, returns an empty value.
     * 3. If more than one tuple is returned, throws an IllegalStateException.
     *
     * @param keyColumns   The key columns of the tuple to return
     * @param txn          Transaction to perform the get in.
     * @return Returns typed tuple being selected.
     */
    protected Optional<V> getWithKeys(Transaction txn, ColumnValueSet keyColumns) {
        // A get by full key must match at most one row. A second row throws rather than being
        // silently dropped.
        try (ReadResult rr = bucket.getValue(txn, keyColumns)) {
            if (rr.hasNext()) {
                ColumnValueSet cvs = rr.next();
                if (rr.hasNext()) {
                    throw new IllegalStateException("Get from a HashBucket returned >1 result");
                }
                V value = mapping.readValue(cvs);
                return Optional.of(value);
            }
            return Optional.empty();
        }
    }

    protected Optional<V> nonTransactionalGetWithKeys(long getTxnTimestamp, ColumnValueSet keyColumns) {
        // "HashRangeIndex" is the index name used when the caller gives none.
        return nonTransactionalGetWithKeys(getTxnTimestamp, "HashRangeIndex", keyColumns);
    }

    protected Optional<V> nonTransactionalGetWithKeys(long getTxnTimestamp, String indexName,
                                                      ColumnValueSet keyColumns) {
        try (ReadResult rr = bucket.nonTransactionalGetValue(getTxnTimestamp, indexName, keyColumns)) {
            if (rr.hasNext()) {
                ColumnValueSet cvs = rr.next();
                if (rr.hasNext()) {
                    throw new IllegalStateException("Get from a HashBucket returned >1 result");
                }
                return Optional.of(mapping.readValue(cvs));
            }
            return Optional.empty();
        }
    }

    protected List<V> nonTransactionalGetWithKeys(long getTxnTimestamp, String indexName, Set<ColumnValueSet> keys) {
        try (ReadResult rr = bucket.batchNonTransactionalGetValue(getTxnTimestamp, indexName, keys).getRows()) {
            List<V> ret = readValues(rr);
            // Keys is a set of distinct keys, so a unique index yields at most one row each. More
            // rows than keys is an illegal state, while fewer means some keys matched nothing.
            checkState(ret.size() <= keys.size(), "Batch get by unique index returned %s, which is greater than input keys: %s",
                    ret.size(), keys.size());
            return ret;
        }
    }

    List<V> getByIndexKeys(Transaction txn, String indexName, ColumnValueSet keyColumns) {
        try (ReadResult rr = bucket.getValue(txn, indexName, keyColumns)) {
            return readValues(rr);
        }
    }

    List<V> getByIndexKeys(Transaction txn, String indexName, Set<ColumnValueSet> keys) {
        try (ReadResult rr = bucket.batchGetValue(txn, indexName, keys)) {
            List<V> ret = readValues(rr);
            checkState(ret.size() <= keys.size(), "Batch get by unique index returned %s, which is greater than input keys: %s",
                    ret.size(), keys.size());
            return ret;
        }
    }

    List<V> getByIndexKeys(Transaction txn, String indexName, ColumnValueSet keyColumns, int limit) {
        try (ReadResult rr = bucket.getValues(txn, indexName, keyColumns, limit)) {
            return readValues(rr);
        }
    }

    private List<V> readValues(ReadResult result) {
        // An empty read returns the shared immutable empty list, so callers must not modify the
        // result.
        if (!result.hasNext()) {
            return ImmutableList.of();
        }

        List<ColumnValueSet> results = ImmutableList.copyOf(result);
        List<V> values = results.stream().map(mapping::readValue).collect(Collectors.toList());
        return values;
    }

    /**
     * A class used for constructing a hash map index key that takes into account
     * the index name as well as the index key class.
     */
    private class IndexKey<K> {
        private final String indexName;
        private final Class<K> keyType;

        IndexKey(String indexName, Class<K> keyType) {
            this.indexName = indexName;
            this.keyType = keyType;
        }

        @Override
        public int hashCode() {
            // Upper-casing the name keeps hashCode consistent with equalsIgnoreCase in equals, so
            // "byName" and "BYNAME" with the same key class are one entry.
            return indexName.toUpperCase().hashCode() * 31 + keyType.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof MappedValueBucket.IndexKey) {
                MappedValueBucket.IndexKey that = (MappedValueBucket.IndexKey) o;
                return this.indexName.equalsIgnoreCase(that.indexName) && this.keyType.equals(that.keyType);
            } else {
                return false;
            }
        }
    }

    /**
     * return the list of column descriptions that are part of the mapping and which have incrementOnWrite=true
     */
    private List<ColumnDescription> getIncrementOnWriteColumns() {
        return incrementOnWriteColumns;
    }

    /**
     * Take the keys and values as extracted from the entity being written, and increment any fields that are
     * tagged 'incrementOnWrite'.
     */
    private Pair<ColumnValueSet, ColumnValueSet> updateIncrementOnWriteColumns(Pair<ColumnValueSet, ColumnValueSet> keysValues) {
        ColumnValueSet keys = new ColumnValueSet(keysValues.getLeft());
        ColumnValueSet values = new ColumnValueSet(keysValues.getRight());

        for (ColumnDescription cd : getIncrementOnWriteColumns()) {
            if (bucket.getDescription().getRowDescription().isKeyColumn(cd)) {
                Long curVal = keys.getColumnValue(cd.getName(), DataType.INT8);
                // A missing or null counter starts at 0, and a present one goes up by one (5
                // becomes 6). A key column is bumped in the key set, which changes the key that is
                // written.
                keys = keys.withLong(cd.getName(), curVal == null ? 0 : curVal + 1);
            } else {
                Long curVal = values.getColumnValue(cd.getName(), DataType.INT8);
                values = values.withLong(cd.getName(), curVal == null ? 0 : curVal + 1);
            }
        }
        return Pair.of(keys, values);
    }

}
