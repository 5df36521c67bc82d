/*
 * Tracks one transaction from start to commit, abort or failure. Writes go into a per-transaction
 * Lookaside and are checked against a write limit. Reads are recorded as bucket keys in two read
 * sets, and only the row-key set is checked against a read limit. Read results returned by
 * manageReadResult are wrapped so that each row read is recorded, and on close the rows are copied
 * into the lookaside when cache reads are enabled. commit joins the read sets, the lookaside work
 * list and the start info into a CommitTransactionState for the Transactor, while abort, fail and
 * commit set the end time and a final state.
 */
package com.oracle.pic.kiev.impl;

import com.google.common.base.Preconditions;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.BucketMetadata;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.KievMetrics;
import com.oracle.pic.kiev.ReadResult;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.client.TransactorClient;
import com.oracle.pic.kiev.exceptions.CommitConflictException;
import com.oracle.pic.kiev.exceptions.DuplicateKeyException;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.exceptions.ReadCardinalityException;
import com.oracle.pic.kiev.exceptions.WriteCardinalityException;
import com.oracle.pic.kiev.tx.BucketKey;
import com.oracle.pic.kiev.tx.CommitTransactionState;
import com.oracle.pic.kiev.tx.TransactionResult;
import com.oracle.pic.kiev.tx.TransactionStartInfo;
import com.oracle.pic.kiev.tx.Transactor;

import java.time.Instant;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This object represents transaction state at different points of its lifecycle.
 * When the transaction is created it is in the IN_FLIGHT state.
 * While in that state it invokes methods on the lookaside.  When commit() is invoked, the information
 * in this transaction is encapsulated in a {@link CommitTransactionState} which is then passed to the
 * {@link Transactor}.
 */
public class TransactionImpl implements Transaction {

    private static final Logger log = LoggerFactory.getLogger(TransactionImpl.class);

    private final long startTransactionID;
    /**
     * Set only by a successful commit; getTransactionID refuses to return it before the state is
     * COMMITTED.
     */
    private long commitTransactionID;
    private Instant beginTime;
    private long localBeginTimeNanos;
    /**
     * Null until abort, fail or commit assigns it, so getEndTime, which passes it to Date.from,
     * must only be called after the transaction has ended.
     */
    private Instant endTime;
    private final String transactionName;
    /**
     * Both limits are compared with a strict greater-than against set sizes, so a limit of N
     * allows exactly N distinct entries.
     */
    private final int transactionWriteLimit;
    private final int transactionReadLimit;
    private final KievMetrics metrics;
    private State state;
    private final Transactor txor;
    private final Lookaside lookaside;
    private final TransactionStartInfo beginState;
    /**
     * Keys of individual rows read, built from each row's hash and range key; only this set counts
     * toward transactionReadLimit and appears in dump output.
     */
    private Set<BucketKey> specificReadSet = new HashSet<>();
    /**
     * Keys recorded for index reads; they join the commit read set but are never counted against
     * the read limit.
     */
    private Set<BucketKey> indexKeysReadSet = new HashSet<>();
    /**
     * Holds the underlying ReadResults rather than their wrappers; a wrapper removes its entry on
     * close, and whatever remains is closed by commit or abort.
     */
    private Set<ReadResult> registeredReadResults = new HashSet<>();
    private boolean trace = false;
    /**
     * Defaults to true, so wrapped reads copy their rows into the lookaside on close unless turned
     * off.
     */
    private boolean transactionCacheRead = true;

    public TransactionImpl(String transactionName, long startTransactionID, Instant beginTime, long localBeginTimeNanos,
                           Transactor txor, int transactionWriteLimit, int transactionReadLimit, KievMetrics metrics,
                           TransactionStartInfo beginState) {

        this.beginState = beginState;
        // Every transaction starts IN_FLIGHT with an empty lookaside of its own.
        this.state = State.IN_FLIGHT;
        this.transactionName = Preconditions.checkNotNull(transactionName, "transactionName must not be null");
        this.startTransactionID = startTransactionID;
        this.beginTime = beginTime;
        this.localBeginTimeNanos = localBeginTimeNanos;
        this.txor = Preconditions.checkNotNull(txor, "Transactor must not be null");
        this.transactionWriteLimit = transactionWriteLimit;
        this.transactionReadLimit = transactionReadLimit;
        this.metrics = metrics;
        this.lookaside = new Lookaside();
    }

    @Override
    public void setTrace(boolean trace) {
        this.trace = trace;
    }

    @Override
    public void dump() {
        String dumpString = transactionStateString();
        String message = String.format("Dump Transaction %d: %s", startTransactionID, dumpString);
        log.info(message);
    }

    public Lookaside getLookaside() {
        return lookaside;
    }

    String getName() {
        return transactionName;
    }

    /**
     * The write lands in the lookaside before the limit check, so the entry that crosses the limit
     * is already stored when the transaction is failed. With a limit of 100, the 101st distinct
     * write set entry triggers WriteCardinalityException. A DuplicateKeyException from the unique
     * index test also fails the transaction before being rethrown.
     */
    public void setValueLookaside(BucketMetadata bucket, ColumnValueSet keyValues, ColumnValueSet columnValues,
                                  boolean testUniqueIndexes) {
        if (trace) {
            String message = String.format("Trace Transaction %d SET Bucket[%s (%d)] Keys[%s] Values[%s]",
                    startTransactionID, bucket.getDescription().getName(), bucket.getID(), keyValues.toString(),
                    columnValues.toString());
            log.info(message);
        }

        try {
            this.lookaside.setValue(bucket, keyValues, columnValues, testUniqueIndexes);
        } catch (DuplicateKeyException e) {
            fail();
            throw e;
        }

        if (lookaside.getWriteSet().size() > transactionWriteLimit) {
            fail();
            throw new WriteCardinalityException("Write cardinality " + transactionWriteLimit + " exceeded");
        }
    }

    /**
     * Same flow as setValueLookaside, but with no unique-index flag. Any DuplicateKeyException
     * from the lookaside still fails the transaction before being rethrown.
     */
    public void putValueLookaside(BucketMetadata bucket, ColumnValueSet keyValues, ColumnValueSet columnValues) {
        if (trace) {
            String message = String.format("Trace Transaction %d PUT Bucket[%s (%d)] Keys[%s] Values[%s]",
                    startTransactionID, bucket.getDescription().getName(), bucket.getID(), keyValues.toString(),
                    columnValues.toString());
            log.info(message);
        }
        try {
            this.lookaside.putValue(bucket, keyValues, columnValues);
        } catch (DuplicateKeyException e) {
            fail();
            throw e;
        }

        if (lookaside.getWriteSet().size() > transactionWriteLimit) {
            fail();
            throw new WriteCardinalityException("Write cardinality " + transactionWriteLimit + " exceeded");
        }
    }

    /**
     * Deletes also count toward the write set size and can fail the transaction through the write
     * limit.
     */
    public void deleteValueLookaside(BucketMetadata bucket, ColumnSetDescription index, ColumnValueSet keyValues) {
        if (trace) {
            String message = String.format("Trace Transaction %d DELETE Bucket[%s (%d)] Index[%s] Keys[%s]",
                    startTransactionID, bucket.getDescription().getName(), bucket.getID(), index.getName(),
                    keyValues.toString());
            log.info(message);
        }
        this.lookaside.deleteValue(bucket, index, keyValues);

        if (lookaside.getWriteSet().size() > transactionWriteLimit) {
            fail();
            throw new WriteCardinalityException("Write cardinality " + transactionWriteLimit + " exceeded");
        }
    }

    @Override
    public long getTransactionID() {
        if (getState() != State.COMMITTED) {
            throw new IllegalStateException("No transaction ID when not yet committed");
        }
        return commitTransactionID;
    }

    /**
     * Takes a boxed Long that is unboxed into the primitive field, so a null argument throws a
     * NullPointerException.
     */
    void setCommitTransactionID(Long commitTransactionID) {
        this.commitTransactionID = commitTransactionID;
    }

    @Override
    public long getStartTransactionID() {
        return startTransactionID;
    }

    @Override
    public void abort() {
        // Leaked read results are closed before the Transactor is told. If txor.abort throws, the
        // state stays IN_FLIGHT and the metrics scope closes without recording success.
        Preconditions.checkState(state == State.IN_FLIGHT, "Cannot abort a Transaction in state %s", state);
        closeLeakedResults();
        try (MetricsScope scope = metrics.create("abortTx")) {
            scope.addProperty("txId", Long.toString(startTransactionID));
            Instant endTime = txor.abort(startTransactionID);
            setEndTime(endTime);
            setState(State.ABORTED);
            scope.recordSuccess();
        }
    }
    /**
     * Has no state check and cannot fail on the Transactor's account: if txor.fail throws, the
     * error is logged and the local clock supplies the end time. The state always ends FAILED, and
     * success is recorded only when the Transactor call returned.
     */
    void fail() {
        try (MetricsScope scope = metrics.create("failTx")) {
            scope.addProperty("txId", Long.toString(startTransactionID));
            Instant endTime;

            try {
                endTime = txor.fail(startTransactionID);
                scope.recordSuccess();
            } catch (Exception x){
                endTime = Instant.now();
                log.error("Failed to record transaction failure", x);
            }
            setState(State.FAILED);
            setEndTime(endTime);
        }
    }

    @Override
    public void commit() throws DuplicateKeyException, CommitConflictException {
        // Only an IN_FLIGHT transaction may commit; a second commit after success fails this
        // check.
        Preconditions.checkState(state == State.IN_FLIGHT, "Cannot commit a Transaction in state %s", state);

        if (trace) {
            String message = "Trace Transaction " + startTransactionID + " COMMIT " + transactionStateString();
            log.info(message);
        }

        try (MetricsScope scope = metrics.create(COMMIT_TX)) {
            scope.addProperty("txId", Long.toString(startTransactionID));
            closeLeakedResults();

            // The counters are emitted in the finally block, so every commit attempt reports all
            // three exception metrics, each as 0 or 1.
            double duplicateKeyExceptionCount = 0;
            double commitConflictExceptionCount = 0;
            double kievInternalExceptionCount = 0;
            try {
                // A union of both read sets; a key present in both is sent once because the copy
                // is a HashSet.
                Set<BucketKey> combinedReadSet = new HashSet<>(specificReadSet);
                combinedReadSet.addAll(indexKeysReadSet);
                CommitTransactionState commitState = new CommitTransactionState(startTransactionID,
                        combinedReadSet, lookaside.getWorkList(), beginState);
                TransactionResult result = txor.commit(commitState, transactionName);
                setEndTime(result.getEndTime());
                setCommitTransactionID(result.getCommitTransactionID());
                setState(State.COMMITTED);
                scope.recordSuccess();
            } catch (DuplicateKeyException | CommitConflictException |KievInternalException ex) {
                setEndTime(Instant.now());
                if (ex instanceof DuplicateKeyException) {
                    setState(State.FAILED);
                    duplicateKeyExceptionCount++;
                } else if (ex instanceof CommitConflictException) {
                    setState(State.FAILED);
                    commitConflictExceptionCount++;
                } else {
                    if (!(txor instanceof TransactorClient)) {
                        setState(State.FAILED);
                    }
                    kievInternalExceptionCount++;
                }
                throw ex;
            } finally {
                scope.emit(DuplicateKeyException.class.getSimpleName(), duplicateKeyExceptionCount);
                scope.emit(CommitConflictException.class.getSimpleName(), commitConflictExceptionCount);
                scope.emit(KievInternalException.class.getSimpleName(),kievInternalExceptionCount);
            }
        }
    }

    @Override
    public State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
    }

    @Override
    public Date getBeginTime() {
        return Date.from(beginTime);
    }

    @Override
    public Date getEndTime() {
        return Date.from(endTime);
    }

    private void setEndTime(Instant endTime) {
        this.endTime = endTime;
    }

    /**
     * Closes the underlying results directly and leaves them in the set. Wrapper close does not
     * run, so rows buffered by those wrappers are not copied into the lookaside on this path.
     */
    private void closeLeakedResults(){
        for (ReadResult rr: registeredReadResults) {
            rr.close();
            log.warn("Transaction '" + getName() + "' automatically closed a ReadResult: " + rr);
        }
    }

    @Override
    public void close() {
        // Aborts only when still IN_FLIGHT, so closing a committed, aborted or failed transaction
        // does nothing, and try-with-resources use is safe after commit.
        if (state == State.IN_FLIGHT) {
            abort();
        }
    }

    /**
     * Called by reading methods to add to the read set.
     * @param bucket The bucket metadata
     * @param row The row that was read
     */
    public void informRowRead(BucketMetadata bucket, ColumnValueSet row) {
        // The key is added before the size check, so the row that crosses the limit stays in the
        // read set. Re-reading the same row does not grow the set. With a limit of 10, the 11th
        // distinct row throws. The transaction itself is not failed here.
        BucketKey key = BucketKey.newForHashRangeKey(bucket, row);
        specificReadSet.add(key);
        if (specificReadSet.size() > transactionReadLimit) {
            throw new ReadCardinalityException("Read cardinality exceeded when reading bucket " + key.getBucketName());
        }
    }

    public void informIndexRead(BucketMetadata bucket, ColumnSetDescription index, ColumnValueSet row){
        // Index reads are tracked for conflict checking at commit but have no cardinality limit.
        BucketKey key = BucketKey.newForOnlyIndex(bucket, index, row);
        indexKeysReadSet.add(key);
    }

    /**
     * Causes the transaction to truly track the row being read
     * @param bucket Bucket data
     * @param readResult The underlying ReadResult
     * @return The ReadResult the caller should use
     */
    public ReadResult manageReadResult(final BucketMetadata bucket, final ReadResult readResult) {
        // The underlying result, not the wrapper, is registered; the wrapper's close removes that
        // same object from the set.
        TransactionManagedReadResult managed = new TransactionManagedReadResult(bucket, readResult);
        registeredReadResults.add(readResult);
        return managed;
    }

    /**
     * Lists the write set and the row read set only; index read keys are not included.
     */
    private String transactionStateString() {
        StringBuilder message = new StringBuilder();
        message.append("{\n");
        message.append("  WRITE SET {\n");
        for (Lookaside.LookasideValue lv: lookaside.getWriteSet()) {
            message.append("    ").append(lv.toString()).append("\n");
        }
        message.append("  }\n");
        message.append("  READ SET {\n");
        for (BucketKey readKey : specificReadSet) {
            message.append("    ").append(readKey.toString()).append("\n");
        }
        message.append("  }\n");
        message.append("}");
        return message.toString();
    }


    public void setTransactionCacheRead(boolean transactionCacheRead) {
        this.transactionCacheRead = transactionCacheRead;
    }

    /**
     * Name of the metrics scope used by commit.
     */
    public static final String COMMIT_TX = "commitTx";

    /**
     * This is a wrapper around a ReadResult that traps the reads, puts them into the transaction lookaside as well
     * as informs the transaction of the read keys.
     */
    private class TransactionManagedReadResult implements ReadResult {

        private final BucketMetadata bucket;
        private final ReadResult readResult;
        /**
         * Buffers every row handed out by next so that close can copy them into the lookaside.
         */
        private final List<ColumnValueSet> rows;

        private TransactionManagedReadResult(BucketMetadata bucket, ReadResult readResult) {
            this.bucket = Preconditions.checkNotNull(bucket, "bucket must not be null");
            this.readResult = Preconditions.checkNotNull(readResult, "readResult must not be null");
            this.rows = new LinkedList<>();
        }

        @Override
        public boolean hasNext() {
            // Reaching the end of the underlying results closes the wrapper at once, which copies
            // the buffered rows and unregisters the result.
            boolean hasNext = readResult.hasNext();
            if (!hasNext) {
                // Once we know we're out of records, give up the resources
                close();
            }
            return hasNext;
        }

        @Override
        public ColumnValueSet next() {
            try {
                // informRowRead runs before the row is buffered, so a row that exceeds the read
                // limit is recorded as read but is never returned or buffered.
                ColumnValueSet next = readResult.next();
                informRowRead(bucket, next);
                rows.add(next);
                return next;
            } catch (ReadCardinalityException rcx) {
                // Close our reading before propagating the exception
                close();
                throw rcx;
            }
        }

        @Override
        public void close() {
            // Each buffered row is split into its hash-range-key columns and its value columns,
            // and the pair is stored in the lookaside as a read value.
            if (transactionCacheRead == true) {
                for (ColumnValueSet row: rows) {
                    ColumnValueSet hrk = row.copy(bucket.getDescription().getRowDescription()
                            .getHashRangeKeyDescriptions());
                    ColumnValueSet values = row.copy(bucket.getDescription().getRowDescription()
                            .getValueDescriptions());
                    lookaside.setReadValue(bucket, hrk, values);
                }
            }
            // The underlying result is closed and unregistered only after the rows are copied, so
            // a later commit or abort will not close it again.
            readResult.close();
            registeredReadResults.remove(readResult);
        }
    }
}
