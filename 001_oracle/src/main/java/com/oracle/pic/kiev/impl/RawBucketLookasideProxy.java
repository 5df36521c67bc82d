/*
 * Wraps a RawBucket so that reads and writes made inside a transaction see that transaction's own
 * uncommitted changes. putValue, setValue and deleteValue validate their arguments, fill in
 * identity and sequence columns, and record the row in the transaction's Lookaside rather than in
 * the raw bucket. Transactional reads first consult the Lookaside, then read the raw bucket as of
 * the transaction's start ID, filter those raw rows against the Lookaside, merge in local rows,
 * trim to the limit, and pass the result to the transaction to manage. Non-transactional reads and
 * scans go straight to the raw bucket. Every transactional call needs an IN_FLIGHT transaction
 * that is a TransactionImpl, or a RetryableTransaction that wraps one.
 */
package com.oracle.pic.kiev.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.BucketScanResult;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.DataStore;
import com.oracle.pic.kiev.DataType;
import com.oracle.pic.kiev.KaasStoreConfig;
import com.oracle.pic.kiev.KievMetrics;
import com.oracle.pic.kiev.RawBucket;
import com.oracle.pic.kiev.ReadResult;
import com.oracle.pic.kiev.RowDescription;
import com.oracle.pic.kiev.Sequence;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.exceptions.DuplicateKeyException;
import com.oracle.pic.kiev.retryable.RetryableTransaction;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A {@link Bucket} implementation that combines lookaside transactions.
 */
public class RawBucketLookasideProxy implements Bucket {

    /**
     * Source of the config limits (read/write counts, BLOB/CLOB sizes, the metrics txId switch)
     * and of the Sequence objects used for sequence columns.
     */
    private final DataStore dataStore;
    private final RawBucket bucket;
    private final KievMetrics metrics;
    /**
     * Built once in the constructor: each sequence column of the row description is paired with
     * the Sequence that the data store returns for its sequence name, in the order the row
     * description lists them.
     */
    private final List<Pair<RowDescription.SequenceColumnDescription, Sequence>> sequenceColumns;
    /**
     * When true, put and set hand the row to the lookaside calls and do none of this class's own
     * duplicate-key or unique-index reads.
     */
    private final boolean enableServerSideWriteValidations;

    RawBucketLookasideProxy(KievId kievId, DataStore dataStore, RawBucket bucket) {
        // A null dataStore or bucket fails here with a NullPointerException carrying the given
        // message, before any other field is set.
        this.dataStore = Preconditions.checkNotNull(dataStore, "dataStore must not be null");
        this.bucket = Preconditions.checkNotNull(bucket, "bucket must not be null");
        this.metrics = new KievMetrics(kievId);
        this.sequenceColumns = this.bucket.getDescription().getRowDescription().getSequenceColumns().stream()
                .map(scd -> Pair.of(scd, dataStore.getSequence(scd.getSequenceName())))
                .collect(Collectors.toList());
        // Only a KaasStoreConfig can turn server-side write validations on. Any other config type
        // leaves the flag false, so writes take the local validation path.
        if (dataStore.getConfig() instanceof KaasStoreConfig) {
            enableServerSideWriteValidations = ((KaasStoreConfig) dataStore.getConfig()).isEnableServerSideWriteValidations();
        } else {
            enableServerSideWriteValidations = false;
        }
    }

    @Override
    public BucketDescription getDescription() {
        return bucket.getDescription();
    }

    @Override
    public long getID() {
        return bucket.getID();
    }

    @Override
    public ReadResult getValue(Transaction txn, ColumnValueSet keyValues) {
        // Delegates to the index-name overload using the primary index name "HashRangeIndex".
        return getValue(txn, "HashRangeIndex", keyValues);
    }

    @Override
    public ReadResult getValue(Transaction txn, String indexName,  ColumnValueSet keyValues) {
        // The transaction is checked first, so a null, non-IN_FLIGHT or foreign transaction fails
        // before the index is looked up.
        TransactionImpl transaction = verifyTransactionImpl(txn);

        ColumnSetDescription index = getDescription().getIndex(indexName);
        Preconditions.checkArgument(index != null, "Index %s does not exist", indexName);
        Preconditions.checkArgument(index.isUnique(), "getValue index must be unique");
        // Each non-nullable index column must have a value, and a KievTxnID key value must not be
        // later than the transaction's start ID.
        verifyIndexReadKey(keyValues, index, transaction.getStartTransactionID());

        // The read is registered with the transaction before any data is fetched, and only after
        // the key has passed validation.
        transaction.informIndexRead(bucket, index, keyValues);

        try (MetricsScope scope = metrics.create(
                "getValue",
                getDescription().getName(),
                index.getName()
                )) {
            // The txId property is added only when the config asks for it, which keeps the default
            // metric dimensions small.
            if (dataStore.getConfig().getIncludeTxIdPropertyInMetrics()) {
                scope.addProperty("txId", Long.toString(txn.getStartTransactionID()));
            }

            // recordSuccess is reached only if the read does not throw. An exception closes the
            // scope without it.
            ReadResult unmanaged = unmanagedGetValue(transaction, index, keyValues);
            scope.recordSuccess();
            // The raw or lookaside result is wrapped by the transaction before it is returned to
            // the caller.
            return transaction.manageReadResult(bucket, unmanaged);
        }
    }

    @Override
    public ReadResult batchGetValue(Transaction txn, String indexName, Set<ColumnValueSet> keySet) {
        TransactionImpl transaction = verifyTransactionImpl(txn);

        ColumnSetDescription index = getDescription().getIndex(indexName);
        Preconditions.checkArgument(index != null, "Index %s does not exist", indexName);
        Preconditions.checkArgument(index.isUnique(), "batchGetValue index must be unique");
        // The key count limit is reads plus writes. For example, with max reads 1000 and max
        // writes 500, a set of 1500 keys passes and 1501 keys fails.
        int upperLimit = dataStore.getConfig().getTransactionMaxReads() + dataStore.getConfig().getTransactionMaxWrites();
        Preconditions.checkArgument(keySet.size() <= upperLimit, "batchGetValue cannot read rows more" +
                " than %s.", upperLimit);
        // Every key is validated and registered before any remote read, so one bad key throws
        // before the bucket is touched.
        keySet.forEach(
                keyValues -> {
                    verifyIndexReadKey(keyValues, index, transaction.getStartTransactionID());
                    transaction.informIndexRead(bucket, index, keyValues);
                }
        );
        try (MetricsScope scope = metrics.create(
                "batchGetValue",
                getDescription().getName(),
                index.getName()
        )) {
            if (dataStore.getConfig().getIncludeTxIdPropertyInMetrics()) {
                scope.addProperty("txId", Long.toString(txn.getStartTransactionID()));
            }

            ReadResult unmanaged = unmanagedBatchGetValue(transaction, index, keySet);
            scope.recordSuccess();
            return transaction.manageReadResult(bucket, unmanaged);
        }
    }

    /**
     * When the lookaside has an answer for this key (a present Optional), that answer is returned
     * and the raw bucket is not read. Otherwise the bucket is read as of the transaction's start
     * ID and wrapped so its rows are filtered against the lookaside.
     */
    private ReadResult unmanagedGetValue(TransactionImpl transaction, ColumnSetDescription index,
                                               ColumnValueSet keyValues) {
        Lookaside lookaside = transaction.getLookaside();
        Optional<ReadResult> lookasideResult = lookaside.getValue(bucket, index, keyValues);
        return lookasideResult.orElseGet(() -> {
            ReadResult rawResults = bucket.getValue(transaction.getStartTransactionID(), index.getName(), keyValues);
            return new LookasideFilteredReadResult(rawResults, bucket, lookaside);
        });
    }

    /**
     * Splits the keys into those the lookaside answers and those it misses, and reads only the
     * missed keys from the bucket in one batch. For example, with keys {a, b, c} and a lookaside
     * hit for b, the batch read covers {a, c}. The result lists the filtered remote rows first,
     * then the lookaside rows, rather than in key order.
     */
    private ReadResult unmanagedBatchGetValue(TransactionImpl transaction, ColumnSetDescription index,
                                              Set<ColumnValueSet> keySet) {
        Lookaside lookaside = transaction.getLookaside();
        Map<ColumnValueSet, ReadResult> lookasideResultMap = keySet.stream().map(k -> Pair.of(k,
                    lookaside.getValue(bucket, index, k))).filter(p -> p.getValue().isPresent())
                .collect(Collectors.toMap(Pair::getKey, p -> p.getValue().get()));

        // Guava's Sets.difference returns a view of keySet minus the hit keys. It stays correct
        // here because the map is not changed afterwards.
        Set<ColumnValueSet> missed = Sets.difference(keySet, lookasideResultMap.keySet());

        // When every key was answered locally, no remote call is made and an empty result stands
        // in for the batch read.
        BucketScanResult remoteResult = missed.isEmpty() ?  BucketScanResult.of(
                ReadResult.EMPTY, transaction.getStartTransactionID()) :
                bucket.batchGetValue(transaction.getStartTransactionID(), index.getName(), missed);
        ReadResult filtered = new LookasideFilteredReadResult(remoteResult.getRows(), bucket, lookaside);
        List<ColumnValueSet> fullResult = new LinkedList<>();
        // Both the filtered remote result and every lookaside result are drained into one list
        // here, so the returned iterator holds no open source.
        filtered.forEachRemaining(fullResult::add);
        for (ReadResult rr : lookasideResultMap.values()) {
            rr.forEachRemaining(fullResult::add);
        }
        return new IteratorReadResult(fullResult.iterator());
    }

    // get all values matching the key in a non-unique index
    @Override
    public ReadResult getValues(Transaction txn, String indexName, ColumnValueSet keyValues, int limit) {
        // Same checks as getValue, except that the index must be non-unique, because a key may
        // match several rows.
        TransactionImpl transaction = verifyTransactionImpl(txn);

        ColumnSetDescription index = getDescription().getIndex(indexName);
        Preconditions.checkArgument(index != null, "Index %s does not exist", indexName);
        Preconditions.checkArgument(!index.isUnique(), "getValues index must not be unique");
        verifyIndexReadKey(keyValues, index, transaction.getStartTransactionID());

        transaction.informIndexRead(bucket, index, keyValues);

        try (MetricsScope scope = metrics.create(
                "getValues",
                getDescription().getName(),
                index.getName()
        )) {
            if (dataStore.getConfig().getIncludeTxIdPropertyInMetrics()) {
                scope.addProperty("txId", Long.toString(txn.getStartTransactionID()));
            }

            // get matching values in the active transaction
            Lookaside lookaside = transaction.getLookaside();
            // Rows this transaction wrote for the key come from the lookaside and are merged with
            // the bucket rows below.
            ReadResult lookasideResult = lookaside.getValues(bucket, index, keyValues);

            // get matching values stored in the bucket, we get more than limit since the lookaside may filter stuff
            int rawLimit = limit + dataStore.getConfig().getTransactionMaxWrites();
            // Handle overflow when a very large limit is passed
            rawLimit = (rawLimit < 0) ? Integer.MAX_VALUE : rawLimit;
            // Worked number: with a limit of 10 and max writes of 100, the bucket is asked for 110
            // rows. A limit of Integer.MAX_VALUE wraps negative when 100 is added, and is then
            // clamped back to Integer.MAX_VALUE.
            ReadResult rawResults = bucket.getValues(txn.getStartTransactionID(), indexName, keyValues, rawLimit);

            // filter raw results with anything in lookaside
            ReadResult filtered = new LookasideFilteredReadResult(rawResults, bucket, lookaside);

            // merge together remote results with local results
            ColumnSetDescription hrkIndex = Preconditions.checkNotNull(getDescription().getRowDescription().
                    getHashRangeKeyDescriptions(), "HashRangeKeyDescriptions not found");
            // Both inputs are merged in ascending order of the hash-range key columns. If the row
            // description has no hash-range key description, checkNotNull throws a
            // NullPointerException before the merge.
            ReadResult merged = new MergedReadResult(filtered, lookasideResult, hrkIndex, Direction.ASCENDING);

            // limit results to requested limit
            ReadResult limited = new LimitReadResult(merged, limit);

            // manage the results to detect conflicts commensurate with the isolation level
            ReadResult managed = transaction.manageReadResult(bucket, limited);

            scope.recordSuccess();
            return managed;
        }
    }

    @Override
    public ReadResult rangeGetValues(Transaction txn, int limit, Direction dir, ColumnValueSet startingKeyValues,
                                     Bounding bounding) {
        // Passes a null equalsOnlyKeys, which becomes an empty Optional for the lookaside and a
        // null for the raw scan.
        return rangeGetValues(txn, limit, dir, startingKeyValues, bounding, null);
    }

    @Override
    public ReadResult rangeGetValues(Transaction txn, int limit, Direction dir, ColumnValueSet startingKeyValues, Bounding bounding,
                               ColumnValueSet equalsOnlyKeys) {
        // A non-null start key must be either a valid hash key or a valid full hash-range key. If
        // both checks fail, the hash-range check's IllegalArgumentException propagates. A null
        // start key skips both checks.
        if (startingKeyValues != null) {
            try {
                getDescription().getRowDescription().validHashKeyOrThrow(startingKeyValues);
            } catch (IllegalArgumentException e) {
                getDescription().getRowDescription().validHashRangeKeyOrThrow(startingKeyValues);
            }
        }
        // The limit must fall in the range 0 to max transaction reads inclusive. Unlike the point
        // reads, the transaction is checked only after these argument checks.
        Preconditions.checkArgument(limit >= 0, "Must provide a non-negative limit");
        Preconditions.checkArgument(limit <= dataStore.getConfig().getTransactionMaxReads(),
                "Range get limit (" + limit + ") should not be greater than max transaction size");
        TransactionImpl transaction = verifyTransactionImpl(txn);

        try (MetricsScope scope = metrics.create(
                "rangeGetValues",
                getDescription().getName()
        )) {
            if (dataStore.getConfig().getIncludeTxIdPropertyInMetrics()) {
                scope.addProperty("txId", Long.toString(txn.getStartTransactionID()));
            }

            // Scans always use the primary "HashRangeIndex". The raw scan and the lookaside range
            // read receive the same start key, equals-only keys, direction and bounding, so
            // MergedReadResult can interleave them in the requested direction.
            Lookaside lookaside = transaction.getLookaside();

            // read from the default index
            ColumnSetDescription index = getDescription().getIndex("HashRangeIndex");

            // get matching values stored in the bucket, we get more than limit since the lookaside may filter stuff
            int rawLimit = limit + dataStore.getConfig().getTransactionMaxWrites();
            // Handle overflow when a very large limit is passed
            rawLimit = (rawLimit < 0) ? Integer.MAX_VALUE : rawLimit;
            // The same over-fetch and clamp apply as in getValues. For example, a limit of 50 with
            // max writes of 100 scans up to 150 raw rows before filtering and the final
            // LimitReadResult.
            BucketScanResult rawResult = bucket.scanValues(
                    txn.getStartTransactionID(), rawLimit, dir, index, startingKeyValues, bounding, equalsOnlyKeys);

            // filter raw results with anything in lookaside
            ReadResult filtered = new LookasideFilteredReadResult(rawResult.getRows(), bucket, lookaside);

            // get matching values in the active transaction
            ReadResult lookasideResult = lookaside.rangeGetValues(
                    bucket, index, Optional.ofNullable(startingKeyValues), Optional.ofNullable(equalsOnlyKeys),
                    dir, bounding);

            // merge together remote results with local results
            ReadResult merged = new MergedReadResult(filtered, lookasideResult, index, dir);

            // limit results to requested limit
            ReadResult limited = new LimitReadResult(merged, limit);

            // manage the results to detect conflicts commensurate with the isolation level
            ReadResult managed = transaction.manageReadResult(bucket, limited);

            // Success is recorded only after the whole pipeline (filter, merge, limit, manage) has
            // been built without throwing.
            scope.recordSuccess();
            return managed;
        }
    }

    @Override
    public ReadResult nonTransactionalGetValue(long asOfTxnId, ColumnValueSet keyValues) {
        // Reads the primary index as of the given transaction ID, without any transaction.
        return nonTransactionalGetValue(asOfTxnId, "HashRangeIndex", keyValues);
    }

    @Override
    public ReadResult nonTransactionalGetValue(long asOfTxnId, String indexName, ColumnValueSet keyValues) {
        // No transaction and no lookaside are involved, so the result shows only what the raw
        // bucket holds as of asOfTxnId.
        ColumnSetDescription index = getDescription().getIndex(indexName);
        Preconditions.checkArgument(index != null, "Index %s does not exist", indexName);
        Preconditions.checkArgument(index.isUnique(), "getValue index must be unique");
        // asOfTxnId must be TIMESTAMP_NOW or at least 0. Any other negative value is rejected.
        Preconditions.checkArgument(asOfTxnId == Transaction.TIMESTAMP_NOW ||
                asOfTxnId >= 0, "asOfTimestamp must be >= 0 or %s.",
                Transaction.TIMESTAMP_NOW);

        // With TIMESTAMP_NOW, verifyColumn skips the rule that a KievTxnID key value must not be
        // later than the ID.
        verifyIndexReadKey(keyValues, index, asOfTxnId);
        return bucket.getValue(asOfTxnId, indexName, keyValues);
    }

    @Override
    public BucketScanResult batchNonTransactionalGetValue(long asOfTxnId, String indexName, Set<ColumnValueSet> keyValues) {
        ColumnSetDescription index = getDescription().getIndex(indexName);
        Preconditions.checkArgument(index != null, "Index %s does not exist", indexName);
        Preconditions.checkArgument(index.isUnique(), "getValue index must be unique");
        keyValues.forEach(k -> verifyIndexReadKey(k, index, asOfTxnId));
        // Only the index and per-key column checks apply. asOfTxnId and the number of keys are
        // passed through to the raw bucket unchecked.
        return bucket.batchGetValue(asOfTxnId, indexName, keyValues);
    }

    @Override
    public BucketScanResult scanValues(long asOfTimestamp, int limit, Direction dir, ColumnSetDescription index,
            ColumnValueSet startingKeyValues, Bounding bounding) {
        if (startingKeyValues != null) {
            // The start key is checked only when present. The scan bypasses any transaction and
            // lookaside and reads the raw bucket directly.
            verifyIndexReadKey(startingKeyValues, index, asOfTimestamp);
        }
        try (MetricsScope scope = metrics.create(
                "scanValues",
                getDescription().getName(),
                index.getName()
        )) {
            // The raw rows are wrapped in a LimitReadResult with the same limit, so the caller
            // never receives more than limit rows. The returned transaction ID is the one reported
            // by the raw scan, not asOfTimestamp.
            BucketScanResult scanResult = bucket.scanValues(asOfTimestamp, limit, dir, index, startingKeyValues, bounding);
            ReadResult limited = new LimitReadResult(scanResult.getRows(), limit);
            scope.recordSuccess();
            return BucketScanResult.of(limited, scanResult.getTransactionId());
        }
    }

    @Override
    public BucketScanResult scanValues(long asOfTimestamp, int limit, Direction dir, ColumnSetDescription index,
                                       ColumnValueSet startingKeyValues, Bounding bounding,
                                       ColumnValueSet equalsOnlyKeys) {
        // This overload behaves like the previous one, but also passes equalsOnlyKeys to the raw
        // scan.
        if (startingKeyValues != null) {
            verifyIndexReadKey(startingKeyValues, index, asOfTimestamp);
        }
        try (MetricsScope scope = metrics.create(
                "scanValues",
                getDescription().getName(),
                index.getName()
        )) {
            BucketScanResult scanResult = bucket.scanValues(asOfTimestamp, limit, dir, index, startingKeyValues, bounding, equalsOnlyKeys);
            ReadResult limited = new LimitReadResult(scanResult.getRows(), limit);
            scope.recordSuccess();
            return BucketScanResult.of(limited, scanResult.getTransactionId());
        }
    }

    @Override
    public ColumnValueSet putValue(Transaction txn, ColumnValueSet keyValues, ColumnValueSet columnValues)
            throws DuplicateKeyException {
        // Argument validation, including BLOB/CLOB sizes and the transaction check, happens before
        // the metrics scope opens, so rejected calls record no metric.
        final TransactionImpl transaction = verifyUpdateParameters(txn, keyValues, columnValues);

        try (MetricsScope scope = metrics.create(
                "putValue",
                getDescription().getName()
                )) {
            if (dataStore.getConfig().getIncludeTxIdPropertyInMetrics()) {
                scope.addProperty("txId", Long.toString(txn.getStartTransactionID()));
            }

            // Collects every generated value and is what the caller gets back. For example,
            // identity id=42 and sequence seq=7 give {id=42, seq=7}. When the bucket has neither
            // kind of column it is empty.
            final ColumnValueSet generatedValues = new ColumnValueSet();
            if (hasIdentityColumn()) {
                // A put must not supply the identity column. Any non-null value in it throws
                // before an identity value is drawn.
                validateIdentityColumnIsNotSet(keyValues, columnValues);
                generatedValues.withColumnValueSet(getNextIdentityValue(transaction));
            }
            if (hasSequenceColumns()) {
                // A put must not supply any sequence column. The null sequence columns then each
                // draw one new value.
                validateSequenceColumnsAreNotSet(keyValues, columnValues);
                generatedValues.withColumnValueSet(getNextSequenceValues(keyValues, columnValues));
            }
            // The generated values are merged into the caller's key and value sets before any
            // duplicate check, so the checks see the final row.
            Pair<ColumnValueSet, ColumnValueSet> keysValues = setGeneratedColumns(generatedValues, keyValues, columnValues);

            if (enableServerSideWriteValidations) {
                transaction.putValueLookaside(bucket, keysValues.getKey(), keysValues.getValue());
            } else {
                // The primary-key check uses unmanagedGetValue, so this read is neither registered
                // with nor managed by the transaction. It still sees the lookaside, so a row this
                // transaction already wrote counts as a duplicate.
                try (ReadResult duplicateCheck = unmanagedGetValue(transaction,
                        getDescription().getRowDescription().getHashRangeKeyDescriptions(), keysValues.getKey())) {
                    if (duplicateCheck.hasNext()) {
                        // The transaction is marked failed before the exception is thrown.
                        transaction.fail();
                        throw new DuplicateKeyException("HashRangeIndex", getDescription().getName(), keysValues.getKey());
                    }
                }

                // After the primary key is found free, each unique index is still checked before
                // the row is stored.
                validateAndSetItem(transaction, keysValues.getKey(), keysValues.getValue());
            }

            scope.recordSuccess();
            return generatedValues;
        }
    }

    /**
     * Validates that the keys form a valid hash-range key and that the values are valid. It
     * rejects a KievTxnID passed among the values, and BLOB or CLOB values that are too large. The
     * transaction is checked last, so argument errors are reported before transaction-state
     * errors.
     */
    private TransactionImpl verifyUpdateParameters(Transaction txn, ColumnValueSet keyValues, ColumnValueSet columnValues) {
        getDescription().getRowDescription().validHashRangeKeyOrThrow(keyValues);
        getDescription().getRowDescription().validValuesOrThrow(columnValues);

        Preconditions.checkArgument(!columnValues.hasColumn("KievTxnID"), "Column %s may not be passed to putValue",
                "KievTxnID");

        // No column may have a BLOB or CLOB bigger than the configured size
        for (ColumnDescription<?> cd : bucket.getDescription().getRowDescription().getAllColumnDescriptions()) {
            // Sizes are read from columnValues only, and a null (absent) value is skipped. A value
            // equal to the limit passes: with a 1024-byte maximum, 1024 bytes is accepted and 1025
            // bytes throws.
            if (cd.getDataType() == DataType.BLOB) {
                byte[] bytes = columnValues.getBlob(cd.getName());
                if (bytes != null && bytes.length > dataStore.getConfig().getMaximumBLOBSize()) {
                    throw new IllegalArgumentException(
                            String.format("BLOB column '%s' in bucket '%s' is %d bytes, exceeding limit of %d bytes",
                                    cd.getName(),
                                    getDescription().getName(),
                                    bytes.length,
                                    dataStore.getConfig().getMaximumBLOBSize()
                                    ));

                }
            } else if (cd.getDataType() == DataType.CLOB) {
                // CLOB size is String.length(), which counts UTF-16 chars, not bytes.
                String string = columnValues.getClob(cd.getName());
                if (string != null && string.length() > dataStore.getConfig().getMaximumCLOBSize()) {
                    throw new IllegalArgumentException(
                            String.format("CLOB column '%s' in bucket '%s' is %d characters, exceeding limit of %d characters",
                                    cd.getName(),
                                    getDescription().getName(),
                                    string.length(),
                                    dataStore.getConfig().getMaximumCLOBSize()
                            ));

                }
            }
        }
        return verifyTransactionImpl(txn);
    }

    // precondition: bucket is in a transaction
    // postcondition: the data is set in the transaction's lookaside, overwriting any existing data
    private void validateAndSetItem(TransactionImpl transaction, ColumnValueSet keyColumns, ColumnValueSet valueColumns) {
        // Unique-index keys may span both key and value columns, so the index key is cut from the
        // union of the two sets.
        ColumnValueSet allColumns = ColumnValueSet.createDistinctUnion(keyColumns, valueColumns);

        // check each unique index for an existing row
        for (ColumnSetDescription cds : bucket.getDescription().getUniqueIndexes()) {
            // get the value with the same index key
            ColumnValueSet idxKey = allColumns.copy(cds);
            // This uses the public getValue, so the read is registered and managed by the
            // transaction and sees the lookaside. It also means a null in a non-nullable
            // unique-index column throws IllegalArgumentException here.
            try (ReadResult rr = getValue(transaction, cds.getName(), idxKey)) {

                // if we find a row with a different primary key then have a conflict
                if (rr.hasNext() && !keyColumns.allEquals(rr.next())) {
                    transaction.fail();
                    throw new DuplicateKeyException(cds.getName(), getDescription().getName(), keyColumns);
                }
            }
        }

        // This path passes false as the last flag, while setValue's server-side path passes true.
        transaction.setValueLookaside(this.bucket, keyColumns, valueColumns, false);
    }

    @Override
    public ColumnValueSet setValue(Transaction txn, ColumnValueSet keyValues, ColumnValueSet columnValues) {
        // setValue differs from putValue: callers may supply identity and sequence values, and
        // there is no separate primary-key duplicate check, because overwriting an existing row is
        // allowed.
        TransactionImpl transaction = verifyUpdateParameters(txn, keyValues, columnValues);

        try (MetricsScope scope = metrics.create(
                "setValue",
                getDescription().getName()
        )) {
            if (dataStore.getConfig().getIncludeTxIdPropertyInMetrics()) {
                scope.addProperty("txId", Long.toString(txn.getStartTransactionID()));
            }

            final ColumnValueSet generatedValues = new ColumnValueSet();
            // An identity value is drawn only when the caller left the identity column null. A
            // caller-supplied identity value is kept.
            if (hasIdentityColumn() && !isIdentityColumnSet(keyValues, columnValues)) {
                generatedValues.withColumnValueSet(getNextIdentityValue(transaction));
            }
            if (hasSequenceColumns()) {
                // getNextSequenceValues draws values only for sequence columns left null.
                // Caller-supplied sequence values pass through unchanged.
                generatedValues.withColumnValueSet(getNextSequenceValues(keyValues, columnValues));
            }
            Pair<ColumnValueSet, ColumnValueSet> keysValues = setGeneratedColumns(generatedValues, keyValues, columnValues);

            if (enableServerSideWriteValidations) {
                transaction.setValueLookaside(this.bucket, keysValues.getKey(), keysValues.getValue(), true);
            } else {
                validateAndSetItem(transaction, keysValues.getKey(), keysValues.getValue());
            }

            scope.recordSuccess();
            return generatedValues;
        }
    }

    // precondition: bucket is in a transaction
    // postcondition: the key is recorded as deleted in the transaction's lookaside
    @Override
    public void deleteValue(Transaction txn, ColumnValueSet keyValues) {
        // Only the primary index key is validated, and the deletion is recorded in the lookaside.
        // No read is done here, so this method does not check whether the row exists.
        TransactionImpl transaction = verifyTransactionImpl(txn);

        ColumnSetDescription index = getDescription().getIndex("HashRangeIndex");
        Preconditions.checkArgument(index != null, "Index %s does not exist", "HashRangeIndex");
        verifyIndexDeleteKey(keyValues, index, transaction.getStartTransactionID());
        transaction.deleteValueLookaside(this.bucket, index, keyValues);
    }

    @Override
    public DataStore getDataStore() {
        return dataStore;
    }

    private boolean hasIdentityColumn() {
        // The identity column comes from the bucket's row description and is null when the bucket
        // has none.
        return getIdentityColumn() != null;
    }

    private boolean hasIdentityKeyColumn() {
        RowDescription.IdentityColumnDescription idc = getIdentityColumn();
        return idc != null && getDescription().getRowDescription().isKeyColumn(idc);
    }

    private RowDescription.IdentityColumnDescription getIdentityColumn() {
        return getDescription().getRowDescription().getIdentityColumn();
    }

    private boolean hasSequenceColumns() {
        // Based on the list fixed in the constructor.
        return !getSequenceColumns().isEmpty();
    }

    private List<Pair<RowDescription.SequenceColumnDescription, Sequence>> getSequenceColumns() {
        return this.sequenceColumns;
    }

    /**
     * Callers must first check hasIdentityColumn, because idc is dereferenced unguarded. The
     * column is looked up only in the set it belongs to (keys for a key column, values otherwise),
     * and a null set counts as not set.
     */
    private boolean isIdentityColumnSet(ColumnValueSet keyValues, ColumnValueSet columnValues) {
        RowDescription.IdentityColumnDescription idc = getIdentityColumn();
        String name = idc.getName();

        if (getDescription().getRowDescription().isKeyColumn(idc)) {
            return keyValues != null && !keyValues.isColumnValueNull(name);
        } else {
            return columnValues != null && !columnValues.isColumnValueNull(name);
        }
    }

    /**
     * Uses the same test as isIdentityColumnSet, but throws instead of returning the result.
     */
    private void validateIdentityColumnIsNotSet(ColumnValueSet keyValues, ColumnValueSet columnValues) {
        RowDescription.IdentityColumnDescription idc = getIdentityColumn();
        String name = idc.getName();

        boolean identityColumnIsSet = false;
        if (getDescription().getRowDescription().isKeyColumn(idc)) {
            identityColumnIsSet = keyValues != null && !keyValues.isColumnValueNull(name);
        } else {
            identityColumnIsSet = columnValues != null && !columnValues.isColumnValueNull(name);
        }
        if (identityColumnIsSet) {
            throw new IllegalArgumentException(
                    String.format("Cannot provide identity column %s in a put operation", name));
        }
    }

    private void validateSequenceColumnsAreNotSet(ColumnValueSet keyValues, ColumnValueSet columnValues) {
        // Collects every sequence column the caller filled in, so the message names all of them at
        // once, for example [a, b].
        Set<String> nonNullSeqColumns = getSequenceColumns().stream()
                .filter(scd -> !isNullKeyOrValueColumn(scd.getLeft().getName(), keyValues, columnValues))
                .map(scd -> scd.getLeft().getName())
                .collect(Collectors.toSet());

        if (!nonNullSeqColumns.isEmpty()) {
            throw new IllegalArgumentException(
                    String.format("Cannot provide value for sequence column(s) %s in a put operation",
                            nonNullSeqColumns));
        }
    }

    /**
     * The lookaside is asked first. On a miss, the raw bucket supplies the next value, and that
     * value is recorded in the lookaside for this bucket's identity column.
     */
    private ColumnValueSet getNextIdentityValue(TransactionImpl transaction) {
        RowDescription.IdentityColumnDescription idc = getIdentityColumn();
        long nextValue;

        Lookaside lookaside = transaction.getLookaside();
        Optional<Long> nextFromLookaside = lookaside.getNextIdentityValue(this.bucket, idc);

        if (nextFromLookaside.isPresent()) {
            nextValue = nextFromLookaside.get();
        } else {
            nextValue = this.bucket.getNextIdentityValue();
            lookaside.updateIdentityValue(this.bucket, idc, nextValue);
        }

        ColumnValueSet identityCVS = ColumnValueSet.newWithLong(idc.getName(), nextValue);
        return identityCVS;
    }

    private ColumnValueSet getNextSequenceValues(ColumnValueSet keyValues, ColumnValueSet columnValues) {
        // Each null sequence column draws exactly one value from its own Sequence. For example,
        // with sequence columns a and b and a caller-supplied b=5, only a draws a value and the
        // result is {a=next}.
        return getSequenceColumns().stream()
                .filter(scd -> isNullKeyOrValueColumn(scd.getLeft().getName(), keyValues, columnValues))
                .map(this::getNextSequenceValue)
                .collect(ColumnValueSet.ColumnValueSetCollector.toColumnValueSet());
    }

    private boolean isNullKeyOrValueColumn(String columnName, ColumnValueSet keyValues, ColumnValueSet columnValues) {
        // The column is classified by key membership, and a null set counts as a null column.
        if (isKeyColumn(columnName)) {
            return keyValues == null || keyValues.isColumnValueNull(columnName);
        } else {
            return columnValues == null || columnValues.isColumnValueNull(columnName);
        }
    }

    private ColumnValueSet getNextSequenceValue(Pair<RowDescription.SequenceColumnDescription, Sequence> scdAndSequence) {
        Sequence sequence = scdAndSequence.getRight();
        long nextValue = sequence.getNextValue();
        return ColumnValueSet.newWithLong(scdAndSequence.getLeft().getName(), nextValue);
    }

    private boolean isKeyColumn(String colName) {
        return getDescription().getRowDescription().isKeyColumn(colName);
    }

    private Pair<ColumnValueSet, ColumnValueSet> setGeneratedColumns(ColumnValueSet generatedValues,
                                                                     ColumnValueSet keyValues,
                                                                     ColumnValueSet columnValues) {
        // Each generated column goes into the key set when it is a key column, and into the value
        // set otherwise, so generated values never cross from one set to the other.
        return Pair.of(ColumnValueSet.replaceIf(keyValues, generatedValues,
                                colName -> isKeyColumn(colName)),
                       ColumnValueSet.replaceIf(columnValues, generatedValues,
                                colName -> !isKeyColumn(colName)));
    }

    private TransactionImpl verifyTransactionImpl(Transaction txn) {
        Preconditions.checkArgument(txn != null, "Transaction must not be null");
        // State is checked on the caller's transaction before any unwrapping. A
        // RetryableTransaction is unwrapped one level to its delegate, which must be a
        // TransactionImpl. The error message reports the outer class.
        Preconditions.checkArgument(txn.getState() == Transaction.State.IN_FLIGHT, "Transaction must be IN_FLIGHT");
        Transaction effective = txn;

        if (txn instanceof RetryableTransaction) {
            effective = ((RetryableTransaction) txn).getDelegate();
        }
        Preconditions.checkArgument(effective instanceof TransactionImpl, "Expected an TransactionImpl, was %s", txn.getClass());

        return (TransactionImpl) effective;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both derive only from the wrapped RawBucket, so they stay
        // consistent with each other. The data store and metrics play no part.
        if (o == null || !(o instanceof RawBucketLookasideProxy)) {
            return false;
        }

        RawBucketLookasideProxy that = (RawBucketLookasideProxy) o;

        // Just a bucket comparison is fine
        return this.bucket.equals(that.bucket);
    }

    @Override
    public int hashCode() {
        return this.bucket.hashCode();
    }

    private void verifyIndexDeleteKey(ColumnValueSet keyColumns, ColumnSetDescription index, Long txnID) {
        // Deletes and reads apply identical key rules. Both delegate to verifyKeyColumns.
        verifyKeyColumns(keyColumns, index, txnID);
    }

    private void verifyIndexReadKey(ColumnValueSet keyColumns, ColumnSetDescription index, Long txnID) {
        verifyKeyColumns(keyColumns, index, txnID);
    }

    private void verifyKeyColumns(ColumnValueSet keyColumns, ColumnSetDescription index, Long txnID) {
        // Every column of the index is checked in the index's iteration order, and the first
        // failing column throws.
        for (ColumnDescription column : index) {
            verifyColumn(keyColumns, column, txnID);
        }
    }

    private void verifyColumn(ColumnValueSet cvs, ColumnDescription column, Long txnID) {
        // A non-nullable column fails when the whole set is null or when the column's value is
        // null.
        if (!column.isNullable() && (cvs == null || cvs.isColumnValueNull(column.getName()))) {
            throw new IllegalArgumentException("Column '" + column.getName() + "' in bucket '" + getDescription().getName() + "' must not be null");
        }
        // The time bound applies only when the index includes the KievTxnID column and a value is
        // given for it. A null txnID skips it.
        if (cvs != null && txnID != null && column.equals(ColumnDescription.KIEV_TXN_ID_COLUMN) && !cvs.isColumnValueNull("KievTxnID")) {
            Long kievTxnID = cvs.getLong("KievTxnID");
            // TIMESTAMP_NOW is compared through longValue(), which avoids comparing two boxed
            // Longs by reference. Example: with txnID 100, KievTxnID 100 passes and 120 throws.
            if (txnID.longValue() != Transaction.TIMESTAMP_NOW.longValue() && kievTxnID > txnID) {
                throw new IllegalArgumentException("KievTxnID value " + kievTxnID + " must not be later than the current TxnID " + txnID);
            }
        }
    }

}
