/*
 * Supplies two interchangeable ways to read the highest committed transaction ID through a
 * SqlSession, exposed as shared constants. One takes the maximum CommitTransactionID over
 * KievTransactions rows whose status is COMMITTED. The other reads the lastcommittedtransactionid
 * column of KievTransactorState. Both run inside a MetricsScope named getMaxTransactionCommitID
 * and record success only once a value is in hand. Both rethrow SqlSessionException as
 * KievInternalSQLException carrying the SQL text.
 */
package com.oracle.pic.kiev.db.transactor;

import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.exceptions.KievInternalSQLException;
import com.oracle.pic.kiev.sql.SqlSession;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface GetMaxTransactionIdStrategy {

    /**
     * Neither strategy keeps per-instance fields, so one instance of each serves every caller.
     */
    ReadFromKievTransactions READ_FROM_KIEV_TRANSACTIONS = new ReadFromKievTransactions();
    ReadFromTxorState READ_FROM_TXOR_STATE = new ReadFromTxorState();

    long getMaxTransactionId(SqlSession session);

    class ReadFromKievTransactions implements GetMaxTransactionIdStrategy {

        private static final Logger log = LoggerFactory.getLogger(ReadFromKievTransactions.class);

        @Override
        public long getMaxTransactionId(SqlSession session) {
            // COALESCE turns the NULL that MAX yields when no row is COMMITTED into 0. An
            // aggregate without GROUP BY returns one row, so the empty-result exception below is
            // reached only if the session hands back nothing.
            String selectMax = "SELECT COALESCE(MAX(Tx.CommitTransactionID), 0) as MaxTxCommitID \n" +
                    "  FROM KievTransactions Tx \n" +
                    " WHERE Tx.Status = :status \n";
            try (MetricsScope metricsScope = MetricsScope.create("getMaxTransactionCommitID")) {
                String statusCommitted = Transaction.State.COMMITTED.toString();
                SqlStatement select = SqlStatement.forTemplate(selectMax)
                        .statementID("getMaxTransactionCommitID")
                        .bindString("status", statusCommitted)
                        .build();

                Optional<Long> maxCommitted = session.selectFirst(select, rs -> rs.getLong("MaxTxCommitID"));
                Long maxTxnId = maxCommitted.orElseThrow(() ->
                        new KievInternalException("getMaxTransactionCommitID query returned an empty ResultSet"));

                metricsScope.recordSuccess();
                return maxTxnId;
            } catch (SqlSessionException ex) {
                String msg = "SQL failure when getMaxTransactionCommitID";
                throw new KievInternalSQLException(msg, selectMax, ex);
            }
        }
    }

    class ReadFromTxorState implements GetMaxTransactionIdStrategy {

        private static final Logger log = LoggerFactory.getLogger(ReadFromTxorState.class);

        @Override
        public long getMaxTransactionId(SqlSession session) {
            String selectMax = "SELECT lastcommittedtransactionid as commitTransactionId FROM KievTransactorState";
            try (MetricsScope metricsScope = MetricsScope.create("getMaxTransactionCommitID")) {
                SqlStatement select = SqlStatement.forRaw(selectMax)
                        .statementID("getMaxTransactionCommitID")
                        .build();

                Optional<Long> maxCommitted = session.selectFirst(select, rs -> rs.getLong("commitTransactionId"));
                // An empty KievTransactorState yields 0 here rather than an exception, matching
                // the value the other strategy returns when nothing has committed.
                Long maxTxnId = maxCommitted.orElse(0L);

                metricsScope.recordSuccess();
                return maxTxnId;
            } catch (SqlSessionException ex) {
                String msg = "SQL failure when getMaxTransactionCommitID";
                throw new KievInternalSQLException(msg, selectMax, ex);
            }
        }
    }
}
