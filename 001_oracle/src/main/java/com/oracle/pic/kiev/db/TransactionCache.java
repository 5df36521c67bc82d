/*
 * Keeps an in-memory, size-bounded window of committed transaction records keyed by commit ID,
 * loaded from the KievTransactions and KievTransactionKeys tables. refresh asks the data store for
 * the current commit high-water mark. Under the lock on the map, it then picks a start point: the
 * cache's newest commit ID, a caller-supplied ID, or a bootstrap point below the high-water mark.
 * getTransactionsSince answers from the map when the map already covers the requested point, and
 * reads the database otherwise. Database reads run outside the lock, and every insert goes through
 * addTransactions, which trims the oldest entries.
 */
package com.oracle.pic.kiev.db;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.KievMetrics;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.sql.ResultSetTransformer;
import com.oracle.pic.kiev.sql.SqlSession;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.tx.TransactionKey;
import com.oracle.pic.kiev.tx.TransactionRecord;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentSkipListMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionCache {

    private static final Logger log = LoggerFactory.getLogger(TransactionCache.class);

    /**
     * Fraction of maxSize loaded when the cache starts empty and no start point is given: with
     * maxSize 1000, a refresh reads the last 500 commit IDs below the high-water mark.
     */
    private static final double BOOTSTRAP_CAPACITY = 0.5d;

    private final OracleDataStore dataStore;
    /**
     * Keyed by commit transaction ID, so ascending key order is commit order; compound operations
     * synchronize on this map itself, while single reads such as lastEntry rely on the map's own
     * concurrency.
     */
    private final ConcurrentSkipListMap<Long, TransactionRecord> cache;
    private final int maxSize;
    private final Duration maxAge;
    private final KievMetrics kievMetrics;

    // Time of the last refresh. A refresh that comes more than maxAge after the previous one
    // flushes the cache first; the cache is then repopulated with recent transactions.

    private Instant lastRefresh = Instant.now();

    public TransactionCache(KievId kievId, OracleDataStore dataStore, int maxSize, final int maxAgeSec) {
        this.kievMetrics = new KievMetrics(kievId);
        this.dataStore = Preconditions.checkNotNull(dataStore);
        this.maxSize = maxSize;
        this.maxAge = Duration.ofSeconds(maxAgeSec);
        this.cache = new ConcurrentSkipListMap<>();
    }

    public int size() {
        return cache.size();
    }

    List<TransactionRecord> getTransactionsSince(SqlSession session, long sinceTransactionID) {
        synchronized (cache) {
            // A key at or below the requested ID means the cache holds the starting point, so the
            // tail after it is complete as far as the cache goes: with keys 10..20 and since 15
            // the result is 16..20; this path never reads the database, and copyOf takes a
            // snapshot that later puts do not change.
            Long sinceFloor = cache.floorKey(sinceTransactionID);
            if (sinceFloor != null) {
                return ImmutableList.copyOf(cache.tailMap(sinceTransactionID, false).values());
            }
        }

        // Cache miss: the read and the insert happen outside the lock, and the returned list is
        // newest first, as the query orders it.
        List<TransactionRecord> fromOracle = readTransactionsSince(session, sinceTransactionID);
        addTransactions(fromOracle);
        return fromOracle;
    }

    /**
     * Loads everything needed so that data in the cache is up to {@link OracleDataStore#getCurrentTransactionID}
     */
    public void refresh(SqlSession session) {
        this.refresh(session, Optional.empty());
    }

    /**
     * Loads everything needed so that data in the cache is up to {@link OracleDataStore#getCurrentTransactionID},
     * starting after sinceTransactionID when the cache is empty
     */
    public void refresh(SqlSession session, long sinceTransactionID) {
        this.refresh(session, Optional.of(sinceTransactionID));
    }

    private void refresh(SqlSession session, Optional<Long> sinceTransactionID) {
        log.debug("Refreshing transaction cache");
        try (MetricsScope ignored = kievMetrics.create("refreshTxCache", true, false)) {
            // Read before taking the lock so the database round trip does not block other cache
            // users.
            long authorityTransactionHighWaterMark = dataStore.getCurrentTransactionID(session);

            final Long updateCacheSince;
            synchronized (cache) {

                // Flush the cache when more than maxAge has passed since the last refresh.
                if (Duration.between(lastRefresh, Instant.now()).compareTo(maxAge) > 0) {
                    cache.clear();
                }
                // The timestamp is updated on every call, including calls that return early below,
                // so only a gap between two refreshes triggers a flush.
                lastRefresh = Instant.now();

                if (cache.isEmpty()) {
                    // Bootstrap example: high-water mark 1000 and maxSize 100 give 950, so commits
                    // 951..1000 are read; Math.max keeps the start at 0 when the mark is below the
                    // bootstrap span.
                    updateCacheSince = sinceTransactionID.orElseGet(() ->
                            Math.max(0, authorityTransactionHighWaterMark - (long) (maxSize * BOOTSTRAP_CAPACITY)));
                } else {
                    final Long cacheHighWaterMark = cache.lastKey();
                    // An early return still closes the metrics scope through try-with-resources,
                    // but skips the final debug log.
                    if (cacheHighWaterMark >= authorityTransactionHighWaterMark) {
                        // no need to refresh
                        return;
                    }
                    // The query filters on strictly greater than this ID, so the newest cached
                    // commit is not read again.
                    updateCacheSince = cacheHighWaterMark;
                }
            }

            // Concurrent refreshes can pick the same start point and read overlapping rows; put
            // replaces records with an equal commit ID, so duplicates collapse.
            List<TransactionRecord> txns = readTransactionsSince(session, updateCacheSince);
            addTransactions(txns);
        }
        log.debug("Refreshed transaction cache");
    }

    void addTransaction(TransactionRecord txn) {
        addTransactions(ImmutableList.of(txn));
    }

    private void addTransactions(List<TransactionRecord> txns) {
        synchronized (cache) {
            // Eviction runs after all puts and stops only once size is below maxSize, so at most
            // maxSize - 1 entries remain: with maxSize 100 and 120 entries after a batch, the 21
            // lowest commit IDs go; a maxSize of zero or less empties the map.
            for (TransactionRecord txn : txns) {
                cache.put(txn.getTransactionCommitID(), txn);
            }
            // Size based eviction: drop the oldest transactions.
            while (!cache.isEmpty() && cache.size() >= maxSize) {
                cache.pollFirstEntry();
            }
        }
    }

    private static List<TransactionRecord> readTransactionsSince(
            SqlSession session, long sinceTransactionID) {

        // Zero is allowed and selects every committed transaction.
        Preconditions.checkArgument(sinceTransactionID >= 0L,
                "cant search for dead transactions");

        // The left join gives one row per key, or one row with null key columns for a transaction
        // without keys; descending commit order keeps each transaction's rows adjacent, which
        // TransactionRecordTransformer depends on.
        final String select = Joiner.on("\n").join(
                "SELECT /*+ LEADING(Tx) INDEX(Tx KIEVTRANSACTIONS_AK) USE_NL(Key) INDEX(Key KIEVTRANSACTIONKEYS_PK) */",
                "Tx.TransactionID, Tx.CommitTransactionID, Key.BucketID, Key.IndexID, Key.KeyRead, Key.KeyWritten, Key.Uniqueifier, Key.UniqueifierPresent",
                "      FROM KievTransactions Tx",
                " LEFT JOIN KievTransactionKeys Key ON (Key.TransactionID = Tx.TransactionID)",
                "     WHERE Tx.CommitTransactionID > :transactionId",
                "  ORDER BY Tx.CommitTransactionID DESC");

        SqlStatement query = SqlStatement
                .forTemplate(select)
                .statementID("readTransactionsSince()")
                .bindLong("transactionId", sinceTransactionID)
                .fetchSize(2000)
                .build();

        try {
            // A new transformer per call, because it carries grouping state across rows.
            return session.selectAsList(query, new TransactionRecordTransformer());
        } catch (SqlSessionException e) {
            throw new KievInternalException("SQL failure when reading Transaction Log", e);
        }
    }

    public Optional<Long> getLatestTransactionId() {
        // Read without the lock; the result reflects the map at that instant, and the record's
        // commit ID equals its key because addTransactions stores it that way.
        final Map.Entry<Long, TransactionRecord> latestEntry = cache.lastEntry();
        return latestEntry == null ? Optional.empty() : Optional.of(latestEntry.getValue().getTransactionCommitID());
    }

    /**
     * Folds the joined rows into one TransactionRecord per commit ID. transformOrOmit emits a
     * record only when the first row of the next transaction arrives, so the final record comes
     * from last(). For rows A, A, B it returns empty, empty, then A, and last() yields B.
     */
    public static class TransactionRecordTransformer implements ResultSetTransformer<TransactionRecord> {

        // Builder state used to track a single transaction spread over several key rows
        Long currentCommittedTransactionID = null;
        TransactionRecord.Builder transactionRecord = null;

        @Override
        public TransactionRecord transform(ResultSet rs) {
            // Only row grouping through transformOrOmit is supported.
            throw new UnsupportedOperationException();
        }

        @Override
        public Optional<TransactionRecord> transformOrOmit(final ResultSet rs) throws SQLException {
            TransactionRecord out = null;
            final Long transactionCommitID = rs.getLong("CommitTransactionID");
            if (!transactionCommitID.equals(currentCommittedTransactionID)) {

                final Long transactionStartID = rs.getLong("TransactionID");
                // Rows must arrive in strictly descending commit ID; a commit ID that rises, or
                // that repeats after a different one, fails with IllegalStateException.
                Preconditions.checkState(currentCommittedTransactionID == null ||
                                currentCommittedTransactionID > transactionCommitID,
                        "tail query returned next transaction ID %s after %s",
                        transactionCommitID, currentCommittedTransactionID);

                // Emit the finished record and start the next one
                if (transactionRecord != null) {
                    out = transactionRecord.build();
                }
                currentCommittedTransactionID = transactionCommitID;
                transactionRecord = TransactionRecord.builder();

                transactionRecord.transactionCommitID(transactionCommitID);
                transactionRecord.transactionStartID(transactionStartID);
            }
            final long bucketID = rs.getLong("BucketID");
            // A null BucketID is the left join's row for a transaction with no keys; the record is
            // kept with no key added.
            if (!rs.wasNull()) {
                final long indexID = rs.getLong("IndexID");
                // A key counts as unique when UniqueifierPresent is N, in any case.
                final boolean isUnique = (rs.getString("UniqueifierPresent").equalsIgnoreCase("N"));
                final Optional<Integer> uniqueifier = read(rs, "Uniqueifier", Integer.class);

                final Optional<Integer> write = read(rs, "KeyWritten", Integer.class);
                final Optional<Integer> read = read(rs, "KeyRead", Integer.class);
                // Exactly one of KeyWritten and KeyRead must be non-null; having both or neither
                // fails the state check.
                Preconditions.checkState(write.isPresent() ^ read.isPresent());
                final TransactionKey key;
                if (read.isPresent()) {
                    key = new TransactionKey(null, bucketID, indexID,
                            TransactionKey.Type.READ, read.get(), uniqueifier, isUnique);
                } else {
                    key = new TransactionKey(null, bucketID, indexID,
                            TransactionKey.Type.WRITE, write.get(), uniqueifier, isUnique);
                }
                transactionRecord.key(key);
            }
            return Optional.ofNullable(out);
        }

        @Override
        public Optional<TransactionRecord> last() {
            // Builds the pending record; returns empty only when no row was seen.
            return (transactionRecord == null) ? Optional.empty() : Optional.of(transactionRecord.build());
        }

        private <T> Optional<T> read(final ResultSet rs, final String label, final Class<T> type) throws SQLException {
            // wasNull is checked right after the read, so a NULL column maps to Optional.empty().
            final T value = rs.getObject(label, type);
            if (rs.wasNull()) {
                return Optional.empty();
            } else {
                return Optional.of(value);
            }
        }
    }
}
