/*
 * Finds the most recent committed transaction whose end time lies at least a given number of
 * seconds before the end time of the store's current transaction. It reads the current transaction
 * id and looks up that transaction's EndTime in KievTransactions. It subtracts the age to get a
 * cutoff, then selects the CommitTransactionId whose endTime equals the latest endTime at or
 * before the cutoff. Both queries run through a read-only helper in which a null value from the
 * transformer becomes an empty Optional.
 */
package com.oracle.pic.kiev.db;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.sql.ResultSetTransformer;
import com.oracle.pic.kiev.sql.SqlStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleTransactionAgeManager {
    private static final Logger log = LoggerFactory.getLogger(OracleTransactionAgeManager.class);

    private static final String GET_CURRENT_END_TIME_SQL = OracleTransactorUtils.NEW_LINE_JOINER.join(
            "SELECT EndTime FROM KievTransactions ",
            "WHERE CommitTransactionId = :commitTransactionId "
    );

    /**
     * The inner MAX picks the latest end time at or before the cutoff, and the outer query returns
     * the rows with exactly that time; the CommitTransactionId > 0 condition applies only to the
     * outer select, and several rows can share that end time.
     */
    private static final String GET_END_TIME_OLDER_THAN = OracleTransactorUtils.NEW_LINE_JOINER.join(
            "SELECT CommitTransactionId",
            "FROM KievTransactions WHERE endTime = (",
            "  SELECT MAX(endTime) FROM KievTransactions",
            "  WHERE endTime <= :endTime ) AND CommitTransactionId > 0"
    );

    private final OracleDataStore ods;

    public OracleTransactionAgeManager(OracleDataStore ods) {
        this.ods = ods;
    }

    public Optional<Long> getMaxTransactionOlderThan(long ageInSeconds) {
        // A zero or negative age throws IllegalArgumentException before any query runs.
        Preconditions.checkArgument(ageInSeconds > 0, "Age must be greater than 0.");
        long currentTransactionId = ods.getCurrentTransactionID();

        SqlStatement endTimeSql = SqlStatement.forTemplate(GET_CURRENT_END_TIME_SQL)
                .statementID("getCurEndTime")
                .bindLong("commitTransactionId", currentTransactionId)
                .build();

        Optional<Instant> curEndTimeMaybe = nullAwarenessReadonlyQuery(
                ods, endTimeSql, rs -> DBUtils.getUTCInstantFromColumn(rs, 1));

        // Empty when no row matches the current transaction id or when its EndTime column yields
        // null.
        if (!curEndTimeMaybe.isPresent()) {
            log.info("Data store has no committed transaction. Returns optional.empty().");
            return Optional.empty();
        }

        Instant curEndTime = curEndTimeMaybe.get();
        // With current end time T and age 300, the cutoff is T minus five minutes, and the answer
        // is the transaction that ended latest at or before that instant.
        Instant desiredEndTime = curEndTime.minusSeconds(ageInSeconds);
        log.debug("Most recent commit end time is {}. We're going to find transaction with end time " +
                        "older than {}.", curEndTime, desiredEndTime);

        SqlStatement olderThanSql = SqlStatement.forTemplate(GET_END_TIME_OLDER_THAN)
                .statementID("getEndTimeOlderThan")
                .bindUtcTimestamp("endTime", new Timestamp(desiredEndTime.toEpochMilli()))
                .build();

        // Empty when no row ends at or before the cutoff; JDBC getLong returns 0 for a SQL NULL,
        // so this transformer itself never yields null.
        Optional<Long> recordMaybe = nullAwarenessReadonlyQuery(ods, olderThanSql, rs -> rs.getLong(1));
        return recordMaybe;
    }

    // Adapts the transformer so that a null result is treated as an empty Optional.
    private static <T> Optional<T> nullAwarenessReadonlyQuery(OracleDataStore ods, SqlStatement sql,
                                                              ResultSetTransformer<T> transformer) {
        // The wrapper delegates transform unchanged and overrides transformOrOmit to wrap the
        // value with Optional.ofNullable.
        return ods.withReadOnlyUnchecked(s -> s.selectFirst(sql, new ResultSetTransformer<T>() {
            @Override
            public T transform(ResultSet resultSet) throws SQLException {
                return transformer.transform(resultSet);
            }

            @Override
            public Optional<T> transformOrOmit(ResultSet rs) throws SQLException {
                return Optional.ofNullable(transform(rs));
            }
        }));
    }
}
