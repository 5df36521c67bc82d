/*
 * Validates and commits transactions against the KievTransactions table, and records abort or
 * failure, through three interchangeable strategies kept as shared constants at the end of the
 * interface. Each commit reads the current transaction progress and returns empty if a higher id
 * has committed or is in flight, or if checkTimestamp is below the highest committed id. Otherwise
 * it writes a COMMITTED row and commits the session itself. BegunWithInsert updates the row made
 * at begin (protocol V_0_4), BegunWithReadOnly inserts the row only at commit (V_0_6), and
 * BegunWithReadOnlyOrInsert routes by protocol to those two constants. The row-writing helpers
 * never commit; their callers do.
 */
package com.oracle.pic.kiev.db.transactor;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.db.DBUtils;
import com.oracle.pic.kiev.db.OracleDataStore;
import com.oracle.pic.kiev.db.OracleTransactorUtils;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.exceptions.KievInternalSQLException;
import com.oracle.pic.kiev.sql.ReadWriteSqlSession;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.tx.TransactionProtocolVersion;
import com.oracle.pic.kiev.tx.TransactionStartInfo;

import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.Date;
import java.util.Optional;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.tuple.Pair;

/**
 * This encapsulates various different strategies for actually committing a transaction
 */
public interface OracleTransactionCommitStrategy {
    /**
     * Validate a to-be-committed transaction and, if validation succeeds, commit the transaction.
     * Throws an exception if the commit fails for some technical reason or the protocol version is not supported:
     * a non-committable transaction is indicated only with an empty return value.
     * @return the moment that the transaction was committed, if the transaction committed successfully; empty
     * otherwise.
     */
    Optional<Instant> tryCommitTransaction(
        @NonNull ReadWriteSqlSession session,
        long checkTimestamp,
        @NonNull TransactionStartInfo tsi,
        long proposedCommitId
    );

    /**
     * Ends the transaction as ABORTED and returns when it ended; an implementation may record
     * nothing and just return the current time.
     */
    Instant abort(
        @NonNull OracleDataStore ods,
        long beginTxnId
    );

    /**
     * Same contract as abort, for the FAILED state.
     */
    Instant fail(
        @NonNull OracleDataStore ods,
        long beginTxnId
    );

    /**
     * Commit strategy for transactions whose row was inserted into the KievTransactions table when they began.
     * The transaction is committed by updating that row.
     * <p>
     * Before committing, this strategy verifies that:
     * <p>
     *    - no transaction with a higher transaction id than the proposed commit id has committed,
     *      and checkTimestamp is not lower than the highest committed transaction id
     * <p>
     *    - no transaction with a higher transaction id than the proposed commit id is in flight
     */
    @Slf4j
    class BegunWithInsert implements OracleTransactionCommitStrategy {
        /**
         * Accepts only V_0_4 transactions, whose row already exists, and turns that row into a
         * COMMITTED one.
         */
        @Override
        public Optional<Instant> tryCommitTransaction(
            @NonNull ReadWriteSqlSession session,
            long checkTimestamp,
            @NonNull TransactionStartInfo tsi,
            long proposedCommitId
        ) {
            // An unsupported protocol is an exception, not an empty result, so callers can tell a
            // misrouted transaction from a lost race.
            final TransactionProtocolVersion protocol = TransactionProtocolVersion.lookupNullable(tsi.getProtocolVersion());
            if (!protocol.equals(TransactionProtocolVersion.V_0_4)) {
                throw new KievInternalException("Protocol " + protocol + " is not supported.");
            }
            long transactionStartID = tsi.getTransactionID();

            // The try-with-resources closes the metrics scope on the early empty returns and on
            // exceptions alike.
            try (MetricsScope ignore = MetricsScope.create("tryCommitTx", true, false);) {
                TransactionProgress tp = TransactionProgress.getTransactionProgress(session);
                // Example: if the max committed id is 100 and 105 is proposed, checkTimestamp 98
                // gives empty because 98 < 100, while checkTimestamp 100 passes; a proposed id of
                // 99 always gives empty.
                if (tp.maxCommittedTransactionID > proposedCommitId || checkTimestamp < tp.maxCommittedTransactionID) {
                    return Optional.empty();
                }
                // Example: with 105 proposed, a transaction in flight with id 110 makes this
                // commit give way and return empty.
                if (tp.maxInFlightTransactionID > proposedCommitId) {
                    return Optional.empty();
                }
                // The max committed id read above goes along so the written row can be checked
                // against the progress this decision was based on.
                Instant endTime = recordTransactionState(session, transactionStartID, Transaction.State.COMMITTED, proposedCommitId, tp.maxCommittedTransactionID);
                // recordTransactionState doesn't commit, so commit here
                // at the end of the transaction.
                try {
                    // The row update only becomes durable here; a commit failure surfaces as an
                    // exception rather than an empty result.
                    session.commit();
                } catch (SqlSessionException e) {
                    throw new KievInternalException("Error committing transaction", e);
                }
                return Optional.of(endTime);
            }
        }

        /**
         * Runs the update in its own read-write session from the data store, so it does not use a
         * session of the transaction being ended.
         */
        @Override
        public Instant abort(@NonNull OracleDataStore ods, long beginTxnId) {
            try {
                return ods.withReadWrite((rws) -> {
                    // Both ids are -1 because an aborted transaction gets no commit id, which is
                    // the only pairing the precondition below allows for a non-COMMITTED state.
                    return recordTransactionState(rws, beginTxnId, Transaction.State.ABORTED, -1L, -1L);
                });
            } catch (SqlSessionException e) {
                throw new KievInternalException("Failed to abort with error", e);
            }
        }

        @Override
        public Instant fail(@NonNull OracleDataStore ods, long beginTxnId) {
            try {
                return ods.withReadWrite((rws) -> {
                    return recordTransactionState(rws, beginTxnId, Transaction.State.FAILED, -1L, -1L);
                });
            } catch (SqlSessionException e) {
                throw new KievInternalException("Failed to fail with error", e);
            }
        }

        /**
         * Record the end state of the transaction (COMMITTED, ABORTED or FAILED) to the KievTransactions table.
         * <p>
         * Note: This method does not call commit.
         * <p>
         * @return the time that the transaction ended
         */
        Instant recordTransactionState(
            ReadWriteSqlSession session,
            long beginTransactionID,
            Transaction.State ts,
            long commitTransactionID,
            long maxCommittedTransactionId
        ) {
            // Trace: ABORTED with 5 fails, COMMITTED with 5 passes, and any state with -1 passes,
            // so only a non-COMMITTED state paired with an id other than -1 is rejected.
            Preconditions.checkArgument(
                ts == Transaction.State.COMMITTED && commitTransactionID != -1L || commitTransactionID == -1L,
                "commitTransactionID must not be -1 if state is COMMITTED; must be -1 otherwise"
            );

            // The RETURNING clause hands back the row's BeginTime and the EndTime the database
            // just set, so the times come from the database clock, in UTC.
            final String update = Joiner.on("\n").join(
                "   UPDATE KievTransactions",
                "      SET Status = :status,",
                "          CommitTransactionID = :commitTxnID,",
                "          EndTime = SYS_EXTRACT_UTC(SYSTIMESTAMP)",
                "    WHERE TransactionID = :beginTransactionId",
                // Only a row that has not been committed yet is updated.
                "      AND CommitTransactionId < 0",
                "RETURNING BeginTime, EndTime INTO :beginOut, :endOut"
            );

            // Binds the state by its enum name and the ids as longs; the two return parameters are
            // read below as columns 1 and 2.
            final SqlStatement statement = SqlStatement.forTemplate(update)
                .statementID("SPM:CP recordTransactionState()")
                .bindString("status", ts.toString())
                .bindLong("commitTxnID", commitTransactionID)
                .bindLong("beginTransactionId", beginTransactionID)
                .bindReturnParam("beginOut", Types.TIMESTAMP)
                .bindReturnParam("endOut", Types.TIMESTAMP)
                .build();

            try (MetricsScope ignore = MetricsScope.create("recordTxState", true, false)) {
                // Column 1 maps to BeginTime and column 2 to EndTime, in the order of the
                // RETURNING clause.
                Optional<Pair<Instant, Instant>> maybeBeginAndEndTimes =
                    session.executeUpdateAndReturn(statement, (rs) ->
                        Pair.of(
                            DBUtils.getUTCInstantFromColumn(rs, 1),
                            DBUtils.getUTCInstantFromColumn(rs, 2)
                        )
                    );

                // An empty result means no row matched: the id is unknown or its
                // CommitTransactionId is no longer negative, as after an earlier commit. The
                // message tells the caller to retry.
                if (!maybeBeginAndEndTimes.isPresent()) {
                    final String message = String.format(
                        "Unable to record transaction state (startTransactionId=%d, commitTransactionId=%d, status=%s). The transaction may already be committed. Please retry commit().",
                        beginTransactionID,
                        commitTransactionID,
                        ts.toString()
                    );
                    throw new KievInternalException(message);
                }

                // Only a commit is checked against the begin and end times and the max committed
                // id; abort and fail just return the end time.
                if (ts == Transaction.State.COMMITTED) {
                    final Pair<Instant, Instant> beginAndEndTimes =
                        maybeBeginAndEndTimes.orElseThrow(() -> new IllegalStateException("Couldn't get updated values back from KievTransactions"));

                    OracleTransactorUtils.checkEndRowValid(session, beginAndEndTimes.getRight(), beginAndEndTimes.getLeft(),
                        beginTransactionID, commitTransactionID, maxCommittedTransactionId);

                    return beginAndEndTimes.getRight();
                } else {
                    // The empty case has already thrown above, so this returns the row's EndTime.
                    return maybeBeginAndEndTimes.map(Pair::getRight).orElse(Instant.now());
                }
            } catch (SqlSessionException e) {
                // Database errors are logged and rethrown with the SQL text attached; the
                // exception thrown above for a missing row is raised separately from this handler.
                final String err = String.format(
                    "Couldn't update internal KievTransaction table for transaction ID = %d: %s",
                    beginTransactionID,
                    e.getMessage()
                );
                log.error(err, e);
                throw new KievInternalSQLException(err, update, e);
            }
        }
    }

    /**
     * Similar to {@link #BEGUN_WITH_INSERT} but for transactions that began without a row in the
     * KievTransactions table: the row is inserted when the transaction commits, and nothing is recorded
     * on abort or fail.
     */
    @Slf4j
    class BegunWithReadOnly implements OracleTransactionCommitStrategy {
        /**
         * Accepts only V_0_6 transactions, which have no row yet, so the commit inserts one
         * complete row.
         */
        @Override
        public Optional<Instant> tryCommitTransaction(
            @NonNull ReadWriteSqlSession session,
            long checkTimestamp,
            @NonNull TransactionStartInfo tsi,
            long proposedCommitId
        ) {
            final TransactionProtocolVersion protocol = TransactionProtocolVersion.lookupNullable(tsi.getProtocolVersion());

            // The check matches BegunWithInsert, but V_0_4 transactions are rejected here because
            // they already own a row that an insert would duplicate.
            if (!protocol.equals(TransactionProtocolVersion.V_0_6)) {
                throw new KievInternalException("Protocol " + protocol + " is not supported.");
            }

            try (MetricsScope ignore = MetricsScope.create("tryCommitTxReadOnly", true, false)) {
                TransactionProgress tp = TransactionProgress.getTransactionProgress(session);
                // Same ordering rules as BegunWithInsert: a higher committed id, a checkTimestamp
                // below it, or a higher in-flight id each give empty.
                if (tp.maxCommittedTransactionID > proposedCommitId || checkTimestamp < tp.maxCommittedTransactionID) {
                    return Optional.empty();
                }
                if (tp.maxInFlightTransactionID > proposedCommitId) {
                    return Optional.empty();
                }
                // Writes the full row in one insert, using begin details taken from the start info
                // instead of from an earlier row.
                Instant endTime = insertTransactionRow(session, tsi, proposedCommitId, tp.maxCommittedTransactionID);
                // This is the end of the transaction
                try {
                    // The insert only becomes durable here; a failure is an exception, not an
                    // empty result.
                    session.commit();
                } catch (SqlSessionException e) {
                    throw new KievInternalException("Error committing transaction", e);
                }
                return Optional.of(endTime);
            }
        }


        /**
         * Returns the current time without touching the database; neither argument is used.
         */
        @Override
        public Instant abort(@NonNull OracleDataStore ods, long beginTxnId) {
            // We do not need to do anything in this case
            return Instant.now();
        }


        /**
         * Like abort, returns the current time without any database access.
         */
        @Override
        public Instant fail(@NonNull OracleDataStore ods, long beginTxnId) {
            // Nothing is recorded, as the transaction has no row in KievTransactions.
            return Instant.now();
        }

        /**
         * Note: This method does not call commit.
         */
        private Instant insertTransactionRow(
            ReadWriteSqlSession session,
            TransactionStartInfo tsi,
            long commitTransactionID,
            long maxCommittedTransactionId
        ) {
            // The row is always written as COMMITTED, so the commit id must be a real id, never
            // -1.
            Preconditions.checkArgument(
                commitTransactionID != -1L,
                "commitTransactionID must not be -1 if state is COMMITTED; must be -1 otherwise"
            );

            // Every column is set at once: GCPruned starts as 'N', BeginTime comes from the start
            // info, and EndTime from the database's UTC clock, which RETURNING hands back.
            final String INSERT_ROW = Joiner.on("\n").join(
                "INSERT INTO KievTransactions (TransactionID, GCPruned, CommitTransactionID, ApplicationName, TransactionName, Status, BeginTime, EndTime)",
                "VALUES (:txnID, 'N', :commitTxnID, :appName, :name, :status, :begin, SYS_EXTRACT_UTC(SYSTIMESTAMP))",
                "RETURNING EndTime INTO :endOut"
            );

            // The status is always COMMITTED, since this strategy writes a row only when a commit
            // succeeds.
            final SqlStatement insert = SqlStatement.forTemplate(INSERT_ROW)
                .statementID("SPM:CP recordTransactionState06()")
                .bindLong("txnID", tsi.getTransactionID())
                .bindLong("commitTxnID", commitTransactionID)
                .bindString("appName", tsi.getAppName())
                .bindString("name", tsi.getTransactionName())
                .bindString("status", Transaction.State.COMMITTED.toString())
                .bindTimestamp("begin", Timestamp.from(tsi.getBeginTime()))
                .bindReturnParam("endOut", Types.TIMESTAMP)
                .build();

            try (MetricsScope ignore = MetricsScope.create("recordTxState06", true, false)) {
                // Column 1 is the EndTime named in the RETURNING clause.
                Optional<Instant> res = session.executeUpdateAndReturn(insert, (rs) -> DBUtils.getUTCInstantFromColumn(rs, 1));
                // An insert of a single VALUES row is expected to hand back its EndTime; if it
                // doesn't, this throws instead of returning an unknown time.
                Instant endTime = res.orElseThrow(() -> new IllegalStateException("doCommit should always return a value"));
                // Passing the begin time through java.util.Date cuts it to millisecond precision
                // before the check.
                OracleTransactorUtils.checkEndRowValid(session, endTime, Date.from(tsi.getBeginTime()).toInstant(),
                    tsi.getTransactionID(), commitTransactionID, maxCommittedTransactionId);
                return endTime;

            } catch (SqlSessionException e) {
                // Same error handling as recordTransactionState: log, then rethrow with the
                // insert's SQL text.
                final String err = String.format(
                    "Couldn't update internal KievTransaction table for transaction ID = %d: %s",
                    tsi.getTransactionID(),
                    e.getMessage()
                );
                log.error(err, e);
                throw new KievInternalSQLException(err, INSERT_ROW, e);
            }
        }
    }

    /***
     * Delegates to {@link #BEGUN_WITH_INSERT} or {@link #BEGUN_WITH_READONLY} depending on the
     * transaction's protocol version; abort and fail end the transaction's row if one is still in flight.
     */
    @Slf4j
    class BegunWithReadOnlyOrInsert implements OracleTransactionCommitStrategy {
        /**
         * Chooses the strategy per transaction, so V_0_4 and V_0_6 transactions can both be
         * committed by one handler.
         */
        @Override
        public Optional<Instant> tryCommitTransaction(
            @NonNull ReadWriteSqlSession session,
            long checkTimestamp,
            @NonNull TransactionStartInfo tsi,
            long proposedCommitId
        ) {
            final TransactionProtocolVersion protocol = TransactionProtocolVersion.lookupNullable(tsi.getProtocolVersion());
            if (protocol.equals(TransactionProtocolVersion.V_0_4)) {
                return BEGUN_WITH_INSERT.tryCommitTransaction(session, checkTimestamp, tsi, proposedCommitId);
            } else if (protocol.equals(TransactionProtocolVersion.V_0_6)) {
                return BEGUN_WITH_READONLY.tryCommitTransaction(session, checkTimestamp, tsi, proposedCommitId);
            } else {
                // Unlike the single-protocol strategies, an unknown version here raises
                // UnsupportedOperationException rather than KievInternalException.
                throw new UnsupportedOperationException("Protocol version " + protocol + " is not supported.");
            }
        }

        @Override
        public Instant abort(@NonNull OracleDataStore ods, long beginTxnId) {
            // A V_0_4 row inserted at begin is ended if still in flight; a transaction that began
            // read-only has no row, so nothing is recorded for it.
            return recordIfRowInFlight(ods, beginTxnId, Transaction.State.ABORTED);
        }

        @Override
        public Instant fail(@NonNull OracleDataStore ods, long beginTxnId) {
            // Same as abort but records FAILED.
            return recordIfRowInFlight(ods, beginTxnId, Transaction.State.FAILED);
        }

        /**
         * Marks the row with the given state only if it exists and has no commit id yet; returns
         * the row's new EndTime, or the current time if no row matched.
         */
        private Instant recordIfRowInFlight(OracleDataStore ods, long beginTxnId, Transaction.State ts) {
            // CommitTransactionID is left as it is, so the row stays uncommitted while its status
            // and end time change.
            final String update = Joiner.on("\n").join(
                "   UPDATE KievTransactions",
                "      SET Status = :status,",
                "          EndTime = SYS_EXTRACT_UTC(SYSTIMESTAMP)",
                "    WHERE TransactionID = :beginTransactionId",
                "      AND CommitTransactionId < 0",
                "RETURNING EndTime INTO :endOut"
            );
            final SqlStatement statement = SqlStatement.forTemplate(update)
                .statementID("SPM:CP recordIfRowInFlight()")
                .bindString("status", ts.toString())
                .bindLong("beginTransactionId", beginTxnId)
                .bindReturnParam("endOut", Types.TIMESTAMP)
                .build();
            try {
                // Runs in its own read-write session from the data store, as BegunWithInsert's
                // abort does.
                return ods.withReadWrite((rws) -> {
                    try {
                        // No matching row, as for a read-only transaction or one already
                        // committed, is not an error here: the current time is returned.
                        return rws.executeUpdateAndReturn(statement, (rs) -> DBUtils.getUTCInstantFromColumn(rs, 1))
                            .orElse(Instant.now());
                    } catch (SqlSessionException e) {
                        // A statement failure inside the session is wrapped with the SQL text; a
                        // failure from the session itself is caught below.
                        throw new KievInternalSQLException(
                            "Couldn't update internal KievTransaction table for transaction ID = " + beginTxnId, update, e);
                    }
                });
            } catch (SqlSessionException e) {
                throw new KievInternalException("Failed to record " + ts + " with error", e);
            }
        }
    }

    /**
     * Interface fields are implicitly public static final; the strategy classes hold no fields, so
     * one instance of each is shared, and BegunWithReadOnlyOrInsert delegates to the first two.
     */
    OracleTransactionCommitStrategy BEGUN_WITH_INSERT = new OracleTransactionCommitStrategy.BegunWithInsert();
    OracleTransactionCommitStrategy BEGUN_WITH_READONLY = new OracleTransactionCommitStrategy.BegunWithReadOnly();
    OracleTransactionCommitStrategy BEGUN_WITH_READONLY_OR_INSERT = new OracleTransactionCommitStrategy.BegunWithReadOnlyOrInsert();
}
