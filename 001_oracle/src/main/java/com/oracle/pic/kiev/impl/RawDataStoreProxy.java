/*
 * Implements the public DataStore interface on top of a RawDataStore and a Transactor. Buckets
 * returned to callers are wrapped in RawBucketLookasideProxy objects that hold a reference back to
 * this proxy. Read-write transactions are started through the transactor. Read-only transactions
 * are built locally from a snapshot transaction ID, with no transactor call. Schema, sequence,
 * config and connection calls go straight to the raw store, and every transaction started here
 * shares the one KievMetrics instance built from kievId.
 */
package com.oracle.pic.kiev.impl;

import com.google.common.base.Preconditions;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.DataStore;
import com.oracle.pic.kiev.DataStoreConfigBase;
import com.oracle.pic.kiev.KievMetrics;
import com.oracle.pic.kiev.RawBucket;
import com.oracle.pic.kiev.RawDataStore;
import com.oracle.pic.kiev.Sequence;
import com.oracle.pic.kiev.SequenceDescription;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.exceptions.BucketAlreadyExists;
import com.oracle.pic.kiev.exceptions.BucketNotFound;
import com.oracle.pic.kiev.exceptions.ColumnAlreadyExists;
import com.oracle.pic.kiev.exceptions.IndexAlreadyExists;
import com.oracle.pic.kiev.exceptions.SequenceAlreadyExists;
import com.oracle.pic.kiev.exceptions.SequenceNotFound;
import com.oracle.pic.kiev.exceptions.UniqueIndexCreationFailedException;
import com.oracle.pic.kiev.tx.TransactionStartInfo;
import com.oracle.pic.kiev.tx.Transactor;

import java.time.Instant;
import java.util.List;

public class RawDataStoreProxy implements DataStore {

    /**
     * Delegate for bucket, sequence, schema and config calls, and the source of the current
     * transaction ID for read-only snapshots.
     */
    private final RawDataStore dataStore;
    /**
     * Used to begin read-write transactions, and handed to every transaction created here,
     * read-only ones included.
     */
    private final Transactor transactor;
    private final KievMetrics metrics;
    private final KievId kievId;

    public RawDataStoreProxy(KievId kievId, RawDataStore dataStore, Transactor transactor) {
        this.dataStore = dataStore;
        this.transactor = transactor;
        this.kievId = kievId;
        // Built once per proxy, so all transactions begun through this proxy report into the same
        // metrics object.
        this.metrics = new KievMetrics(kievId);
    }

    @Override
    public Bucket createBucket(BucketDescription bucketDescription)
            throws BucketAlreadyExists, IndexAlreadyExists {
        // The raw bucket is never returned directly; wrapping it with this proxy routes bucket
        // operations through the lookaside layer.
        RawBucket bucket = dataStore.createBucket(bucketDescription);
        return new RawBucketLookasideProxy(kievId, this, bucket);
    }

    @Override
    public Bucket getBucket(String bucketName) {
        RawBucket bucket = dataStore.getBucket(bucketName);
        // A missing bucket comes back as null rather than an exception, and no wrapper is built
        // for it.
        if (bucket == null) {
            return null;
        }
        return new RawBucketLookasideProxy(kievId, this, bucket);
    }

    @Override
    public Transaction beginTransaction(String name) {
        try (MetricsScope scope = metrics.create("beginTx")) {

            // Captured before the transactor call, so the local start reading is taken before the
            // begin-transaction row is written.
            long localNanoTimeBeforeInsertingBeginTransactionRow = System.nanoTime();

            scope.addProperty("txName", name);
            scope.addProperty("appName", getConfig().getAppName());

            // The app name comes from the raw store's config, read again on each call, so a config
            // change shows up in later transactions.
            TransactionStartInfo beginState = transactor.beginTransaction(getConfig().getAppName(), name);

            scope.addProperty("txId", Long.toString(beginState.getTransactionID()));
            // Only reached if the transactor call returns; if it throws, the scope closes through
            // try-with-resources without a success record.
            scope.recordSuccess();

            TransactionImpl txn = new TransactionImpl(name, beginState.getTransactionID(),
                    beginState.getBeginTime(), localNanoTimeBeforeInsertingBeginTransactionRow, transactor,
                    getConfig().getTransactionMaxWrites(), getConfig().getTransactionMaxReads(), metrics, beginState);

            // The cache-read setting is not a constructor argument, so it is applied right after
            // construction and before the transaction is returned.
            txn.setTransactionCacheRead(getConfig().getTransactionCacheRead());

            return txn;
        }
    }

    @Override
    public Transaction beginReadOnlyTransaction(String name, long timeStamp) {
        // -1 stands for TIMESTAMP_NOW: read at the current transaction ID
        Preconditions.checkArgument(timeStamp >= 0L || timeStamp == -1L,
                "Timestamp %s should be non-negative or equal to TIMESTAMP_NOW", timeStamp);
        try (MetricsScope scope = metrics.create("beginReadOnlyTx")) {

            long localNanoTimeBeforeInsertingBeginTransactionRow = System.nanoTime();

            // The begin time comes from the local clock, because no begin row is inserted for a
            // read-only transaction.
            Instant beginTime = Instant.now();

            scope.addProperty("txName", name);
            scope.addProperty("appName", getConfig().getAppName());

            // For example, timeStamp -1 reads the store's current transaction ID, while timeStamp
            // 42 is used as the snapshot ID unchanged; anything below -1 was already rejected by
            // the precondition.
            long currentTransactionId = timeStamp == -1L ?
                    dataStore.getCurrentTransactionID() :
                    timeStamp;

            scope.addProperty("txId", Long.toString(currentTransactionId));
            scope.recordSuccess();

            // The start info is assembled here instead of coming from the transactor, and its last
            // two fields are null.
            return new ReadOnlyTransactionImpl(
                    name,
                    currentTransactionId,
                    beginTime,
                    localNanoTimeBeforeInsertingBeginTransactionRow,
                    transactor,
                    getConfig().getTransactionMaxWrites(),
                    getConfig().getTransactionMaxReads(),
                    metrics,
                    new TransactionStartInfo(beginTime, currentTransactionId, getConfig().getAppName(), name, null, null));
        }
    }

    @Override
    public DataStoreConfigBase getConfig() {
        return dataStore.getConfig();
    }

    /**
     * From here on each method forwards to the raw store unchanged; unlike buckets, sequences are
     * returned without any wrapper.
     */
    @Override
    public void close() {
        dataStore.close();
    }

    @Override
    public List<BucketDescription> enumerateBuckets() {
        return dataStore.enumerateBuckets();
    }

    @Override
    public boolean dropBucket(String bucketName) throws BucketNotFound {
        return dataStore.dropBucket(bucketName);
    }

    @Override
    public long getCurrentTransactionID() {
        return dataStore.getCurrentTransactionID();
    }

    @Override
    public Sequence createSequence(SequenceDescription sequenceDescription) throws SequenceAlreadyExists {
        return dataStore.createSequence(sequenceDescription);
    }

    @Override
    public Sequence getSequence(String sequenceName) {
        return dataStore.getSequence(sequenceName);
    }


    @Override
    public List<SequenceDescription> enumerateSequences() {
        return dataStore.enumerateSequences();
    }

    @Override
    public boolean dropSequence(String sequenceName) throws SequenceNotFound {
        return dataStore.dropSequence(sequenceName);
    }

    @Override
    public int getUsedConnectionCount() {
        return dataStore.getUsedConnectionCount();
    }

    @Override
    public void addColumnToBucket(String bucketName, ColumnDescription columnDescription) throws ColumnAlreadyExists {
        dataStore.addColumnToBucket(bucketName, columnDescription);
    }

    @Override
    public void addIndexToBucket(String bucketName, ColumnSetDescription indexDescription) throws UniqueIndexCreationFailedException, IndexAlreadyExists {
        dataStore.addIndexToBucket(bucketName, indexDescription);
    }
}
