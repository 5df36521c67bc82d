/*
 * Commits client transactions in Oracle tables using optimistic conflict detection, with the
 * KievTransactions table as the commit log and KievTransactionKeys holding each commit's read and
 * write keys. beginTransaction takes the highest committed ID and the database clock as the
 * snapshot a transaction reads from. commit then runs up to three attempts. Each attempt allocates
 * a new commit ID, builds a key record from the work list and read set, checks it against
 * transactions committed since the last check point, writes the keys and applies the work. It then
 * locks the transaction table and, under stateLock, appends the COMMITTED row only when no newer
 * committed or in-flight transaction exists. The bucket cache and the transactor state are shared
 * by all callers, and the state is replaced only inside the synchronized section.
 */
package com.oracle.pic.kiev.db;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.db.transactor.CriticalTransactionException;
import com.oracle.pic.kiev.db.txagecache.TransactionAgeCache;
import com.oracle.pic.kiev.exceptions.CommitConflictException;
import com.oracle.pic.kiev.exceptions.DuplicateKeyException;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.exceptions.KievInternalSQLException;
import com.oracle.pic.kiev.exceptions.StaleTransactionException;
import com.oracle.pic.kiev.sql.BatchSqlStatement;
import com.oracle.pic.kiev.sql.CompositeSqlSession;
import com.oracle.pic.kiev.sql.ReadWriteSqlSession;
import com.oracle.pic.kiev.sql.ResultSetTransformer;
import com.oracle.pic.kiev.sql.SqlSession;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.tx.BucketKey;
import com.oracle.pic.kiev.tx.CommitTransactionState;
import com.oracle.pic.kiev.tx.DeleteValueWorkItem;
import com.oracle.pic.kiev.tx.SetValueWorkItem;
import com.oracle.pic.kiev.tx.TransactionKey;
import com.oracle.pic.kiev.tx.TransactionProtocolVersion;
import com.oracle.pic.kiev.tx.TransactionRecord;
import com.oracle.pic.kiev.tx.TransactionResult;
import com.oracle.pic.kiev.tx.TransactionStartInfo;
import com.oracle.pic.kiev.tx.Transactor;
import com.oracle.pic.kiev.tx.UpdateIdentityValueWorkItem;
import com.oracle.pic.kiev.tx.WorkItem;

import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.concurrent.GuardedBy;

import lombok.NonNull;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the 0.6 transaction protocol; every start info it returns is tagged
 * TransactionProtocolVersion.V_0_6. Instances hold a lazily filled bucket cache and a transactor
 * state that is swapped for a new value rather than mutated.
 */
public class OracleTransactorZeroDotSix implements Transactor {
    /**
     * The commit loop runs attempts 1 through 3; only the last one takes the table lock before
     * allocating its commit ID.
     */
    private static final int MAX_COMMIT_ATTEMPTS = 3;

    private static final Logger log = LoggerFactory.getLogger(OracleTransactorZeroDotSix.class);

    private final OracleDataStore dataStore;
    /**
     * Clock-skew tolerance in milliseconds, used both when starting and when completing a
     * transaction. For example, a last EndTime 2000 ms ahead of the database clock passes, while
     * 3500 ms ahead is rejected.
     */
    public static final long MAX_JITTER_MILLISECONDS = 3000L;

    /**
     * Maps bucket ID to bucket, filled by getBucket on first use; putIfAbsent there makes
     * concurrent loaders agree on one instance per ID.
     */
    private final ConcurrentHashMap<Long, OracleBucket> buckets;
    private final TransactionAgeCache transactionAgeCache;
    /**
     * Each commit attempt refreshes this cache and queries it for transactions committed after the
     * check point, and a successful commit adds its record to it.
     */
    private final TransactionCache transactionCache;

    /**
     * Only read and replaced inside synchronized (stateLock) within commit; withCorrupted and
     * withLastCommitId return new states that are assigned back here.
     */
    @GuardedBy("stateLock")
    private TransactorState transactorState;
    private final Object stateLock = new Object();

    /**
     * The transaction age cache is taken from the data store, so staleness checks use the same
     * cache the data store keeps.
     */
    public OracleTransactorZeroDotSix(@NonNull OracleDataStore dataStore,
                                      @NonNull TransactionCache transactionCache,
                                      @NonNull TransactorState initialState) {
        this.dataStore = Preconditions.checkNotNull(dataStore);
        this.buckets = new ConcurrentHashMap<>();
        this.transactionAgeCache = dataStore.getTransactionAgeCache();
        this.transactionCache = transactionCache;
        this.transactorState = initialState;
    }

    @Override
    public Instant abort(long transactionID) {
        // currently no-op
        return Instant.now();
    }

    @Override
    public Instant fail(long transactionID) {
        // currently no-op
        return Instant.now();
    }

    @Override
    public void close() throws Exception {
        // Currently no-op
    }

    /**
     * The name is trimmed before validation, so it must hold 1 to 80 non-blank characters after
     * trimming: "  load  " becomes "load", while "   " is rejected. The metrics property records
     * the untrimmed name, and the trimmed one is stored in the start info.
     */
    @Override
    public TransactionStartInfo beginTransaction(String appName, String transactionName) {
        Preconditions.checkArgument(transactionName != null, "Must supply a transaction name");
        String trimmedName = transactionName.trim();
        Preconditions.checkArgument(trimmedName.length() > 0, "Must supply a transaction name");
        Preconditions.checkArgument(trimmedName.length() <= 80, "Transaction name must be 80 characters or less");
        try (MetricsScope scope = MetricsScope.create("beginTx")) {
            scope.addProperty("txName", transactionName);
            scope.addProperty("appName", appName);

            TransactionStartInfo tsi = getTransactionStartInfo(appName, trimmedName);
            scope.addProperty("txId", Long.toString(tsi.getTransactionID()));
            scope.recordSuccess();
            return tsi;
        }
    }

    /**
     * Returns the database EndTime and the new commit ID on success. Conflicts, duplicate keys and
     * staleness end the call at once, whereas an attempt that only finds a newer commit or
     * in-flight transaction is retried up to MAX_COMMIT_ATTEMPTS times.
     */
    @Override
    public TransactionResult commit(CommitTransactionState txn,
                                    String transactionName) throws DuplicateKeyException, CommitConflictException {
        if (log.isTraceEnabled()) {
            log.trace("=== Commit Transaction");
            log.trace("===== Work List");
            for (WorkItem workListEntry: txn.getWorkList()) {
                log.trace("Work item: {}", workListEntry);
            }
            log.trace("===== Work List End ");
            log.trace("=== Commit End");
        }

        try (MetricsScope commitScope = MetricsScope.create("commitTx");
             CompositeSqlSession compositeSqlSession = dataStore.startCompositeSqlSession()) {
            commitScope.addProperty("txId", Long.toString(txn.getTransactionID()));
            commitScope.emit("NumReads", (double)txn.getReadSet().size());
            commitScope.emit("NumWorkItems", (double)txn.getWorkList().size());

            // The check point starts at the transaction's start ID. Each attempt moves it to the
            // highest commit ID already checked, so a retry only checks transactions committed
            // since then.
            long checkTimestamp = txn.getTransactionID();
            for (int attempt = 1; attempt <= MAX_COMMIT_ATTEMPTS; attempt++) {
                // Every attempt gets its own read-write session from one composite session;
                // session.commit is called only on the success path, so a failed attempt closes
                // its session without committing.
                try (ReadWriteSqlSession session = compositeSqlSession.startReadWriteSession()) {
                    // On the final attempt, lock the transaction table up front so that no other commit
                    // can go forward while this one is being completed.
                    boolean locked = false;
                    // Locking before ID allocation on the last attempt keeps other commits from
                    // inserting rows between this attempt's checks and its own insert, so
                    // tryCompleteTransaction cannot be overtaken.
                    if (attempt == MAX_COMMIT_ATTEMPTS) {
                        log.info("Locking in advance on final commit attempt");
                        lockTransactionTable(session);
                        locked = true;
                    }

                    // Allocate a new transaction ID for this commit.
                    long proposedCommitTransactionID;
                    try (MetricsScope idScope = MetricsScope.create("getCommitTxID", true, false)) {
                        // A fresh ID is drawn in each attempt, so the record, the key rows and the
                        // written values of a retry all carry the new ID.
                        proposedCommitTransactionID = dataStore.getNewTransactionID(session);
                    }
                    // Besides building the key record, prepare can flag SET work items as updates
                    // (see consolidateWorkList), and perform reads that flag later in the attempt.
                    TransactionRecord record = prepare(session, txn, proposedCommitTransactionID);

                    // Refreshing first lets getTransactionsSince see commits made up to this
                    // moment, not only those cached before the attempt began.
                    transactionCache.refresh(session, checkTimestamp);
                    // Throws CommitConflictException on the first overlapping key; otherwise the
                    // returned value becomes the check point for tryCompleteTransaction and for
                    // the next attempt.
                    checkTimestamp = checkCommitConflict(session, record, checkTimestamp);

                    // The key rows are written in the same session as the work, so they become
                    // visible only if this attempt's session is committed.
                    writeTransactionKeys(session, record);

                    try (MetricsScope performScope = MetricsScope.create("performWork", true, false)) {
                        for (WorkItem workListEntry : txn.getWorkList()) {
                            perform(workListEntry, session, proposedCommitTransactionID);
                        }
                    }

                    // On earlier attempts the exclusive lock is taken only after the conflict
                    // check and the work are done, which keeps the time other commits are blocked
                    // short.
                    if (!locked) {
                        lockTransactionTable(session);
                        locked = true;
                    }

                    // Staleness is checked after the lock is held, so it is judged against the age
                    // cache at the moment of completion rather than at the start of the attempt.
                    if (transactionAgeCache.mightTransactionBeUnsafe(txn.getTransactionID(), TransactionAgeCache.MAX_SAFE_WINDOW)) {
                        throw new StaleTransactionException(
                                "Cannot commit transaction because it is too stale",
                                "KievTransactions",
                                txn.getTransactionID());
                    }

                    // Prepare to add this transaction ID to the transaction age cache if this is the most recent transaction
                    TransactionAgeCache.CommitTransactionIdReceiver commitTxnIdReceiver = transactionAgeCache.prepareToCacheMostRecentlyCommitedTransactionId();

                    // Critical section: with the transaction table locked, update the transactor state
                    // and try to complete the transaction.
                    synchronized (stateLock) {
                        // A CriticalTransactionException marks the state corrupted for good and
                        // raises KievInternalException, which the attempt's catch does not handle,
                        // so the whole commit fails without further attempts.
                        try {
                            OracleTransactorUtils.updateTransactorState(transactorState, session, proposedCommitTransactionID);
                        } catch (CriticalTransactionException exception) {
                            log.error("A CriticalTransactionException was thrown when attempting to update transactor state on {}",
                                    transactorState.getInstanceId());
                            transactorState = transactorState.withCorrupted(true);
                            throw new KievInternalException(
                                    "Kiev Transactor State does not match for " + transactorState.getInstanceId(),
                                    exception);
                        }

                        // An empty result means a newer commit or a newer in-flight transaction
                        // was seen; control falls through to the log line below and the loop tries
                        // again with a new ID.
                        Optional<Date> maybeCommitTime = tryCompleteTransaction(checkTimestamp, session, record, txn.getBeginState());
                        if (maybeCommitTime.isPresent()) {
                            // The record enters the transaction cache only after the database
                            // commit succeeds, so the cache never holds a transaction that was
                            // rolled back.
                            session.commit();
                            transactionCache.addTransaction(record);

                            // Update the last commit ID in the transactor state
                            transactorState = transactorState.withLastCommitId(proposedCommitTransactionID);

                            log.debug("Successfully committed Transaction {}", record);

                            emitNonFaultResultMetrics(commitScope, true, attempt);
                            if (commitTxnIdReceiver.receiveCommitTransactionId(proposedCommitTransactionID)) {
                                log.debug("Cached most-recent transaction id {} as part of commit", proposedCommitTransactionID);
                            }
                            return new TransactionResult(maybeCommitTime.get().toInstant(), proposedCommitTransactionID);
                        }
                    }

                    log.info("Failed to commit Transaction {} on attempt {}", record, attempt);
                } catch (StaleTransactionException | CommitConflictException | DuplicateKeyException ex) {
                    emitNonFaultResultMetrics(commitScope, false, attempt);
                    throw ex;
                }
            }
            // Reached only when every attempt found a newer transaction; Attempts is emitted as
            // MAX_COMMIT_ATTEMPTS + 1, which is 4.
            commitScope.emit("Attempts", (double)MAX_COMMIT_ATTEMPTS + 1);
            throw new KievInternalException("Failed to commit Transaction " + txn.getTransactionID() + " after max commit attempts");
        } catch (com.oracle.pic.kiev.sql.exceptions.SqlSessionException x) {
            throw new KievInternalException("Failed to commit", x);
        } catch (StaleTransactionException stale) {
            log.error("The transaction is too stale to be committed", stale);
            throw stale;
        }
    }

    public boolean isCorrupted() {
        return transactorState.isCorrupted();
    }

    /**
     * Calls recordSuccess even for rejected commits, so scope failure is kept for internal errors.
     * Committed is 1.0 or 0.0, and Attempts is the attempt number that decided the outcome.
     */
    private void emitNonFaultResultMetrics(MetricsScope scope, boolean committed, int attempt) {
        scope.recordSuccess();
        scope.emit("Committed", committed ? 1.0 : 0.0);
        scope.emit("Attempts", (double) attempt);
    }

    /**
     * Always present: the record carries only the data store's current transaction ID as its
     * commit ID, and every other field keeps the builder's default.
     */
    @Override
    public Optional<TransactionRecord> getLatestCommittedTransaction() {
        Long commitTransactionId = dataStore.getCurrentTransactionID();

        // Only the commit transaction ID is filled in.
        TransactionRecord transactionRecord = TransactionRecord.builder()
                .transactionCommitID(commitTransactionId)
                .build();

        return Optional.of(transactionRecord);
    }

    private TransactionStartInfo getTransactionStartInfo(String appName, String transactionName) {
        // Rows with CommitTransactionId -1 are in-flight (see getTransactionProgress), so the > 0
        // filter restricts the MAX to committed rows and the outer query returns that row's
        // EndTime.
        final String SELECT_ROW = Joiner.on("\n").join("SELECT SYS_EXTRACT_UTC(SYSTIMESTAMP) AS NewBeginTime, CommitTransactionId, EndTime",
                // We want the transaction with the highest committed transaction ID, so we select from the matching IDs
                "FROM KievTransactions",
                "WHERE CommitTransactionId =  (", // get the current TX id
                "        SELECT MAX(KT1.CommitTransactionId) FROM KievTransactions KT1 WHERE KT1.CommitTransactionId > 0)");

        try {
            return dataStore.withReadOnly(session -> {
                // Select the current transaction ID
                Optional<TransactionStartInfo> startInfoMaybe =
                        session.selectFirst(SqlStatement.forTemplate(SELECT_ROW).statementID("Select transaction start info").build(), rs -> {
                    Date beginTime = DBUtils.getUTCDateFromColumn(rs, "NewBeginTime");
                    Date lastEndTime = DBUtils.getUTCDateFromColumn(rs, "EndTime");
                    // Rejects the start when the last commit's EndTime is more than
                    // MAX_JITTER_MILLISECONDS ahead of the database's current UTC time. For
                    // example, EndTime 10:00:04.000 against now 10:00:00.000 gives 4000 > 3000 and
                    // throws.
                    if (lastEndTime.getTime() - beginTime.getTime() > MAX_JITTER_MILLISECONDS) {
                        String err = String.format("New transaction begin time (%s) is not newer than (%s)",
                                getUTCStringFromDate(beginTime), getUTCStringFromDate(lastEndTime));
                        log.error(err);
                        throw new KievInternalException(err);
                    }
                    // The new transaction's start ID is the highest committed ID, so it reads the
                    // snapshot left by that commit.
                    long startId = rs.getLong("CommitTransactionId");
                    return new TransactionStartInfo(beginTime.toInstant(), startId, appName, transactionName, "idempToken",
                            TransactionProtocolVersion.V_0_6.toString());
                });

                // Empty only when no committed row exists; the start time then comes from a bare
                // clock query and the start ID is 0.
                if (startInfoMaybe.isPresent()) {
                    return startInfoMaybe.get();
                } else {
                    // Empty transaction list
                    String NOW = "SELECT SYS_EXTRACT_UTC(SYSTIMESTAMP) AS NewBeginTime FROM SYS.DUAL";
                    Optional<Date> beginTimeMaybe = session.selectFirst(SqlStatement.forRaw(NOW).statementID("Select system time").build(),
                            rs -> DBUtils.getUTCDateFromColumn(rs, "NewBeginTime"));
                    Preconditions.checkState(beginTimeMaybe.isPresent(), "Cannot get system time from database.");
                    return new TransactionStartInfo(beginTimeMaybe.get().toInstant(), 0 /* A brand new table */, appName,
                            transactionName, "idempToken", TransactionProtocolVersion.V_0_6.toString());
                }
            });
        } catch (com.oracle.pic.kiev.sql.exceptions.SqlSessionException e) {
            // Only SqlSessionException is translated here; the KievInternalException raised by the
            // clock check above propagates unchanged.
            throw new KievInternalSQLException("Failed to getTransactionStartInfo", SELECT_ROW, e);
        }
    }

    /**
     * The key set merges write keys from the consolidated work list with read keys from the read
     * set. Duplicates collapse according to TransactionKey equality, so a key read and written can
     * appear once per type.
     */
    private TransactionRecord prepare(SqlSession session, CommitTransactionState txn, long transactionCommitID) throws
            SqlSessionException {
        try (MetricsScope scope = MetricsScope.create("prepareTx", true, false)) {
            long transactionStartID = txn.getTransactionID();

            TransactionRecord.Builder recordBuilder = TransactionRecord.builder()
                    .transactionStartID(transactionStartID)
                    .transactionCommitID(transactionCommitID);

            Set<TransactionKey> keys = new HashSet<>();

            List<WorkItem> workList = txn.getWorkList();
            // May read existing rows through the session for DELETE items and may flag SET items
            // as updates; the returned set holds each dirty key once.
            Set<BucketKey> writeSet = consolidateWorkList(session, workList, transactionStartID, transactionCommitID);

            for (BucketKey writeBucketKey : writeSet) {
                TransactionKey writeKey = TransactionKey.writeFromBucketKey(writeBucketKey);
                keys.add(writeKey);
            }

            for (BucketKey readBucketKey : txn.getReadSet()) {
                TransactionKey readKey = TransactionKey.readFromBucketKey(readBucketKey);
                keys.add(readKey);
            }

            recordBuilder.keys(keys);

            return recordBuilder.build();
        }
    }

    /**
     * Checks if a transaction can commit with other transactions that have committed since its start
     * @return the timestamp to be used in subsequent conflict checks
     */
    @VisibleForTesting
    long checkCommitConflict(SqlSession session,
                                    TransactionRecord record,
                                    long checkSinceTimestamp) throws CommitConflictException {
        // Every key of every newer committed transaction is compared with every key of the record,
        // so the cost is the product of the key counts. For example, since=100 with
        // non-conflicting commits 105 and 112 returns 112, and with no newer commits it returns
        // 100.
        try (MetricsScope scope = MetricsScope.create("checkTxCommitConflict", true, false)) {
            List<TransactionRecord> committedSince = transactionCache.getTransactionsSince(session, checkSinceTimestamp);
            long maxChecked = checkSinceTimestamp;
            for (TransactionRecord committed: committedSince) {
                for (TransactionKey committedKey : committed.getKeys()) {
                    for (TransactionKey key : record.getKeys()) {
                        if (key.conflicts(committedKey)) {
                            throw new CommitConflictException(
                                    committed.getTransactionCommitID(),
                                    key.getBucketID(),
                                    key.getBucketName(),
                                    key.toString());
                        }
                    }
                }
                // The maximum is advanced only after a transaction's keys pass, so a conflict
                // throws before the check point moves past that transaction.
                if (committed.getTransactionCommitID() > maxChecked) {
                    maxChecked = committed.getTransactionCommitID();
                }
            }
            return maxChecked;
        }
    }

    /**
     * Runs with the transaction table locked; it appends the COMMITTED row only when nothing newer
     * could still need ordering before this commit, and returns that row's EndTime.
     */
    private Optional<Date> tryCompleteTransaction(long checkTimestamp, ReadWriteSqlSession session, TransactionRecord txn, TransactionStartInfo beginState) {
        long transactionCommitID = txn.getTransactionCommitID();

        try (MetricsScope scope = MetricsScope.create("tryCommitTx", true, false)) {

            // See if we have a complete view of all transactions.
            TransactionProgress tp = getTransactionProgress(session);
            // For example, if this attempt holds ID 120 and a commit with ID 125 exists, the
            // attempt gives up and the next one draws a higher ID.
            if (tp.maxCommittedTransactionID > transactionCommitID) {
                // Another transaction has committed with a higher ID than ours.
                return Optional.empty();
            }

            // For example, with check point 112 and newest commit 118, commit 118 was never
            // compared against our keys; the next attempt checks from 112 and so covers it.
            if (checkTimestamp < tp.maxCommittedTransactionID) {
                // A commit newer than our highest conflict check point exists, so the conflict check is not complete.
                return Optional.empty();
            }

            // Make sure there are no in-flight transactions with higher IDs.
            if (tp.maxInFlightTransactionID > transactionCommitID) {
                return Optional.empty();
            }


            // This makes it visible to all other transactions
            Date endTime = insertTransactionRow(session, beginState, transactionCommitID);
            return Optional.of(endTime);
        }
    }

    /**
     * Builds one batched INSERT with a row per key, numbering StepNumber from 1 in the set's
     * iteration order. READ keys store their hash in KeyRead with KeyWritten NULL, and write keys
     * do the reverse.
     */
    private void writeTransactionKeys(ReadWriteSqlSession session,
                                      TransactionRecord record
                                      ) {
        Map<Long, AtomicInteger> perBucketWrites = new TreeMap<>();
        final String INSERT = "INSERT INTO KievTransactionKeys \n" +
                "     (TransactionID, CommitTransactionID, StepNumber, BucketID, IndexID, KeyRead, KeyWritten, " +
                "UniqueifierPresent, Uniqueifier) \n" +
                "     VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

        try (MetricsScope scope = MetricsScope.create("writeTxKeys", true, false)) {
            BatchSqlStatement.BatchSqlStatementBuilder batchInsert = BatchSqlStatement.builder()
                    .statementID("writeTransactionKeys()").sql(INSERT);
            int stepNumber = 1;
            for (TransactionKey key : record.getKeys()) {
                // The binder lambda needs an effectively final copy because stepNumber keeps
                // changing after the binder is registered.
                int localStepNumber = stepNumber;
                batchInsert.binder((stmt) -> {
                    int ordinal = 1;
                    stmt.setLong(ordinal++, record.getTransactionStartID());
                    stmt.setLong(ordinal++, record.getTransactionCommitID());
                    stmt.setInt(ordinal++, localStepNumber);
                    stmt.setLong(ordinal++, key.getBucketID());
                    stmt.setLong(ordinal++, key.getIndexID());
                    int keyHash = key.getKeyHash();
                    if (key.getType() == TransactionKey.Type.READ) {
                        stmt.setInt(ordinal++, keyHash);
                        stmt.setNull(ordinal++, Types.NUMERIC);
                    } else {
                        stmt.setNull(ordinal++, Types.NUMERIC);
                        stmt.setInt(ordinal++, keyHash);
                        // Count writes to the primary index per bucket.
                        if (key.getIndexID() == 0) {
                            AtomicInteger writes = perBucketWrites.get(key.getBucketID());
                            if (writes == null) {
                                perBucketWrites.put(key.getBucketID(), new AtomicInteger(1));
                            } else {
                                writes.incrementAndGet();
                            }
                        }
                    }
                    Optional<Integer> uniqueHash = key.getUniqueHash();
                    // UniqueifierPresent is "Y" with the unique hash, or NULL when absent, when
                    // getIsUnique() is false; otherwise it is "N" with a NULL Uniqueifier.
                    if (!key.getIsUnique()) {
                        stmt.setString(ordinal++, "Y");

                        if(uniqueHash.isPresent()) {
                            stmt.setInt(ordinal++, uniqueHash.get());
                        }
                        else {
                            stmt.setNull(ordinal++, Types.NUMERIC);
                        }
                    } else {
                        stmt.setString(ordinal++, "N");
                        stmt.setNull(ordinal++, Types.NUMERIC);
                    }
                });
                stepNumber += 1;
            }
            try {
                // All key rows go in a single batch; a failure is wrapped with the INSERT text so
                // the failing statement shows in the error.
                session.executeBatch(batchInsert.build());
            } catch (SqlSessionException e) {
                throw new KievInternalSQLException("SQL failure when writeTransactionKeys()", INSERT, e);
            }
        }
    }

    /**
     * Takes an exclusive lock on KievTransactions with a 10-second timeout; Oracle holds such a
     * lock until the session ends its transaction. A failure raises KievInternalException, which
     * the commit loop does not retry.
     */
    private void lockTransactionTable(ReadWriteSqlSession session) {
        final SqlStatement lock = SqlStatement.forTemplate(
                "LOCK TABLE KievTransactions IN EXCLUSIVE MODE"
        ).statementID("lockTransactionTable").timeoutSeconds(10).build();
        try {
            try (MetricsScope scope = MetricsScope.create("lockTxTable", true, false)) {
                session.executeUpdate(lock);
            }
        } catch (SqlSessionException e) {
            log.error("Unable to get transactor lock", e);
            throw new KievInternalException("Unable to get transactor lock", e);
        }
    }

    /**
     * Inserts a COMMITTED row keyed by the start ID, with the new commit ID, the begin time and a
     * database-side UTC EndTime read back through RETURNING, then validates that EndTime against
     * earlier commits.
     */
    private Date insertTransactionRow(ReadWriteSqlSession session, TransactionStartInfo tsi,
                                      long commitTransactionID) {
        // -1 marks in-flight rows in getTransactionProgress, so a committed row must never carry
        // it.
        Preconditions.checkArgument(commitTransactionID != -1,
                "commitTransactionID must not be -1 if state is COMMITTED; must be -1 otherwise");

        final String INSERT_ROW = Joiner.on("\n").join(
                "INSERT INTO KievTransactions (TransactionID, GCPruned, CommitTransactionID, ApplicationName, " +
                        "TransactionName, Status, BeginTime, EndTime)",
                "VALUES (:txnID, 'N', :commitTxnID, :appName, :name, :status, :begin, SYS_EXTRACT_UTC(SYSTIMESTAMP))",
                "RETURNING EndTime INTO :endOut");

        SqlStatement insert = SqlStatement.forTemplate(INSERT_ROW)
            .statementID("recordTransactionState()")
            .bindLong("txnID", tsi.getTransactionID())
            .bindLong("commitTxnID", commitTransactionID)
            .bindString("appName", tsi.getAppName())
            .bindString("name", tsi.getTransactionName())
            .bindString("status", Transaction.State.COMMITTED.toString())
            .bindTimestamp("begin", Timestamp.from(tsi.getBeginTime()))
            .bindReturnParam("endOut", Types.TIMESTAMP)
            .build();
        try {
            try (MetricsScope scope = MetricsScope.create("recordTxState", true, false)) {
                // Get the timestamp back so we can stamp into the record for client bookkeeping
                Optional<Date> res = session.executeUpdateAndReturn(insert, rs ->
                        DBUtils.getUTCDateFromColumn(rs, 1));
                // The RETURNING clause should always yield EndTime; an empty result is treated as
                // an invariant break rather than an SQL failure.
                Date endTime = res.orElseThrow(() -> new IllegalStateException("doCommit should always return a value"));

                checkEndRowValid(session, endTime, Date.from(tsi.getBeginTime()), tsi.getTransactionID(), commitTransactionID);
                return endTime;
            }
        } catch (SqlSessionException e) {
            String err = String.format("Couldn't update internal KievTransaction table for transaction ID = %d: %s",
                    tsi.getTransactionID(), e.getMessage());
            log.error(err, e);
            throw new KievInternalSQLException(err, INSERT_ROW, e);
        }
    }

    /**
     * Holds the TransactionID, CommitTransactionID and EndTime of the committed row found just
     * below ours.
     */
    private static class TransactionEndRow {
        long transactionID;
        long commitTransactionID;
        Date endTime;
    }

    /**
     * Validate that this transaction's endTime is suitable relative to any other transactions
     */
    private void checkEndRowValid(SqlSession session, Date endTime, Date beginTime, long beginTransactionID, long commitTransactionID) {
        // Checks that EndTime is after BeginTime, that the commit ID exceeds the start ID, and
        // that the nearest earlier commit's EndTime is not too far ahead. For example, start ID
        // 100 with commit ID 100 fails the second check.
        Preconditions.checkArgument(commitTransactionID != -1, "Can't commit with ID -1");

        // Make sure end time is past begin time
        // Failing this check indicates a problem with the DB clock
        if (endTime.compareTo(beginTime) <= 0) {
            String err = String.format(
                    "Commit failure: BeginTime (%s) should be less than EndTime (%s) on transaction %d",
                    beginTime.toString(), endTime.toString(), beginTransactionID);
            log.error(err);
            throw new KievInternalException(err);
        }
        // Make sure commit transaction ID is bigger than begin transaction ID
        if (commitTransactionID <= beginTransactionID) {
            String err = String.format(
                    "Commit failure: CommitTransactionID (%d) must be greater than TransactionID (%d)",
                    commitTransactionID, beginTransactionID);
            log.error(err);
            throw new KievInternalException(err);
        }

        // Find the most recently committed transaction with a lower commit transaction ID than ours
        final String SELECT = "SELECT TransactionID, EndTime, CommitTransactionID\n" +
                "  FROM KievTransactions\n" +
                "  WHERE CommitTransactionID > 0\n" +
                "    AND CommitTransactionID = (" +
                             "SELECT MAX(CommitTransactionID) \n" +
                             "                                FROM KievTransactions\n" +
                             "                               WHERE CommitTransactionID > 0\n" +
                             "                                 AND CommitTransactionID < :transactionID AND STATUS = '" + Transaction.State.COMMITTED.toString() + "')";

        SqlStatement query = SqlStatement.forTemplate(SELECT).statementID("checkEndRowValid()")
                .bindLong("transactionID", commitTransactionID)
                .build();

        ResultSetTransformer<TransactionEndRow> transformer = rs -> {
            TransactionEndRow endRow = new TransactionEndRow();
            endRow.transactionID = rs.getLong("TransactionID");
            endRow.commitTransactionID = rs.getLong("CommitTransactionID");
            endRow.endTime = DBUtils.getUTCDateFromColumn(rs,"EndTime");
            return endRow;
        };

        try {
            Optional<TransactionEndRow> res = session.selectFirst(query, transformer);

            // Empty rows - no earlier committed transaction to compare with
            if (!res.isPresent()) {
                // With no earlier committed row there is nothing to order against, so the first
                // commit into an empty table always passes.
                return;
            }

            TransactionEndRow previous = res.get();
            // The earlier row's TransactionID (its start ID) is compared with our commit ID, and a
            // value at or above it ends the commit as an internal error.
            if (previous.transactionID >= commitTransactionID) {
                String err = String.format("Current committed transaction %d is lower than discovered committed transaction %d", beginTransactionID, previous.transactionID);
                log.error(err);
                throw new KievInternalException(err);
            }

            // The previous commit's EndTime must not be ahead of ours by more than the allowed jitter.
            if (previous.transactionID < commitTransactionID) {
                // For example, an earlier EndTime of 10:00:05.000 against ours of 10:00:01.000
                // gives 4000 > 3000 and throws, whereas 10:00:03.000 would pass.
                if (previous.endTime.getTime() - endTime.getTime() > MAX_JITTER_MILLISECONDS) {
                    String err = String.format("Committed transaction %d (%d, %s) is not newer than most recently committed %d (%d, %s)",
                            beginTransactionID, commitTransactionID, getUTCStringFromDate(beginTime),
                            previous.transactionID, previous.commitTransactionID, getUTCStringFromDate(previous.endTime));
                    log.error(err);
                    throw new KievInternalException(err);
                }
            }
        } catch (SqlSessionException e) {
            // Only SQL failures of the lookup are logged at warn and wrapped here.
            log.warn("Couldn't validate timestamp on committed row for transaction ID {}", beginTransactionID, e);
            throw new KievInternalSQLException("Failed to checkEndRowValid", SELECT, e);
        }
    }

    /**
     * Processes a requested set of WorkItems for a prepare operation.  This always returns a set of dirty keys but
     * compresses it from a set of WorkItems that may touch the same key.  A set over a key deleted earlier in the
     * same transaction is turned into an update.
     */
    private Set<BucketKey> consolidateWorkList(SqlSession session, List<WorkItem> workItems, long startTransactionID, long commitTransactionID) throws SqlSessionException {
        Set<BucketKey> dirtySet = new HashSet<>();
        Set<BucketKey> deletes = new HashSet<>();
        for (WorkItem workItem: workItems) {
            for (BucketKey dirtyKey : getDirtyKeys(session, workItem, startTransactionID, commitTransactionID)) {
                if (dirtySet.contains(dirtyKey)) {
                    if (workItem instanceof DeleteValueWorkItem) {
                        deletes.add(dirtyKey);
                    } else if (dirtyKey.isHashRangeKey()) {
                        if (deletes.contains(dirtyKey) && workItem instanceof SetValueWorkItem) {
                            SetValueWorkItem setOverSecondaryDelete = (SetValueWorkItem)workItem;
                            setOverSecondaryDelete.setUpdateInstead(true);
                        } else {
                            throw new IllegalStateException(String.format("WorkItem %s is trying to update %s which was not a secondary index key", workItem, dirtyKey));
                        }
                    }
                } else {
                    if (workItem instanceof DeleteValueWorkItem) {
                        deletes.add(dirtyKey);
                    }
                    dirtySet.add(dirtyKey);
                }
            }
        }
        return dirtySet;
    }

    /**
     * On a cache miss the bucket is loaded by name and the instance that reached the map first is
     * kept. Every result must match the requested ID and, ignoring case, the name; otherwise
     * IllegalStateException is thrown.
     */
    private OracleBucket getBucket(String bucketName, long bucketID) {
        OracleBucket bucket = buckets.get(bucketID);
        if ( bucket == null ) {
            bucket = dataStore.getBucket(bucketName);
            if (bucket == null) {
                throw new IllegalStateException("No such bucket");
            }
            bucket = Optional.ofNullable(buckets.putIfAbsent(bucketID, bucket)).orElse(bucket);
        }
        if ( bucket.getID() != bucketID || !bucket.getDescription().getName().equalsIgnoreCase(bucketName) ) {
            throw new IllegalStateException("This isn't the bucket it's supposed to be: ('" + bucketName + "'), expected " + bucketID + ", got " + bucket.getID());
        }
        return bucket;
    }

    /**
     * Return the set of keys in a bucket that are "dirtied" by a prepare() operation for this WorkItem.
     * @param session session for SQL operations
     * @param wi workitem
     * @param startTransactionID transaction ID at start of read-only transaction
     * @param commitTransactionID transaction ID for newest commit
     * @return set of keys to consume
     */
    private Set<BucketKey> getDirtyKeys(SqlSession session,
                                WorkItem wi,
                                long startTransactionID,
                                long commitTransactionID) throws SqlSessionException {
        switch(wi.getType()) {
            case SET: {
                SetValueWorkItem set = (SetValueWorkItem)wi;
                BucketKey setKey = set.getBucketKey();
                ColumnValueSet row = ColumnValueSet.createDistinctUnion(setKey.getKey(), set.getValues());
                OracleBucket bucket = getBucket(setKey.getBucketName(), setKey.getBucketID());
                return gatherIndexKeys(bucket, row);
            }
            case DELETE: {
                DeleteValueWorkItem del = (DeleteValueWorkItem)wi;
                BucketKey delKey = del.getBucketKey();
                OracleBucket bucket = getBucket(delKey.getBucketName(), delKey.getBucketID());

                // Unlike a create, we need to read the existing row to mark the indexes as dirty
                // to prevent a conflict in a conflicting concurrent transaction.
                Set<ColumnDescription> indexColumns = new HashSet<>();
                // The union of columns across all indexes lets findMatchingRow return enough data
                // to rebuild every index key of the rows being deleted.
                for (ColumnSetDescription csd : bucket.getDescription().getAllIndexes()) indexColumns.addAll(csd);

                ImmutableSet.Builder<BucketKey> deleteKeys = new ImmutableSet.Builder<>();

                // Mark the deleted key and every index key of the matching rows as dirty
                deleteKeys.add(delKey);
                // The rows are read as of the start ID, the snapshot the transaction saw when it
                // chose to delete.
                List<ColumnValueSet> cvsDeleteKeys = bucket.findMatchingRow(startTransactionID, session, indexColumns, delKey.getKey());
                for (ColumnValueSet cvs : cvsDeleteKeys) {
                    deleteKeys.addAll(gatherIndexKeys(bucket, cvs));
                }
                return deleteKeys.build();
            }
            case UPDATE_IDENTITY_COLUMN:{
                return ImmutableSet.of();
            }
            default: {
                throw new IllegalStateException("Unknown WorkItem.Type " + wi.getType());
            }
        }
    }

    /**
     * Performs a work item against its bucket within the commit session.
     */
    private void perform(WorkItem wi, ReadWriteSqlSession session, long commitTransactionID) throws CommitConflictException, SqlSessionException {
        String bucketName = wi.getBucketName();
        long bucketID = wi.getBucketID();
        OracleBucket bucket = getBucket(bucketName, bucketID);

        switch(wi.getType()) {
            case SET: {
                SetValueWorkItem set = (SetValueWorkItem)wi;
                ColumnValueSet setKeyValues = set.getBucketKey().getKey();
                ColumnValueSet setColumnValues = set.getValues();
                if (set.getUpdateInstead()) {
                    bucket.setValueByUpdate(commitTransactionID, session, setKeyValues, setColumnValues);
                } else {
                    bucket.setValue(commitTransactionID, session, setKeyValues, setColumnValues);
                }
                break;
            }
            case DELETE: {
                DeleteValueWorkItem del = (DeleteValueWorkItem)wi;
                BucketKey delKey = del.getBucketKey();
                Preconditions.checkState(delKey.getIndexName().equals("HashRangeIndex"));
                bucket.deleteValue(commitTransactionID, session, delKey.getKey());
                break;
            }
            case UPDATE_IDENTITY_COLUMN: {
                UpdateIdentityValueWorkItem update = (UpdateIdentityValueWorkItem)wi;
                // The bucket is given both the expected and the new value, so the update is
                // checked against the value the transaction saw.
                bucket.updateIdentityValue(session, commitTransactionID, update.getExpectedValue(), update.getUpdateValue());
                break;
            }
            default: {
                throw new IllegalStateException("Unknown WorkItem.Type " + wi.getType());
            }
        }
    }

    /**
     * Collects the key of every index of the bucket for the given row.
     */
    private Set<BucketKey> gatherIndexKeys(OracleBucket bucket, ColumnValueSet row) {
        ImmutableSet.Builder<BucketKey> keys = new ImmutableSet.Builder<>();
        for (ColumnSetDescription index : bucket.getDescription().getAllIndexes()) {
            BucketKey indexKey = BucketKey.newForRowIndex(bucket, index, row);
            keys.add(indexKey);
        }

        return keys.build();
    }

    /**
     * Denotes the most recent IN_FLIGHT and COMMITTED transactions
     */
    private static class TransactionProgress {
        long maxCommittedTransactionID;      // A transaction that has been committed
        /**
         * MAX over no rows is SQL NULL, and JDBC getLong returns 0 for NULL, so an empty group
         * leaves 0 here as well.
         */
        long maxInFlightTransactionID;       // If 0, means all transactions are committed

        void takeRow(Pair<String, Long> res) {
            String description = res.getLeft();
            // The label comes from the query's string literals; any other value is treated as a
            // broken query result.
            switch (description) {
                case "COMMITTED": {
                    this.maxCommittedTransactionID = res.getRight();
                    break;
                }
                case "IN_FLIGHT": {
                    this.maxInFlightTransactionID = res.getRight();
                    break;
                }
                default: {
                    throw new IllegalStateException("unexpected description: " + description);
                }
            }
        }

        /**
         * The UNION ALL of two aggregate queries gives exactly two rows; because takeRow
         * dispatches on the label, the row order does not matter.
         */
        static TransactionProgress fromResultSet(List<Pair<String, Long>> progressList) {
            if (progressList.size() != 2) {
                throw new KievInternalException("getTransactionProgress query returned incorrect result size: "
                        + progressList.size());
            }
            TransactionProgress tp = new TransactionProgress();
            tp.takeRow(progressList.get(0));
            tp.takeRow(progressList.get(1));
            return tp;
        }
    }

    /**
     * Runs with the transaction table locked in commit, so no other commit can insert rows between
     * this read and the insert that follows it.
     */
    private TransactionProgress getTransactionProgress(SqlSession session) {
        // This query returns the maximum committed ID and the maximum transaction ID in the
        // "in-flight" state.
        final String select =
                "   SELECT 'COMMITTED', MAX(CommitTransactionID) \n" +
                        "     FROM KievTransactions \n" +
                        "    WHERE Status = :committed \n" +
                        "UNION ALL \n" +
                        "   SELECT 'IN_FLIGHT', MAX(TransactionID)\n" +
                        "     FROM KievTransactions \n" +
                        "    WHERE CommitTransactionID = -1\n" +
                        "      AND Status = :inFlight\n";

        SqlStatement query = SqlStatement.forTemplate(select)
                .statementID("getTransactionProgress()")
                .bindString("committed", Transaction.State.COMMITTED.toString())
                .bindString("inFlight", Transaction.State.IN_FLIGHT.toString())
                .build();

        ResultSetTransformer<Pair<String, Long>> transformer = rs -> {
                    return Pair.of(rs.getString(1), rs.getLong(2));
        };

        try {
            try (MetricsScope scope = MetricsScope.create("getTxProgress", true, false)) {
                List<Pair<String, Long>> results = session.selectAsList(query, transformer);
                return TransactionProgress.fromResultSet(results);
            }
        } catch (SqlSessionException e) {
            throw new KievInternalSQLException("SQL failure when getTransactionProgress", query.sql(), e);
        }
    }

    /**
     * A new SimpleDateFormat is built per call, since that class keeps mutable state; the output
     * uses millisecond precision and a +0000 offset.
     */
    private static String getUTCStringFromDate(Date date) {
        final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
        TimeZone utc = TimeZone.getTimeZone("UTC");
        sdf.setTimeZone(utc);
        return sdf.format(date);
    }
}
