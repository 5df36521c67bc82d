package com.oracle.pic.kiev.db;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.db.transactor.OracleTransactionHandler;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.sql.ReadWriteSqlSession;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.tx.TransactionRecord;
import com.oracle.pic.kiev.tx.TransactionStartInfo;
import com.oracle.pic.kiev.tx.TransactorHelper;

import java.time.Instant;
import java.util.Optional;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleTransactorHelper implements TransactorHelper {
    private static final Logger log = LoggerFactory.getLogger(OracleTransactorHelper.class);

    @NonNull
    private final OracleDataStore dataStore;

    @NonNull
    private final OracleTransactionHandler transactionHandler;


    public OracleTransactorHelper(OracleDataStore dataStore, OracleTransactionHandler transactionHandler) {
        this.dataStore = dataStore;
        this.transactionHandler = transactionHandler;
    }

    /**
     * Get the latest committed transaction ID from the data store.
     *
     * @return A record holding the current transaction ID of the data store.
     */
    @Override
    public Optional<TransactionRecord> getLatestCommittedTransaction() {
        // Only the current transaction ID is read into the record, and the returned Optional is
        // never empty.
        long commitTransactionId = dataStore.getCurrentTransactionID();
        TransactionRecord transactionRecord = TransactionRecord.builder().transactionCommitID(commitTransactionId).build();
        return Optional.of(transactionRecord);
    }

    /**
     * Begin a transaction.
     *
     * @param appName         The logical identity of the application writing the data.
     * @param transactionName A human readable name of the transaction, at most 80 characters once trimmed.
     * @return                Information about the started transaction.
     */
    @Override
    public TransactionStartInfo beginTransaction(String appName, String transactionName) {
        // The null check must come before trim(), which would throw otherwise. The length limit
        // applies to the trimmed text, so "  abc  " counts as 3 characters.
        Preconditions.checkArgument(StringUtils.isNotBlank(appName), "Must supply an application name");
        Preconditions.checkArgument(transactionName != null, "Must supply a transaction name");
        String trimmedName = transactionName.trim();
        Preconditions.checkArgument(trimmedName.length() > 0, "Must supply a transaction name");
        Preconditions.checkArgument(trimmedName.length() <= 80,
            "Transaction name must be 80 characters or less"
        );

        try {
            // The data store supplies and owns the read-write session, and the begin strategy runs
            // inside it.
            return dataStore.withReadWrite(session ->
                transactionHandler.getBeginStrategy().beginTransaction(session, appName, transactionName));
        } catch (SqlSessionException e) {
            // The checked SqlSessionException is rethrown unchecked with its cause kept, so this
            // interface method declares no checked exception.
            throw new KievInternalException("Failed to begin transaction", e);
        }
    }

    /**
     * Abort the given transaction.
     *
     * @param transactionID The ID of the target transaction.
     */
    @Override
    public Instant abort(long transactionID) {
        // Uses this helper's own data store. For another store, see fail(OracleDataStore, long).
        return transactionHandler.getCommitStrategy().abort(dataStore, transactionID);
    }

    /**
     * Fail the given transaction.
     *
     * @param transactionID The ID of the target transaction.
     */
    @Override
    public Instant fail(long transactionID) {
        return transactionHandler.getCommitStrategy().fail(dataStore, transactionID);
    }

    /**
     * Fail the given transaction on the given data store. Unlike
     * {@link #fail(long)}, this does not use the data store field of this class and instead uses
     * the provided data store.
     *
     * @param ods           The data store on which the transaction was started.
     * @param transactionId The ID of the target transaction.
     */
    public Instant fail(OracleDataStore ods, long transactionId) {
        // Use this for transactions begun on a store other than the one this helper holds.
        return transactionHandler.getCommitStrategy().fail(ods, transactionId);
    }

    /**
     * Attempt to commit the transaction through the commit strategy.
     *
     * @param session                     A read write database session.
     * @param checkTimestamp              Timestamp passed to the commit strategy for its check.
     * @param tsi                         Information about the transaction to commit
     * @param proposedCommitTransactionId The proposed commit transaction ID.
     * @return The result of the commit strategy; empty if the commit did not happen.
     */
    public Optional<Instant> tryCommitTransaction(ReadWriteSqlSession session, long checkTimestamp,
                                                  TransactionStartInfo tsi, long proposedCommitTransactionId) {
        // The caller owns the session, and this method neither opens nor closes it.
        return transactionHandler.getCommitStrategy().tryCommitTransaction(session, checkTimestamp, tsi,
            proposedCommitTransactionId);
    }

    /**
     * Lock for commit.
     * @param session   A write session
     */
    public void lockForCommit(ReadWriteSqlSession session) {
        // The lock is taken in the given session, and this method never releases it.
        transactionHandler.getLockStrategy().acquireAutoReleaseLock(session);
    }
}
