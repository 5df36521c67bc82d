package com.oracle.pic.kiev.tx;

import com.oracle.pic.kiev.exceptions.CommitConflictException;
import com.oracle.pic.kiev.exceptions.DuplicateKeyException;

import java.time.Instant;
import java.util.Optional;

/**
 * Interface used to commit a transaction.
 * Transactors allow the client to begin, commit, abort and fail transactions
 * and to get the latest committed transaction record
 */
public interface Transactor extends AutoCloseable {
    /**
     *
     * @param commitState The commit transaction containing all the changes to be committed.
     * @param idempotencyToken The idempotency token used to deal with failures.
     * @return The result of the commit.
     * @throws CommitConflictException
     * @throws DuplicateKeyException
     */
    TransactionResult commit(CommitTransactionState commitState, String idempotencyToken)
        throws CommitConflictException, DuplicateKeyException;

    /**
     * Signals that the transaction has been aborted
     *
     * @param transactionID The transaction being aborted
     * @return The abort time
     */
    Instant abort(long transactionID);


    /**
     * Signals that the transaction has failed somehow
     *
     * @param transactionID The transaction that has failed
     * @return The failure time
     */
    Instant fail(long transactionID);


    /**
     * Starts a new transaction
     *
     * @param apptype The application type
     * @param txName  The name of the transaction to start
     * @return Transaction start information
     */
    TransactionStartInfo beginTransaction(String apptype, String txName);

    /**
     * Returns the highest committed transaction
     *
     * @return if one exists, the highest committed transaction
     */
    Optional<TransactionRecord> getLatestCommittedTransaction();
}
