/*
 * Defines a transaction that can only read, at the snapshot transaction ID it was given. Reads
 * behave as in TransactionImpl. Commit, lookaside writes and end-time or ID queries throw
 * ReadOnlyTransactionException, and abort and close do nothing. The reported state is fixed at
 * IN_FLIGHT, because nothing here ever changes it.
 */
package com.oracle.pic.kiev.impl;

import com.oracle.pic.kiev.BucketMetadata;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.KievMetrics;
import com.oracle.pic.kiev.ReadResult;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.exceptions.CommitConflictException;
import com.oracle.pic.kiev.exceptions.DuplicateKeyException;
import com.oracle.pic.kiev.exceptions.ReadOnlyTransactionException;
import com.oracle.pic.kiev.tx.TransactionStartInfo;
import com.oracle.pic.kiev.tx.Transactor;
import lombok.Data;

import java.time.Instant;
import java.util.Date;

/**
 * TransactionImpl used when beginning readonly transactions.
 */
@Data
public final class ReadOnlyTransactionImpl extends TransactionImpl {

    /**
     * All arguments go to TransactionImpl unchanged; startTransactionID is the snapshot that reads
     * are served at.
     */
    public ReadOnlyTransactionImpl(String transactionName,
                                   long startTransactionID,
                                   Instant beginTime,
                                   long localBeginTimeNanos,
                                   Transactor txor,
                                   int transactionWriteLimit,
                                   int transactionReadLimit,
                                   KievMetrics metric,
                                   TransactionStartInfo tsi) {
        super(transactionName, startTransactionID, beginTime, localBeginTimeNanos, txor, transactionWriteLimit, transactionReadLimit, metric, tsi);
    }

    // abort() is a no-op, so closing a read-only transaction never throws.
    @Override
    public void abort() {
    }

    @Override
    public void commit() throws DuplicateKeyException, CommitConflictException {
        // Commit always throws, even with no pending work, so callers must close a read-only
        // transaction rather than commit it.
        throw new ReadOnlyTransactionException("commit()");
    }

    @Override
    public long getTransactionID() {
        // Throws instead of returning the start transaction ID given to the constructor.
        throw new ReadOnlyTransactionException("getCommitTransactionId()");
    }

    @Override
    public Transaction.State getState() {
        // Stays IN_FLIGHT after abort or close too, since neither one changes any state.
        return State.IN_FLIGHT;
    }

    @Override
    public Date getEndTime() {
        // An end time never exists, because the transaction never commits.
        throw new ReadOnlyTransactionException("getEndTime()");
    }

    @Override
    public void close() {
        // Routes through the empty abort, so closing leaves the transaction exactly as it was.
        abort();
    }


    /*
     * The Lookaside write methods throw; the read paths are no-ops.
     */
    @Override
    public void setValueLookaside(BucketMetadata bucket, ColumnValueSet keyValues, ColumnValueSet columnValues, boolean testExistsUnique) {
        // Throws before any lookaside state is recorded, so a rejected write leaves the
        // transaction unchanged.
        throw new ReadOnlyTransactionException("setValueLookaside");
    }

    @Override
    public void deleteValueLookaside(BucketMetadata bucket, ColumnSetDescription index, ColumnValueSet keyValues) {
        throw new ReadOnlyTransactionException("deleteValueLookaside");
    }

    @Override
    public void informRowRead(BucketMetadata bucket, ColumnValueSet row) {
        // read path lookaside-op, keep it.
    }

    @Override
    public void informIndexRead(BucketMetadata bucket, ColumnSetDescription index, ColumnValueSet row) {
        // read path lookaside-op, keep it.
    }

    /**
     * The raw result is returned unwrapped, so rows are not passed through a lookaside liveness
     * filter such as LookasideFilteredReadResult.
     */
    @Override
    public ReadResult manageReadResult(BucketMetadata bucket, ReadResult readResult) {
        // read path lookaside-op, keep it.
        return readResult;
    }
}
