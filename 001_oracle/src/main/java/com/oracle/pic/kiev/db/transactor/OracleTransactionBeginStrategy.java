/*
 * Starts a transaction for an application on an Oracle session and returns a TransactionStartInfo
 * carrying the begin instant, a transaction ID, the names and an idempotency token. The
 * insert-based strategy first takes a lock through its OracleTransactorLockStrategy, then inserts
 * an IN_FLIGHT row into KievTransactions numbered from the KievTransactionID sequence. It then
 * checks that row's begin time against the next lower transaction row. The two read-only
 * strategies insert nothing: they read the latest committed ID, from KievTransactions or from
 * KievTransactorState, together with the database UTC time and a fresh sequence value used as
 * idempotency token.
 */
package com.oracle.pic.kiev.db.transactor;

import com.google.common.base.Joiner;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.db.DBUtils;
import com.oracle.pic.kiev.db.OracleTransactorUtils;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.exceptions.KievInternalSQLException;
import com.oracle.pic.kiev.sql.ReadWriteSqlSession;
import com.oracle.pic.kiev.sql.SqlSession;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.tx.TransactionProtocolVersion;
import com.oracle.pic.kiev.tx.TransactionStartInfo;

import java.sql.Types;
import java.time.Instant;
import java.util.Date;
import java.util.Optional;

import lombok.NonNull;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Strategies for beginning a transaction for the given application on an Oracle SQLSession, using the
 * KievTransactionID sequence.
 */
public interface OracleTransactionBeginStrategy {

    /**
     * Differs from NAMED_LOCK_WITH_INSERT only in the lock strategy run before the insert, here
     * NO_OP.
     */
    OracleTransactionBeginStrategy TABLE_LOCK_WITH_INSERT = new InsertBased(OracleTransactorLockStrategy.NO_OP);

    OracleTransactionBeginStrategy NAMED_LOCK_WITH_INSERT = new InsertBased(OracleTransactorLockStrategy.SHARED_NAMED_LOCK_ONLY);

    OracleTransactionBeginStrategy READONLY = new ReadOnly();

    OracleTransactionBeginStrategy READ_FROM_TXOR_STATE = new ReadFromTxorState();

    TransactionStartInfo beginTransaction(@NonNull ReadWriteSqlSession session,
                                          @NonNull String appName,
                                          @NonNull String transactionName);

    class InsertBased implements OracleTransactionBeginStrategy {

        private static final Logger log = LoggerFactory.getLogger(InsertBased.class);
        /**
         * Run at the start of each begin, before the row is inserted; the lock is taken through
         * acquireAutoReleaseLock, and this class never releases it itself.
         */
        private final OracleTransactorLockStrategy lockStrategy;

        public InsertBased(@NonNull OracleTransactorLockStrategy lockStrategy) {
            if (lockStrategy == null) {
                throw new NullPointerException("lockStrategy");
            }

            this.lockStrategy = lockStrategy;
        }

        @Override
        public TransactionStartInfo beginTransaction(
                @NonNull ReadWriteSqlSession session,
                @NonNull String appName,
                @NonNull String transactionName) {
            if (session == null) {
                throw new NullPointerException("session");
            }

            if (appName == null) {
                throw new NullPointerException("appName");
            }

            if (transactionName == null) {
                throw new NullPointerException("transactionName");
            }

            try (MetricsScope metricsScope = MetricsScope.create("insertBasedBeginTxn")) {
                // Order matters: the lock comes first and the insert second. The timestamp check
                // runs last because it needs the ID and begin time returned by the insert.
                lockStrategy.acquireAutoReleaseLock(session);

                TransactionStartInfo tsi = addTransactionRow(session, appName, transactionName);

                // Throws KievInternalException when the previous row began more than three seconds
                // later than this one; the scope then closes without recordSuccess.
                checkStartRowValid(session, tsi);

                metricsScope.recordSuccess();

                return tsi;
            }
        }

        private static TransactionStartInfo addTransactionRow(ReadWriteSqlSession session, String appName, String transactionName) {
            // TransactionID comes from KievTransactionID.nextVal, CommitTransactionID starts at -1
            // and EndTime stays NULL. The RETURNING clause hands back the database UTC time and
            // the new ID, so no second query is needed to learn them.
            String insert = Joiner.on("\n").join(
                    " INSERT INTO KievTransactions (TransactionID, GCPruned, CommitTransactionID, ApplicationName, TransactionName, Status, BeginTime, EndTime)",
                    "      VALUES (KievTransactionID.nextVal, 'N', -1, :appName, :transactionName, :status, SYS_EXTRACT_UTC(SYSTIMESTAMP), NULL)",
                    "   RETURNING SYS_EXTRACT_UTC(SYSTIMESTAMP), TransactionID  INTO :beginTime, :transactionId");

            SqlStatement statement = SqlStatement.forTemplate(insert)
                    .statementID("SPM:CP addTransactionRow()")
                    .bindString("appName", appName)
                    .bindString("transactionName", transactionName)
                    .bindString("status", Transaction.State.IN_FLIGHT.toString())
                    .bindReturnParam("beginTime", Types.TIMESTAMP)
                    .bindReturnParam("transactionId", Types.NUMERIC)
                    .build();

            try {
                TransactionStartInfo tsi = session.executeUpdateAndReturn(statement, rs -> {
                    // SYS_EXTRACT_UTC(SYSTIMESTAMP) returns a timestamp without any time zone information, so it is
                    // read back as UTC.
                    Date beginTime = DBUtils.getUTCDateFromColumn(rs, 1);
                    long transactionId = rs.getLong(2);
                    // Insert-based begins use protocol V_0_4 and reuse the transaction ID as the
                    // idempotency token, so for ID 101 the token is "101".
                    TransactionStartInfo txn = new TransactionStartInfo(beginTime.toInstant(), transactionId, appName,
                                                                        transactionName, Long.toString(transactionId), TransactionProtocolVersion.V_0_4.toString());
                    return txn;
                }).orElseThrow(() -> new IllegalStateException("Couldn't get inserted values back from " +
                        "KievTransactions"));
                return tsi;
            } catch (SqlSessionException e) {
                // Logged with the transaction name, then rethrown as KievInternalSQLException
                // carrying the insert SQL.
                log.error("Couldn't commit to KievTransactions table to begin transaction '{}'", transactionName, e);
                throw new KievInternalSQLException("Failed to addTransactionRow", insert, e);
            }
        }

        /**
         * Verifies that the begin time of the new start row is not more than three seconds behind the begin time of
         * the row with the next lower transaction ID, and throws otherwise.
         */
        private static void checkStartRowValid(SqlSession session, TransactionStartInfo tsi) {
            // The subquery finds the highest ID below the new one, which need not be ID minus one
            // since sequence values can have gaps. With no lower row, nothing comes back and the
            // check passes.
            String select = Joiner.on("\n").join(
                    " SELECT TransactionID, BeginTime",
                    "   FROM KievTransactions",
                    "  WHERE TransactionID = ",
                    "        (SELECT MAX(TransactionID)",
                    "           FROM KievTransactions",
                    "          WHERE TransactionID < :transactionId)");


            SqlStatement statement = SqlStatement.forTemplate(select)
                    .statementID("SPM:CP checkStartRowValid")
                    .bindLong("transactionId", tsi.getTransactionID())
                    .build();

            Optional<Pair<Long, Date>> maybePair;

            try {
                maybePair = session.selectFirst(statement, rs -> Pair.of(rs.getLong(1),
                                                                         DBUtils.getUTCDateFromColumn(rs, 2)));
            } catch (SqlSessionException e) {
                log.warn("Couldn't validate timestamp on new start row for transaction ID {}", tsi.getTransactionID(), e);
                throw new KievInternalSQLException("Failed to validate new start row", select, e);
            }
            // An empty result means no lower transaction ID exists, so nothing is compared.
            maybePair.ifPresent(longDatePair -> {
                long transactionId = longDatePair.getLeft();
                Date beginTime = longDatePair.getRight();

                // Compares milliseconds, previous minus new. Say new row 101 began at 12:00:00.000
                // and row 100 at 12:00:04.000: the difference is 4000 > 3000 and the begin fails.
                // Row 100 at 12:00:02.500 gives 2500 and passes, so up to three seconds of
                // backward skew is tolerated.
                if (tsi.getTransactionID() > transactionId && (beginTime.getTime() - Date.from(tsi.getBeginTime()).getTime()) > 3000) {
                    String err = String.format("New transaction %d (%s) is not newer than %d (%s)",
                                               tsi.getTransactionID(), OracleTransactorUtils.getUTCStringFromInstant(tsi.getBeginTime()),
                                               transactionId, OracleTransactorUtils.getUTCStringFromDate(beginTime)
                    );
                    log.error(err);
                    throw new KievInternalException(err);
                }
            });
        }
    }


    /**
     * Begins without writing a row. The returned transaction ID is the highest CommitTransactionId
     * in KievTransactions, or 0 for an empty table, and a fresh KievTransactionID sequence value
     * serves only as idempotency token.
     */
    class ReadOnly implements OracleTransactionBeginStrategy {

        private static final Logger log = LoggerFactory.getLogger(ReadOnly.class);

        @Override
        public TransactionStartInfo beginTransaction(@NonNull ReadWriteSqlSession session,
                                                     @NonNull String appName,
                                                     @NonNull String transactionName) {
            if (session == null) {
                throw new NullPointerException("session");
            }

            if (appName == null) {
                throw new NullPointerException("appName");
            }

            if (transactionName == null) {
                throw new NullPointerException("transactionName");
            }

            // The inner aggregate yields one row and COALESCE turns an empty table into 0. The
            // begin time is the database UTC clock, read from column 2.
            String select = "SELECT CommitTransactionId, SYS_EXTRACT_UTC(SYSTIMESTAMP), KievTransactionID.nextVal as idpToken FROM (SELECT COALESCE(MAX(CommitTransactionId), 0) AS commitTransactionId FROM KievTransactions)";

            try (MetricsScope metricsScope = MetricsScope.create("readOnlyBeginTxn")) {
                TransactionStartInfo txn = session.selectFirst(SqlStatement.forRaw(select).statementID("readOnlyBeginTxn").build(), rs -> {
                    long commitTxnId = rs.getLong("commitTransactionId");
                    long idempotencyToken = rs.getLong("idpToken");
                    Instant beginTime = DBUtils.getUTCInstantFromColumn(rs, 2);
                    // recordSuccess runs inside the row mapper, so success is recorded as soon as
                    // a row is mapped, before the empty-result check below.
                    metricsScope.recordSuccess();
                    // if not able to get a max transaction commit id, we will just throw an exception here
                    return new TransactionStartInfo(beginTime, commitTxnId, appName, transactionName,
                            Long.toString(idempotencyToken), TransactionProtocolVersion.V_0_6.toString());

                }).orElseThrow(() -> new KievInternalException("Not able to get a max transaction id for begin."));
                return txn;

            } catch (SqlSessionException ex) {
                // SQL failures are wrapped as KievInternalException without the SQL text, unlike
                // the insert path.
                throw new KievInternalException("Fail to fetch latest commit transaction id to begin transaction.", ex);
            }
        }
    }

    /**
     * Same shape as ReadOnly, but takes the last committed ID from the lastcommittedtransactionid
     * column of KievTransactorState. A missing row makes the begin fail rather than default to 0.
     */
    class ReadFromTxorState implements OracleTransactionBeginStrategy {

        private static final Logger log = LoggerFactory.getLogger(ReadFromTxorState.class);

        @Override
        public TransactionStartInfo beginTransaction(@NonNull ReadWriteSqlSession session,
                                                     @NonNull String appName,
                                                     @NonNull String transactionName) {
            if (session == null) {
                throw new NullPointerException("session");
            }

            if (appName == null) {
                throw new NullPointerException("appName");
            }

            if (transactionName == null) {
                throw new NullPointerException("transactionName");
            }

            String select = "SELECT lastcommittedtransactionid as commitTransactionId , SYS_EXTRACT_UTC(SYSTIMESTAMP)" +
                    " as currTimeStamp, KievTransactionID.nextVal as idpToken FROM KievTransactorState";

            try (MetricsScope metricsScope = MetricsScope.create("readFromTxorStateBeginTxn")) {
                TransactionStartInfo txn = session.selectFirst(SqlStatement.forRaw(select)
                        .statementID("readFromTxorStateBeginTxn").build(), rs -> {
                    long commitTxnId = rs.getLong("commitTransactionId");
                    long idempotencyToken = rs.getLong("idpToken");
                    // Read by column alias here, where ReadOnly reads the timestamp by position.
                    Instant beginTime = DBUtils.getUTCInstantFromColumn(rs, "currTimeStamp");
                    metricsScope.recordSuccess();
                    return new TransactionStartInfo(beginTime, commitTxnId, appName, transactionName,
                            Long.toString(idempotencyToken), TransactionProtocolVersion.V_0_6.toString());

                }).orElseThrow(() -> new KievInternalException("Not able to get transaction id from transactor state for begin."));
                return txn;

            } catch (SqlSessionException ex) {
                throw new KievInternalException("Fail to fetch latest commit transaction id to begin transaction.", ex);
            }
        }
    }
}
