/*
 * Samples the recent part of the transaction log, together with the database's current UTC time,
 * in a single query. readTail finds the newest transaction older than the requested duration. It
 * then selects a random sample of at most limit commits at or above it, plus the row for the
 * current visible transaction ID, and one synthetic row carrying the current time under a marker
 * ID. The marker row is taken out of the results to supply the current time, and the remaining
 * entries are returned in commit ID order.
 */
package com.oracle.pic.kiev.db;

import com.google.api.client.util.Preconditions;
import com.google.common.base.Joiner;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.KievMetrics;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.sql.SqlStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

public class TransactionLogTailReader {

    /**
     * Commit ID given to the synthetic current-time row; extractEntryForCurrentTime looks for
     * exactly this value.
     */
    private static final long MARKER_TXN_ID_FOR_CURRENT_TIME = -10;

    /**
     * The subquery shuffles rows with DBMS_RANDOM.VALUE before ROWNUM cuts them, so the limit
     * picks a random sample rather than the lowest IDs; the OR keeps the last visible transaction
     * even past the limit, and the outer ORDER BY restores commit order.
     */
    private static final String CACHE_PRIMING_QUERY = Joiner.on("\n").join(
            String.format(
                    "SELECT %d AS CommitTransactionId, SYS_EXTRACT_UTC(SYSTIMESTAMP) AS EndTime",
                    MARKER_TXN_ID_FOR_CURRENT_TIME
            ),
            "FROM SYS.DUAL",
            "UNION ALL",
            "SELECT CommitTransactionId, EndTime FROM (",
            "  SELECT CommitTransactionId, EndTime",
            "  FROM KievTransactions",
            "  WHERE CommitTransactionId >= :CommitTransactionId",
            "  ORDER BY DBMS_RANDOM.VALUE",
            ") WHERE ",
            "ROWNUM <= :Limit",
            "OR CommitTransactionId = :lastVisibleTransactionId",
            "ORDER BY CommitTransactionId");

    private final OracleDataStore datastore;
    private final KievMetrics kievMetrics;

    public TransactionLogTailReader(KievId kievId, OracleDataStore dataStore) {
        this.datastore = dataStore;
        this.kievMetrics = new KievMetrics(kievId);
    }

    @Value
    @AllArgsConstructor
    public static class TransactionLogTail {

        @Value
        @AllArgsConstructor
        public static class Entry {
            private final long commitTxnId;
            private final Instant commitTimestamp;
        }

        private final Instant currentTimeInDatabase;
        private final List<Entry> entries;
    }

    public TransactionLogTail readTail(@NonNull Duration lengthOfTxnLogTailToRead, int limit) {
        Preconditions.checkArgument(limit > 0, "limit must be > 0");
        try (MetricsScope scope = kievMetrics.create("initializeTxAgeCache")) {
            // With no transaction older than the given duration, the bound is 0 and the whole log
            // is eligible for sampling.
            long staleLowerBoundTxnId = datastore.getTransactionAgeManager()
                    .getMaxTransactionOlderThan(lengthOfTxnLogTailToRead.getSeconds())
                    .orElse(0L);

            List<TransactionLogTail.Entry> result = datastore.withReadOnlyUnchecked(session -> {
                SqlStatement sql = SqlStatement
                        .forTemplate(CACHE_PRIMING_QUERY)
                        .statementID("primeTxCache")
                        .bindLong("CommitTransactionId", staleLowerBoundTxnId)
                        .bindLong("lastVisibleTransactionId", datastore.getCurrentTransactionID())
                        .bindInt("Limit", limit)
                        .build();
                return session.selectAsList(sql, TransactionLogTailReader::primingResultSetTransformer);
            });

            TransactionLogTail.Entry entryForCurrentTime = extractEntryForCurrentTime(result);
            // After the marker is removed, the sample can hold limit rows plus the last visible
            // one, and then the lowest commit ID is dropped: with limit 3, commits 5, 8 and 9
            // sampled, and visible commit 12, entry 5 is removed.
            if (result.size() > limit) {
                result = result.subList(1, result.size());
            }
            return new TransactionLogTail(entryForCurrentTime.getCommitTimestamp(), result);
        }
    }

    /**
     * Removes the marker row from the list in place and returns it; finding no marker, or more
     * than one, raises KievInternalException.
     */
    private TransactionLogTail.Entry extractEntryForCurrentTime(List<TransactionLogTail.Entry> tail) {
        TransactionLogTail.Entry result = null;
        Iterator<TransactionLogTail.Entry> it = tail.listIterator();
        while (it.hasNext()) {
            TransactionLogTail.Entry entry = it.next();
            if (entry.getCommitTxnId() == MARKER_TXN_ID_FOR_CURRENT_TIME) {
                if (result != null) {
                    String message = String.format("Found more than one entryForCurrentTime: %s and %s",
                            result, entry);
                    throw new KievInternalException(message);
                }
                result = entry;
                it.remove();
            }
        }
        if (result == null) {
            throw new KievInternalException("Found no entryForCurrentTime");
        }
        return result;
    }

    /**
     * Used so that EndTime values are read in UTC, matching the SYS_EXTRACT_UTC value in the
     * marker row.
     */
    private static final Calendar UTC_CALENDAR = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    private static final TransactionLogTail.Entry primingResultSetTransformer(ResultSet rs) throws SQLException {
        return new TransactionLogTail.Entry(
                rs.getLong("CommitTransactionId"),
                rs.getTimestamp("EndTime", UTC_CALENDAR).toInstant()
        );
    }

}
