/*
 * Declares the abort, begin, fail and latest-commit operations of Transactor, with matching
 * signatures but no commit.
 */
package com.oracle.pic.kiev.tx;

import java.time.Instant;
import java.util.Optional;

/**
 * Provides necessary helper methods to transactor
 */
public interface TransactorHelper {
    Instant abort(long transactionID);

    TransactionStartInfo beginTransaction(String appname, String txname);

    Instant fail(long transactionID);

    Optional<TransactionRecord> getLatestCommittedTransaction();
}
