/*
 * Reads the newest committed and newest in-flight transaction IDs from KievTransactions in one
 * query and stores them in a TransactionProgress. getTransactionProgress builds and runs the query
 * and maps each row to a label and a number. fromResultSet then checks the row count, and takeRow
 * files each value under the field its label names. The fields are package-visible and mutable, so
 * the object is a one-time snapshot that is never refreshed.
 */
package com.oracle.pic.kiev.db.transactor;

import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.exceptions.KievInternalSQLException;
import com.oracle.pic.kiev.sql.ResultSetTransformer;
import com.oracle.pic.kiev.sql.SqlSession;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Holds the highest committed and the highest in-flight transaction IDs of the transactions table.
 */
public class TransactionProgress {

    //The most recently committed transaction ID - equal to 0 if no transactions are committed
    long maxCommittedTransactionID;
    //The most recently created in-flight transaction ID - equal to 0 when no transactions are currently in flight
    // TODO Ensure it is not possible for the committed transaction ID to become greater than the
    // TODO in-flight transaction ID
    long maxInFlightTransactionID;

    /**
     * The label, not the row's position, picks the field, so rows may come in either order. A
     * repeated label overwrites its field and leaves the other at 0, and an unknown label throws
     * IllegalStateException.
     */
    void takeRow(Pair<String, Long> res) {
        String description = res.getLeft();
        switch (description) {
            case "COMMITTED":
                this.maxCommittedTransactionID = res.getRight();
                break;
            case "IN_FLIGHT":
                this.maxInFlightTransactionID = res.getRight();
                break;
            default:
                throw new IllegalStateException("unexpected description: " + description);
        }
    }

    private static TransactionProgress fromResultSet(List<Pair<String, Long>> progressList) {
        // Each half of the UNION ALL is an aggregate without GROUP BY, so each yields exactly one
        // row even when nothing matches; any other count is treated as an internal error.
        if (progressList.size() != 2) {
            throw new KievInternalException("getTransactionProgress query returned incorrect result size: " + progressList.size());
        }
        TransactionProgress tp = new TransactionProgress();
        tp.takeRow(progressList.get(0));
        tp.takeRow(progressList.get(1));
        return tp;
    }

    static TransactionProgress getTransactionProgress(SqlSession session) {
        // MAX over no matching rows is NULL, and JDBC getLong reads NULL as 0, which gives the
        // zero defaults described on the fields. For example, an empty table yields (COMMITTED, 0)
        // and (IN_FLIGHT, 0). The in-flight half counts only rows whose CommitTransactionID is
        // still -1.
        String select = "" +
                "   SELECT 'COMMITTED', MAX(CommitTransactionID) \n" +
                "     FROM KievTransactions \n" +
                "    WHERE Status = :committed \n" +
                "UNION ALL \n" +
                "   SELECT 'IN_FLIGHT', MAX(TransactionID)\n" +
                "     FROM KievTransactions \n" +
                "    WHERE CommitTransactionID = -1\n" +
                "      AND Status = :inFlight\n";

        SqlStatement query = SqlStatement.forTemplate(select)
                .statementID("SPM:CP getTransactionProgress()")
                .bindString("committed", Transaction.State.COMMITTED.toString())
                .bindString("inFlight", Transaction.State.IN_FLIGHT.toString())
                .build();

        ResultSetTransformer<Pair<String, Long>> transformer =
                (rs) -> Pair.of(rs.getString(1),
                                rs.getLong(2));

        try (MetricsScope ignore = MetricsScope.create("getTxProgress", true, false)) {
            List<Pair<String, Long>> results = session.selectAsList(query, transformer);
            return TransactionProgress.fromResultSet(results);
        } catch (SqlSessionException e) {
            throw new KievInternalSQLException("SQL failure when getTransactionProgress", query.sql(), e);
        }
    }
}
