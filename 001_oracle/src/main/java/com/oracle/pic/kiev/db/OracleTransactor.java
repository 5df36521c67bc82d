package com.oracle.pic.kiev.db;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.commons.metrics.metrictypes.Timer;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.db.transactor.CriticalTransactionException;
import com.oracle.pic.kiev.db.transactor.OracleTransactionHandler;
import com.oracle.pic.kiev.db.txagecache.TransactionAgeCache;
import com.oracle.pic.kiev.exceptions.CommitConflictException;
import com.oracle.pic.kiev.exceptions.DuplicateKeyException;
import com.oracle.pic.kiev.exceptions.IntegrityConstraintViolationException;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.exceptions.KievInternalSQLException;
import com.oracle.pic.kiev.exceptions.StaleTransactionException;
import com.oracle.pic.kiev.sql.BatchSqlStatement;
import com.oracle.pic.kiev.sql.CompositeSqlSession;
import com.oracle.pic.kiev.sql.ReadOnlySqlSession;
import com.oracle.pic.kiev.sql.ReadWriteSqlSession;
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

import java.sql.SQLException;
import java.sql.Types;
import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.concurrent.GuardedBy;

import lombok.NonNull;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Oracle based implementation of {@link Transactor}
 */
public class OracleTransactor implements Transactor {


    private static final Logger log = LoggerFactory.getLogger(OracleTransactor.class);

    /** Maximum number of times to try committing a transaction before failing it. */
    private static final int MAX_COMMIT_ATTEMPTS = 3;

    private final OracleDataStore dataStore;

    public static final long MAX_JITTER_MILLISECONDS = 3000;

    /**
     * Local cache of known buckets
     */
    private final ConcurrentHashMap<Long, OracleBucket> buckets;

    /**
     * Transaction age cache used to check for transaction staleness
     */
    private final TransactionAgeCache transactionAgeCache;

    /**
     * Cache of recently committed transactions, used to check for commit conflicts
     */
    private final TransactionCache transactionCache;

    /**
     * Provides helper methods for managing Kiev transactions
     */
    private final OracleTransactorHelper transactorHelper;

    /**
     * When true, each commit checks and advances transactorState in the database before
     * committing.
     */
    private final boolean useLeaderElection;

    /**
     * Contains the current state for this Transactor used during leader election. It is checked
     * against the database on commit when leader election is in use.
     *
     * Field is marked volatile so that transactorState can be read outside the lock,
     * then locked if modification is needed.
     */
    @GuardedBy("stateLock")
    private volatile TransactorState transactorState;

    private final Object stateLock = new Object();


    /**
     * Constructor
     */
    public OracleTransactor(@NonNull OracleDataStore dataStore, @NonNull TransactionCache transactionCache,
                            @NonNull OracleTransactionHandler transactionHandler,
                            @NonNull TransactorState initialState, boolean useLeaderElection) {
        this.dataStore = dataStore;
        // Starts empty and is filled on first use by getBucket.
        this.buckets = new ConcurrentHashMap<>();
        this.transactionAgeCache = dataStore.getTransactionAgeCache();
        this.transactionCache = transactionCache;
        this.transactorHelper = new OracleTransactorHelper(dataStore, transactionHandler);
        this.transactorState = initialState;
        this.useLeaderElection = useLeaderElection;
    }

    @Override
    public Optional<TransactionRecord> getLatestCommittedTransaction() {
        return transactorHelper.getLatestCommittedTransaction();
    }

    @Override
    public TransactionStartInfo beginTransaction(final String appName, final String transactionName) {
        return transactorHelper.beginTransaction(appName, transactionName);
    }

    @Override
    public Instant abort(final long transactionID) {
        return transactorHelper.abort(transactionID);
    }

    private TransactionResult wrapCommitInMetrics(MetricsCommitFunction committer)  throws DuplicateKeyException, CommitConflictException {
        // A commit inside an existing scope reports into that scope and leaves recordSuccess to
        // its owner.
        if (MetricsScope.current() != null) {
            //already in a top level scope. don't create a new one
            return committer.commit(MetricsScope.current());
        }
        try (MetricsScope commitScope = MetricsScope.create("commitTx")) {
            TransactionResult res = committer.commit(commitScope);
            commitScope.recordSuccess();
            return res;
        }

    }

    /**
     * Commit a {@link CommitTransactionState}
     *
     * The transaction fails if any key it has read or written conflicts with a key of a transaction
     * committed since this transaction began. The commit is retried up to {@link #MAX_COMMIT_ATTEMPTS} times.
     *
     * @param txn - Transaction details
     * @param transactionName - name of the transaction
     * @return result of the commit
     * @throws DuplicateKeyException - if a duplicate key was found
     * @throws CommitConflictException - if there is a commit conflict
     */
    @Override
    public TransactionResult commit(final CommitTransactionState txn, String transactionName) throws DuplicateKeyException, CommitConflictException {
        // Guarded so the work list is only walked when trace logging is on.
        if (log.isTraceEnabled()) {
            log.trace("=== Commit Transaction");
            log.trace("===== Work List");
            for (WorkItem workListEntry : txn.getWorkList()) {
                log.trace("Work item: {}", workListEntry);
            }
            log.trace("===== Work List End ");
            log.trace("=== Commit End");
        }
        return wrapCommitInMetrics((MetricsScope commitScope) -> {
            try (final CompositeSqlSession compositeSqlSession = dataStore.startCompositeSqlSession()) {

                commitScope.addProperty("txId",  Long.toString(txn.getTransactionID()));
                commitScope.emit("NumReads", txn.getReadSet().size());
                commitScope.emit("NumWorkItems", txn.getWorkList().size());

                // The first attempt checks for conflicts from this transaction's start ID onward.
                // Each attempt then moves checkTimestamp up to the highest commit ID already
                // checked, so a retry only scans transactions committed since the previous
                // attempt.
                long checkTimestamp = txn.getTransactionID();  // On first try, check from the start of transaction

                // For protocol 0.4, check to see if this transaction has already been committed
                if (TransactionProtocolVersion.lookupNullable(txn.getBeginState().getProtocolVersion()).equals(TransactionProtocolVersion.V_0_4)) {
                    Optional<TransactionResult> committedMaybe = compositeSqlSession.withReadOnly(s -> this.checkAlreadyCommitted(s, txn.getTransactionID()));
                    if (committedMaybe.isPresent()) {
                        // Looks like this transaction was already committed by a previous call to commit
                        commitScope.emit("idempotentCommit", 1.0);
                        return committedMaybe.get();
                    } else {
                        commitScope.emit("idempotentCommit", 0.0);
                    }
                }

                // Computed once, in a read-only session, before the retry loop. Every attempt
                // reuses the same write set, and any setUpdateInstead changes made here are kept.
                Set<BucketKey> writeSet = compositeSqlSession.withReadOnly(s -> this.consolidateWorkList(
                        s,
                        txn.getWorkList(),
                        txn.getTransactionID()));

                // Each attempt runs in a fresh read-write session and takes a new commit ID.
                // Conflicts, duplicate keys and staleness end the loop at once. Only an empty
                // result from tryCommitTransaction leads to another attempt.
                for (int commitAttempt = 1; commitAttempt <= MAX_COMMIT_ATTEMPTS; ++commitAttempt) {
                    Timer lockHeldTimer = null;
                    try (ReadWriteSqlSession s = compositeSqlSession.startReadWriteSession()) {
                        boolean lockAcquired = false;

                        // On the last commit attempt, lock in advance to improve the probability of success.
                        if (commitAttempt == MAX_COMMIT_ATTEMPTS) {
                            log.info("Locking in advance on final commit attempt");
                            transactorHelper.lockForCommit(s);
                            lockHeldTimer = commitScope.timerStart("lockHeldTime");
                            lockAcquired = true;
                        }

                        final long commitTransactionID;
                        try (MetricsScope txIdScope = MetricsScope.create("getCommitTxID", true, false)) {
                            commitTransactionID = this.dataStore.getNewTransactionID(s);
                        }
                        // Rebuilt on every attempt because the commit ID changes each time.
                        final TransactionRecord txnRec = prepare(txn, writeSet, commitTransactionID);
                        // Check for commit conflict with transactions committed *after* this transaction initiated,
                        // but before the commit executes now
                        transactionCache.refresh(s, checkTimestamp);
                        checkTimestamp = checkCommitConflict(s, txnRec, checkTimestamp);
                        // Keys are written in the same uncommitted session. They become visible
                        // only if tryCommitTransaction succeeds.
                        writeTransactionKeys(s, txnRec);
                        try (MetricsScope workScope = MetricsScope.create("performWork", true, false)) {
                            for (WorkItem wi : txn.getWorkList()) {
                                perform(wi, s, commitTransactionID);
                            }
                        }

                        // At this point, we have re-sync'd with committed transactions
                        if (!lockAcquired) {
                            // Taken only after the conflict check and the work are done. The lock
                            // then covers just the staleness check, identity updates, state update
                            // and commit.
                            transactorHelper.lockForCommit(s);
                            lockHeldTimer = commitScope.timerStart("lockHeldTime");
                            lockAcquired = true;
                        }

                        // Checked while the lock is held, so the transaction's age is judged right
                        // before it commits. A stale transaction throws, is failed, and is not
                        // retried.
                        if (transactionAgeCache.mightTransactionBeUnsafe(txn.getTransactionID(), TransactionAgeCache.MAX_SAFE_WINDOW)) {
                            throw new StaleTransactionException("Cannot commit transaction because it is too stale", "KievTransactions", txn.getTransactionID());
                        }

                        // Identity updates run only after the lock is held. Every other work item
                        // was already handled by perform(), which skips UPDATE_IDENTITY_COLUMN.
                        try (MetricsScope txIdScope = MetricsScope.create("performIdentityWork", true, false)) {
                            for (WorkItem wi : txn.getWorkList()) {
                                performIdentityWorkItem(s, wi, commitTransactionID);
                            }
                        }

                        // Prepared before the commit. It is handed the commit ID only after a
                        // successful commit. A false return just means the ID was not cached.
                        final TransactionAgeCache.CommitTransactionIdReceiver commitTxnIdReceiver = transactionAgeCache.prepareToCacheMostRecentlyCommitedTransactionId();

                        // Holding stateLock makes the state check, the commit and the
                        // transactorState update one step within this process. Readers outside the
                        // lock see the volatile field.
                        synchronized (stateLock) {
                            if (useLeaderElection) {
                                try {
                                    OracleTransactorUtils.updateTransactorState(transactorState,
                                        s, commitTransactionID);
                                } catch (CriticalTransactionException exception) {
                                    log.error("A CriticalTransactionException was thrown when attempting to update transactor state on {}",
                                        transactorState.getInstanceId());
                                    // The corrupted flag is stored before throwing so
                                    // isCorrupted() reports it later. The KievInternalException is
                                    // caught below, which fails the transaction.
                                    transactorState = transactorState.withCorrupted(true);
                                    throw new KievInternalException("Kiev Transactor State does not match for "
                                        + transactorState.getInstanceId(), exception);
                                }
                            }

                            // An empty result means this attempt did not commit. The session
                            // closes, lockHeldTimer stops in finally, and the loop tries again
                            // with checkTimestamp already moved up.
                            final Optional<Instant> maybeCommitTime = transactorHelper.tryCommitTransaction(s, checkTimestamp, txn.getBeginState(), commitTransactionID);
                            if (maybeCommitTime.isPresent()) {
                                // The transaction has been committed, return the commit time
                                log.debug("Successfully committed Transaction {}", txnRec);
                                emitNonFaultResultMetrics(commitScope, true, commitAttempt);
                                transactionCache.addTransaction(txnRec);
                                transactorState = transactorState.withLastCommitId(commitTransactionID);
                                if (commitTxnIdReceiver.receiveCommitTransactionId(commitTransactionID)) {
                                    log.debug("Cached most-recent transaction id {} as part of commit", commitTransactionID);
                                }
                                return new TransactionResult(maybeCommitTime.get(), commitTransactionID);
                            }
                        }

                        log.info("Failed to commit Transaction {} on attempt {}", txnRec, commitAttempt);

                    } catch (StaleTransactionException | DuplicateKeyException | CommitConflictException e) {
                        if (e instanceof StaleTransactionException) {
                            log.error("The transaction is too stale to be committed", e);
                        }
                        emitNonFaultResultMetrics(commitScope, false, commitAttempt);
                        transactorHelper.fail(dataStore, txn.getTransactionID());
                        throw e;
                    } catch (KievInternalException e) {
                        // Fail the transaction before rethrowing
                        transactorHelper.fail(dataStore, txn.getTransactionID());
                        throw e;
                    } finally {
                        if (lockHeldTimer != null) {
                            commitScope.timerStop(lockHeldTimer, 1L);
                        }
                    }
                }

                // Emitting MAX_COMMIT_ATTEMPTS + 1 (4) marks that all attempts ran out. A success
                // on the last attempt reports 3.
                commitScope.emit("Attempts", MAX_COMMIT_ATTEMPTS + 1);
                transactorHelper.fail(dataStore, txn.getTransactionID());
                throw new KievInternalException("Failed to commit Transaction " + txn.getTransactionID() +
                        " after max commit attempts");
            } catch (SqlSessionException x) {
                // Session start and read-only failures become KievInternalException.
                throw new KievInternalException("Failed to commit", x);
            }
        });
    }

    /**
     * Read without the lock, which works because the field is volatile. It becomes true after a
     * state mismatch during commit.
     */
    public boolean isCorrupted() {
       return transactorState.isCorrupted();
    }


    /**
     * Returns the commit result if transactionId was already committed or empty
     * @param session connection to Oracle
     * @param startTransactionId transaction id
     * @return the commit result if transactionId was already committed or empty
     */
    private Optional<TransactionResult> checkAlreadyCommitted(final ReadOnlySqlSession session, final long startTransactionId) throws SqlSessionException {
        final var sql = SqlStatement
                .forTemplate("SELECT CommitTransactionId, EndTime FROM KievTransactions WHERE TransactionId = :txnId")
                .bindLong("txnId", startTransactionId)
                .statementID("SPM:CP checkAlreadyCommitted()")
                .build();
        // JDBC getLong returns 0 for SQL NULL, so a transaction that has not committed reads as
        // commitId 0.
        Optional<Pair<Long, Instant>> committedMaybe = session.selectFirst(sql, rs -> Pair.of(rs.getLong(1), DBUtils.getUTCInstantFromColumn(rs, 2)));

        if (!committedMaybe.isPresent()) {
            // The start record must exist. A missing row is treated as an internal error, not as
            // "not committed".
            throw new KievInternalException("Cannot find record with transaction starting with " + startTransactionId);
        }
        long commitId = committedMaybe.get().getKey();
        Instant endTime = committedMaybe.get().getValue();
        // Only a positive commit ID counts as already committed. Its stored end time and commit ID
        // are returned in place of a new commit.
        if (commitId > 0) {
            log.warn("Trying to commit a transaction starting with {}, which was already committed as {}. Skip.", startTransactionId, commitId);
            return Optional.of(new TransactionResult(endTime, commitId));
        }
        return Optional.empty();
    }


    @Override
    public Instant fail(long transactionID) {
        return transactorHelper.fail(transactionID);
    }

    /**
     * Builds the transaction record holding the write and read keys of the transaction.
     */
    private TransactionRecord prepare(CommitTransactionState txn, Set<BucketKey> writeSet, long transactionCommitID) {
        try (MetricsScope scope = MetricsScope.create("prepareTx", true, false)) {
            final long transactionStartID = txn.getTransactionID();
            final TransactionRecord.Builder recordBuilder = TransactionRecord.builder()
                    .transactionStartID(transactionStartID)
                    .transactionCommitID(transactionCommitID);

            // Compile a list of write and read keys for this transaction

            final Set<TransactionKey> keys = new HashSet<>();
            for (BucketKey writeBucketKey : writeSet) {
                final TransactionKey writeKey = TransactionKey.writeFromBucketKey(writeBucketKey);
                keys.add(writeKey);
            }
            for (BucketKey readBucketKey : txn.getReadSet()) {
                final TransactionKey readKey = TransactionKey.readFromBucketKey(readBucketKey);
                keys.add(readKey);
            }
            recordBuilder.keys(keys);

            return recordBuilder.build();
        }
    }

    /**
     * Checks the given transaction for conflicts with the transactions committed since
     * checkSinceTimestamp and returns the highest commit ID that was checked. The result
     * is used as the starting point for the next attempt.
     *
     * @param session session to use for operations
     * @param txRecord transaction to check
     * @param checkSinceTimestamp timestamp to check since
     * @return the highest commit ID checked, or checkSinceTimestamp if it is higher
     * @throws CommitConflictException if the provided transaction has a conflict with other transactions
     */
    private long checkCommitConflict(SqlSession session, TransactionRecord txRecord, long checkSinceTimestamp) throws CommitConflictException {
        try (MetricsScope scope = MetricsScope.create("checkTxCommitConflict", true, false)) {
            List<TransactionRecord> committedSince = this.transactionCache.getTransactionsSince(session, checkSinceTimestamp);
            // Starting from checkSinceTimestamp means the result never goes lower than the given
            // value, even when nothing has committed since.
            long maxChecked = checkSinceTimestamp;
            // Every key is compared with every committed key, and the first conflict throws.
            // Example: checking since 100 with commits 105 and 112 and no conflict returns 112.
            for (TransactionRecord committed : committedSince) {
                for (TransactionKey committedKey : committed.getKeys()) {
                    for (TransactionKey key : txRecord.getKeys()) {
                        if (key.conflicts(committedKey)) {
                            throw new CommitConflictException(committed.getTransactionCommitID(),
                                    key.getBucketID(), key.getBucketName(), key.toString());
                        }
                    }
                }

                if (committed.getTransactionCommitID() > maxChecked) {
                    maxChecked = committed.getTransactionCommitID();
                }
            }

            return maxChecked;
        }
    }

    /**
     * This saves the keys of the transaction to the transaction keys table.
     * It doesn't commit the transaction - that happens later, in the same session.
     */
    private void writeTransactionKeys(ReadWriteSqlSession session, TransactionRecord txRecord) {
        final Map<Long, AtomicInteger> perBucketWrites = new TreeMap<>();

        final String insertStatement =
                  "/* SPM:CP writeTransactionKeys() */\n"
                + "INSERT INTO KievTransactionKeys \n"
                + "     (TransactionID, CommitTransactionID, StepNumber, BucketID, IndexID, KeyRead, KeyWritten, "
                    + "UniqueifierPresent, Uniqueifier) \n"
                + "     VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (MetricsScope scope = MetricsScope.create("writeTxKeys", true, false)) {
            final BatchSqlStatement.BatchSqlStatementBuilder batchInsert = BatchSqlStatement.builder()
                    .statementID("writeTransactionKeys()")
                    .sql(insertStatement);

            // Step numbers run 1..n in the iteration order of the key set, giving each key row its
            // own step within the transaction.
            int stepNumber = 1;
            for (TransactionKey key : txRecord.getKeys()) {
                // The binder lambda needs an effectively final copy of the counter.
                final int localStepNumber = stepNumber;
                batchInsert.binder(stmt -> {
                    int ordinal = 1;

                    stmt.setLong(ordinal++, txRecord.getTransactionStartID());
                    stmt.setLong(ordinal++, txRecord.getTransactionCommitID());
                    stmt.setInt(ordinal++, localStepNumber);
                    stmt.setLong(ordinal++, key.getBucketID());
                    stmt.setLong(ordinal++, key.getIndexID());

                    int keyHash = key.getKeyHash();
                    // Exactly one of KeyRead and KeyWritten holds the hash. A read key fills
                    // KeyRead, and a write key fills KeyWritten.
                    if (key.getType() == TransactionKey.Type.READ) {
                        stmt.setInt(ordinal++, keyHash);
                        stmt.setNull(ordinal++, Types.NUMERIC);
                    } else {
                        stmt.setNull(ordinal++, Types.NUMERIC);
                        stmt.setInt(ordinal++, keyHash);

                        // Update per-bucket write count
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
                    // Non-unique keys set UniqueifierPresent to "Y" with an optional hash. Unique
                    // keys set "N" with a NULL uniqueifier.
                    if (!key.getIsUnique()) {
                        // Mark this as a non-unique entry, possibly with unique info
                        stmt.setString(ordinal++, "Y");
                        if (uniqueHash.isPresent()) {
                            stmt.setInt(ordinal++, uniqueHash.get());
                        } else {
                            stmt.setNull(ordinal++, Types.NUMERIC);
                        }
                    } else {
                        // Unique entry
                        stmt.setString(ordinal++, "N");
                        stmt.setNull(ordinal++, Types.NUMERIC);
                    }
                });
                stepNumber++;
            }
            try {
                session.executeBatch(batchInsert.build());
            } catch (SqlSessionException sqlEx) {
                // Batch failures are rethrown with the SQL text attached.
                throw new KievInternalSQLException("SQL failure when writeTransactionKeys()", insertStatement, sqlEx);
            }
        }
    }

    /**
     * Builds the write set from every work item's dirty keys. The first sighting of a key adds it.
     * A delete of an already seen key is only recorded. A set on an already seen hash-range key is
     * allowed only after a delete of that key, and otherwise throws. A repeated index key that is
     * not a hash-range key is accepted without change.
     */
    private Set<BucketKey> consolidateWorkList(SqlSession session, List<WorkItem> workList, long startTransactionID)
            throws SqlSessionException {
        Set<BucketKey> dirtySet = new HashSet<>();
        Set<BucketKey> deletes = new HashSet<>();

        try (MetricsScope scope = MetricsScope.create("consolidateWorkList", true, false)) {
            for (final WorkItem workItem : workList) {
                for (BucketKey dirtyKey : getDirtyKeys(session, workItem, startTransactionID)) {
                    if (dirtySet.contains(dirtyKey)) {
                        if (workItem instanceof DeleteValueWorkItem) {
                            deletes.add(dirtyKey);
                        } else if (dirtyKey.isHashRangeKey()) {
                            // Slightly tricky case - we have a set on a bucket
                            if (deletes.contains(dirtyKey) && workItem instanceof SetValueWorkItem) {
                                // If we have already seen a delete for the current bucket key and we
                                // are now seeing a set on the same bucket key then we should set use the
                                // update logic which will not insert a tombstone.
                                SetValueWorkItem setOverSecondaryDelete = (SetValueWorkItem) workItem;
                                // This flag changes the work item itself and is read by perform().
                                // consolidateWorkList must therefore run before any perform()
                                // call, and it runs once for all attempts.
                                setOverSecondaryDelete.setUpdateInstead(true);
                            } else {
                                // Is not a secondary index key and we tried to set it
                                throw new IllegalStateException(
                                    String.format("WorkItem %s is trying to update %s which was not a secondary index key", workItem, dirtyKey)
                                );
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
        }

        return dirtySet;
    }

    /**
     * Buckets are cached by ID. If two threads fetch at the same time, putIfAbsent keeps the first
     * entry stored. A cached bucket is fetched again only for a SET that names a column its
     * description lacks.
     */
    private OracleBucket getBucket(String bucketName, Long bucketId, WorkItem workItem ) {
        OracleBucket bucket = buckets.get(bucketId);

        if (null == bucket) {
            OracleBucket fetchedBucket = fetchOracleBucket(bucketName, bucketId);
            bucket = Optional.ofNullable(buckets.putIfAbsent(bucketId, fetchedBucket)).orElse(fetchedBucket);
        } else {
            // Bucket is already cached. Assume the cached bucket is up to date unless we detect differently.
            boolean fetchLatestBucket = false;

            if (workItem.getType() == WorkItem.Type.SET) {
                // Check if the bucket has the target column already.
                // If we find new column, fetching the latest bucket.
                SetValueWorkItem svwi = (SetValueWorkItem)workItem;
                boolean newColumnFound = hasNewColumn(bucket.getDescription(),svwi);
                if (newColumnFound) {
                    fetchLatestBucket = true;
                }
            }

            if (fetchLatestBucket) {
                OracleBucket fetchedBucket = fetchOracleBucket(bucketName, bucketId);
                buckets.put(bucketId, fetchedBucket);
                bucket = fetchedBucket;
                if (hasNewColumn(bucket.getDescription(), (SetValueWorkItem)workItem)) {
                    throw new IllegalArgumentException("Unexpected column found in commit payload for bucket " + bucketName);
                }
            }
        }

        return bucket;
    }

    private OracleBucket fetchOracleBucket(String bucketName, Long expectedId) {
        OracleBucket bucket = this.dataStore.getBucket(bucketName);
        if (bucket == null) {
            throw new IllegalStateException("No such bucket");
        }

        // The name must resolve to the expected ID, and the names must match ignoring case.
        // Otherwise the work item would be applied to a different bucket.
        if (bucket.getID() != expectedId || !bucket.getDescription().getName().equalsIgnoreCase(bucketName)) {
            throw new IllegalStateException("This isn't the bucket it's supposed to be: ('" + bucketName + "'), expected " + expectedId + ", got " + bucket.getID());
        }

        return bucket;
    }


    /**
     * Both the key columns and the value columns are checked. It returns true at the first unknown
     * column and logs it.
     */
    private static boolean hasNewColumn(final BucketDescription bucketDescription, final SetValueWorkItem setValueWorkItem) {
        for (String col : setValueWorkItem.getBucketKey().getKey().getValueMap().keySet()) {
            if (bucketDescription.getRowDescription().getDescription(col) == null) {
                log.warn("Column {} cannot be found in bucket {}.", col, bucketDescription);
                return true;
            }
        }

        for (String col : setValueWorkItem.getValues().getValueMap().keySet()) {
            if (bucketDescription.getRowDescription().getDescription(col) == null) {
                log.warn("Column {} cannot be found in bucket {}.", col, bucketDescription);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a set of the dirty (i.e., potentially affected) keys given a WorkItem to perform,
     * including secondary indexes of all affected rows
     *
     * @param session SqlSession to use
     * @param wi WorkItem to perform
     * @param startTransactionID StartTransactionID of the transaction performing the work
     * @return a set of the dirty (i.e., potentially affected) keys given a WorkItem to perform, including secondary
     * indexes of all affected rows
     * @throws SqlSessionException if a SQL error occurs
     */
    private Set<BucketKey> getDirtyKeys(SqlSession session, WorkItem wi, long startTransactionID) throws SqlSessionException {

        // Returns the index keys this item may touch. A set covers every index of the combined key
        // and value columns. A delete covers its own key plus the index keys of every row it
        // matches. Identity updates add no keys, so they take no part in the key-based conflict
        // check.
        switch (wi.getType()) {
            case SET:
                {
                    final SetValueWorkItem set = (SetValueWorkItem)wi;
                    final BucketKey setKey = set.getBucketKey();
                    final ColumnValueSet row = ColumnValueSet.createDistinctUnion(setKey.getKey(), set.getValues());

                    final OracleBucket bucket = getBucket(setKey.getBucketName(), setKey.getBucketID(), set);
                    return gatherIndexKeys(bucket, row);
                }
            case DELETE:
                {
                    final DeleteValueWorkItem del = (DeleteValueWorkItem)wi;
                    final BucketKey delKey = del.getBucketKey();

                    final OracleBucket bucket = getBucket(delKey.getBucketName(), delKey.getBucketID(), del);

                    Set<ColumnDescription> indexedColumns = new HashSet<>();
                    for (final ColumnSetDescription csd : bucket.getDescription().getAllIndexes()) {
                        indexedColumns.addAll(csd);
                    }
                    final ImmutableSet.Builder<BucketKey> deleteKeys = new ImmutableSet.Builder<>();
                    deleteKeys.add(delKey);
                    // Rows are read as of the start transaction, so the secondary index entries of
                    // the rows being removed are counted as written.
                    List<ColumnValueSet> cvsDeleteKeys = bucket.findMatchingRow(startTransactionID, session, indexedColumns, delKey.getKey());
                    for (final ColumnValueSet cvs : cvsDeleteKeys) {
                        deleteKeys.addAll(gatherIndexKeys(bucket, cvs));
                    }
                    return deleteKeys.build();
                }
            case UPDATE_IDENTITY_COLUMN:
                return ImmutableSet.of();
            default:
                throw new IllegalStateException("Unknown WorkItem.Type " + wi.getType());
        }
    }


    @Override
    public void close() throws Exception {
    }


    /**
     * Perform the given work item. This step is assumed to be Transactor-specific and
     * idempotent.
     */
    private void perform(WorkItem wi, ReadWriteSqlSession session, long commitTransactionID)
            throws CommitConflictException, SqlSessionException {

        final String bucketName = wi.getBucketName();
        final long bucketID = wi.getBucketID();

        final OracleBucket bucket = getBucket(bucketName, bucketID, wi);

        try {
            switch (wi.getType()) {
                case SET:
                    {
                        final SetValueWorkItem set = (SetValueWorkItem)wi;
                        final ColumnValueSet setKeyValues = set.getBucketKey().getKey();
                        final ColumnValueSet setColumnValues = set.getValues();
                        if (set.getUpdateInstead()) {
                            bucket.setValueByUpdate(commitTransactionID, session, setKeyValues, setColumnValues);
                        } else {
                            bucket.setValue(commitTransactionID, session, setKeyValues, setColumnValues);
                        }
                        break;
                    }
                case UPDATE_IDENTITY_COLUMN:
                    break;
                case DELETE:
                    {
                        final DeleteValueWorkItem del = (DeleteValueWorkItem)wi;
                        final BucketKey delKey = del.getBucketKey();
                        // Deletes must target HashRangeIndex. Any other index fails with
                        // IllegalStateException.
                        Preconditions.checkState(delKey.getIndexName().equals("HashRangeIndex"));
                        bucket.deleteValue(commitTransactionID, session, delKey.getKey());
                        break;
                    }
                default:
                    throw new IllegalStateException("Unknown WorkItem.Type " + wi.getType());
            }
        } catch (SqlSessionException ex) {
            // An integrity constraint violation found anywhere in the cause chain becomes
            // IntegrityConstraintViolationException. Every other SQL error is rethrown unchanged.
            Optional<SQLException> sqlException = DBUtils.extractFirstSqlCause(ex);
            if (sqlException.isPresent()) {
                // Report integrity constraint violations as such
                if (DBUtils.isIntegrityConstraintViolationException(sqlException.get())) {
                    throw new IntegrityConstraintViolationException(sqlException.get().getMessage());
                }
            }
            // Otherwise rethrow the original exception
            throw ex;
        }
    }

    /**
     * Produces an immutable set of index BucketKeys for the given ColumnValueSet
     *
     * {@link ImmutableSet.Builder} preserves insertion order
     *
     * @return an immutable set of the dirty (i.e., potentially affected) keys for the given ColumnValueSet
     */
    private Set<BucketKey> gatherIndexKeys(OracleBucket bucket, ColumnValueSet row) {
        final ImmutableSet.Builder<BucketKey> keys = new ImmutableSet.Builder<>();
        for (final ColumnSetDescription csd : bucket.getDescription().getAllIndexes()) {
            final BucketKey indexKey = BucketKey.newForRowIndex(bucket, csd, row);
            keys.add(indexKey);
        }
        return keys.build();
    }

    /**
     * Provide specialized logic that will handle update identity value work item.
     */
    private void performIdentityWorkItem(ReadWriteSqlSession session, WorkItem wi, long commitTransactionID)
            throws CommitConflictException, SqlSessionException {

        // Non-identity items are ignored here because perform() already handled them.
        if (wi.getType() != WorkItem.Type.UPDATE_IDENTITY_COLUMN) {
            // Only identity column updates are handled here.
            return;
        }

        final var updateIdWorkItem = (UpdateIdentityValueWorkItem)wi;
        final String bucketName = wi.getBucketName();
        final long bucketID = wi.getBucketID();
        final OracleBucket bucket = getBucket(bucketName, bucketID, wi);
        bucket.updateIdentityValue(session, commitTransactionID, updateIdWorkItem.getExpectedValue(), updateIdWorkItem.getUpdateValue());
    }

    //The callback that wrapCommitInMetrics delegates to
    @FunctionalInterface
    private interface MetricsCommitFunction {
        TransactionResult commit(MetricsScope commitScope) throws DuplicateKeyException, CommitConflictException ;
    }

    /**
     * Conflicts and duplicates also record success, because they are outcomes for the caller and
     * not faults. Committed is 1.0 or 0.0.
     */
    private void emitNonFaultResultMetrics(MetricsScope scope, boolean committed, int attempts) {
        scope.recordSuccess();
        scope.emit("Committed", committed ? 1.0 : 0.0);
        scope.emit("Attempts", attempts);
    }
}
