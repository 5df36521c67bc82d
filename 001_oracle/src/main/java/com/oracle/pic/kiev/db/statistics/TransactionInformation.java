/*
 * Computes percentile summaries of recorded transactions: how long each took, and how many keys
 * each wrote or read. Each public getter builds a raw statement and runs it through the inherited
 * schema-switching session. A private mapper turns the single result row into one of three
 * immutable value classes. When no row comes back, the getter returns a value whose four fields
 * are zero.
 */
package com.oracle.pic.kiev.db.statistics;

import com.oracle.pic.kiev.db.OracleDataStore;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.val;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;

public class TransactionInformation extends InformationBase {

    // information about a transaction's duration
    @Value
    @Builder(builderClassName = "Builder")
    @AllArgsConstructor
    public static class TransactionDurations{
        /**
         * Each field holds whole seconds read from the matching duration column. p100 is the
         * longest recorded transaction and p50 the median.
         */
        Duration p100;
        Duration p99;
        Duration p90;
        Duration p50;
    }

    // information about the size about the write set of a transaction
    @Value
    @Builder(builderClassName = "Builder")
    @AllArgsConstructor
    public static class TransactionWriteSetSizes{
        /**
         * Each field is a count of written keys per transaction at that percentile.
         */
        long p100;
        long p99;
        long p90;
        long p50;
    }

    // information about the size about the read set of a transaction
    @Value
    @Builder(builderClassName = "Builder")
    @AllArgsConstructor
    public static class TransactionReadSetSizes {
        /**
         * Each field is a count of read keys per transaction at that percentile.
         */
        long p100;
        long p99;
        long p90;
        long p50;
    }

    /**
     * Converts each percentile interval to seconds as hours*3600 + minutes*60 + seconds. For
     * example, 1 hour 2 minutes 3.5 seconds gives 3723.5. PERCENTILE_DISC returns an actual
     * endtime-begintime difference from the ordered rows rather than interpolating between two of
     * them.
     */
    private static final String TRANSACTION_DURATION_SQL = "SELECT " +
            "     (EXTRACT(HOUR FROM p100i) * 3600) + (EXTRACT(MINUTE FROM p100i) * 60) + EXTRACT(SECOND FROM p100i) as p100," +
            "     (EXTRACT(HOUR FROM p99i) * 3600) + (EXTRACT(MINUTE FROM p99i) * 60) + EXTRACT(SECOND FROM p99i) as p99," +
            "     (EXTRACT(HOUR FROM p90i) * 3600) + (EXTRACT(MINUTE FROM p90i) * 60) + EXTRACT(SECOND FROM p90i) as p90," +
            "     (EXTRACT(HOUR FROM p50i) * 3600) + (EXTRACT(MINUTE FROM p50i) * 60) + EXTRACT(SECOND FROM p50i) as p50" +
            " FROM " +
            "     (SELECT" +
            "         PERCENTILE_DISC(1)" +
            "         WITHIN GROUP (ORDER BY (endtime-begintime)) as p100i," +
            "         PERCENTILE_DISC(0.99)" +
            "         WITHIN GROUP (ORDER BY (endtime-begintime)) as p99i," +
            "         PERCENTILE_DISC(0.90)" +
            "         WITHIN GROUP (ORDER BY (endtime-begintime)) as p90i," +
            "         PERCENTILE_DISC(0.50)" +
            "         WITHIN GROUP (ORDER BY (endtime-begintime)) as p50i" +
            "       FROM kievtransactions)";

    /**
     * Counts each transaction's key rows with a non-null keywritten, then takes percentiles of
     * those counts. A transaction with no written keys forms no group, so it is left out of the
     * distribution. For example, counts 1, 2, 2 and 9 give p100 9 and p50 2.
     */
    private static final String TRANSACTION_WRITE_SET_SQL = "SELECT" +
            "    PERCENTILE_DISC(1)" +
            "    WITHIN GROUP (ORDER BY set_size) AS p100," +
            "   PERCENTILE_DISC(0.99) WITHIN GROUP (ORDER BY set_size) AS p99," +
            "     PERCENTILE_DISC(0.9)  WITHIN GROUP (ORDER BY set_size) AS p90," +
            "   PERCENTILE_DISC(0.5)  WITHIN GROUP (ORDER BY set_size) AS p50" +
            " FROM (" +
            "     SELECT COUNT(transactionid) as set_size" +
            "         FROM kievtransactionkeys" +
            "         WHERE keywritten IS NOT NULL" +
            "         GROUP BY transactionid" +
            "         ORDER BY COUNT(transactionid) DESC" +
            " )";

    /**
     * Same shape as the write-set query, but it filters on non-null keyread, so each count is the
     * number of keys a transaction read.
     */
    private static final String TRANSACTION_READ_SET_SQL = "SELECT" +
            "    PERCENTILE_DISC(1)" +
            "    WITHIN GROUP (ORDER BY set_size) AS p100," +
            "   PERCENTILE_DISC(0.99) WITHIN GROUP (ORDER BY set_size) AS p99," +
            "     PERCENTILE_DISC(0.9)  WITHIN GROUP (ORDER BY set_size) AS p90," +
            "   PERCENTILE_DISC(0.5)  WITHIN GROUP (ORDER BY set_size) AS p50" +
            " FROM (" +
            "     SELECT COUNT(transactionid) as set_size" +
            "         FROM kievtransactionkeys" +
            "         WHERE keyread IS NOT NULL" +
            "         GROUP BY transactionid" +
            "         ORDER BY COUNT(transactionid) DESC" +
            " )";

    public TransactionInformation(final OracleDataStore ods) {
        super(ods);
    }

    /**
     * The column labels must match the aliases in the duration query.
     */
    private TransactionDurations from(ResultSet rs) throws SQLException {
        return new TransactionDurations(
                getDuration(rs, "p100"),
                getDuration(rs, "p99"),
                getDuration(rs, "p90"),
                getDuration(rs, "p50")
        );
    }

    /**
     * The labels match the aliases shared by both set-size queries. getLong reads an SQL NULL as
     * 0.
     */
    private TransactionWriteSetSizes toTransactionWriteSetSizes(ResultSet rs) throws SQLException {
        return new TransactionWriteSetSizes(
                rs.getLong("p100"),
                rs.getLong("p99"),
                rs.getLong("p90"),
                rs.getLong("p50")
        );
    }

    private TransactionReadSetSizes toTransactionReadSetSizes(ResultSet rs) throws SQLException {
        return new TransactionReadSetSizes(
                rs.getLong("p100"),
                rs.getLong("p99"),
                rs.getLong("p90"),
                rs.getLong("p50")
        );
    }

    private Duration getDuration(ResultSet rs, String columnLabel) throws SQLException {
        // getLong returns 0 for SQL NULL. An aggregate over an empty table still yields one row of
        // NULLs, so that case gives Duration.ZERO here, just like the fallback.
        return Duration.ofSeconds(rs.getLong(columnLabel));
    }

    /**
     * selectFirst maps only the first row. An empty result falls back to four Duration.ZERO
     * values.
     */
    public TransactionDurations getTransactionDurations() throws SqlSessionException {
        val statement = SqlStatement.forRaw(TRANSACTION_DURATION_SQL).build();
        return withSession(session -> {
            return session.selectFirst(statement, this::from);
        }).orElse(new TransactionDurations(Duration.ZERO, Duration.ZERO, Duration.ZERO, Duration.ZERO));
    }

    /**
     * The statement is built before the session opens. An absent row becomes all-zero sizes.
     */
    public TransactionWriteSetSizes getTransactionWriteSetSizes() throws SqlSessionException {
        val statement = SqlStatement.forRaw(TRANSACTION_WRITE_SET_SQL).build();
        return withSession(session -> {
            return session.selectFirst(statement, this::toTransactionWriteSetSizes);
        }).orElse(new TransactionWriteSetSizes(0, 0, 0, 0));
    }

    /**
     * Mirrors the write-set getter but uses the read-set query and its mapper.
     */
    public TransactionReadSetSizes getTransactionReadSetSizes() throws SqlSessionException {
        val statement = SqlStatement.forRaw(TRANSACTION_READ_SET_SQL).build();
        return withSession(session -> {
            return session.selectFirst(statement, this::toTransactionReadSetSizes);
        }).orElse(new TransactionReadSetSizes(0, 0, 0, 0));
    }
}
