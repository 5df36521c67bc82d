/*
 * Reads and writes rows of one versioned bucket stored as an SQL table, where each write appends a
 * row tagged with a KievTxnID and a KievLive flag instead of changing the row in place. A read as
 * of timestamp T returns, for each hash-range key, the row with the largest KievTxnID at or below
 * T, and only when that row has KievLive = 'Y'. Point lookups build that SQL here, while scans
 * pack their arguments into a ScanContext and hand it to a journal or segmented Scanner. Every
 * non-transactional read then checks its transaction ID against the TransactionAgeCache and throws
 * StaleTransactionException if the ID may fall outside the read-safe window. The write helpers run
 * inside a ReadWriteSqlSession and transaction ID supplied by the caller, so this class leaves
 * commit and ordering to that caller.
 */
package com.oracle.pic.kiev.db;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.BucketScanResult;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.DataType;
import com.oracle.pic.kiev.RawBucket;
import com.oracle.pic.kiev.ReadResult;
import com.oracle.pic.kiev.RowDescription;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.config.ReadApiConfig;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.db.scan.ScanContext;
import com.oracle.pic.kiev.db.scan.Scanner;
import com.oracle.pic.kiev.db.scan.scannerImpl.JournalScanner;
import com.oracle.pic.kiev.db.scan.scannerImpl.SegmentedScanner;
import com.oracle.pic.kiev.db.txagecache.TransactionAgeCache;
import com.oracle.pic.kiev.exceptions.CommitConflictException;
import com.oracle.pic.kiev.exceptions.InsufficientPrivilegesException;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.exceptions.KievInternalSQLException;
import com.oracle.pic.kiev.exceptions.KievInvalidParameterException;
import com.oracle.pic.kiev.exceptions.StaleTransactionException;
import com.oracle.pic.kiev.sql.PreparedStatementBinder;
import com.oracle.pic.kiev.sql.ReadWriteSqlSession;
import com.oracle.pic.kiev.sql.SqlSession;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionDeadlockException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionInsufficientPrivilegesException;

import java.io.IOException;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interact with a bucket
 */
public class OracleBucket implements RawBucket {

    /**
     * Shared by all instances and also used by the static setColumn helper, which has no instance
     * to log through.
     */
    private static final Logger log = LoggerFactory.getLogger(OracleBucket.class);

    /**
     * Passed unchanged to every Scanner created in doScan.
     */
    private final KievId kievId;

    /**
     * The only field that is not final, because setGCConfig replaces it with a freshly loaded
     * description. The precomputed SQL strings and column lists are built from the description
     * once, at construction, and are not rebuilt when it is replaced.
     */
    private BucketDescription desc;

    /**
     * Supplies read-only and read-write sessions, the current transaction ID used for
     * TIMESTAMP_NOW, and the GC age floor.
     */
    private final OracleDataStore ds;

    /**
     * Precomputed strings and other truths about this bucket
     */
    private final String bucketNameInSQL;
    /**
     * An unterminated correlated condition: every query that embeds it must append the closing ")"
     * itself. Its single "?" must be bound to the as-of transaction ID.
     */
    private final String versionSubselectQuery;

    /**
     * Excludes KievTxnID, so deleteValue can supply a new transaction ID in its place and copy
     * every other column.
     */
    private final String fullColumnList;
    private final String fullColumnListWithVersionColumn;
    /**
     * Built with ImmutableList.copyOf, so callers of getColumnsInCanonicalOrder cannot modify it.
     */
    private final List<ColumnDescription> columnsInCanonicalOrder;

    @NonNull
    private final TransactionAgeCache txnAgeCache;
    /**
     * Maps the scan phase (start or continue) to optimizer hint tokens for the scanner. It is
     * never null: a null argument becomes an empty map.
     */
    private final Map<ReadApiConfig.ScanHintType, List<ReadApiConfig.HintTokens>> scanHints;
    /**
     * Chosen once at construction. It decides which Scanner implementation doScan creates for
     * every scan this bucket runs.
     */
    private final boolean useSegmentScan;
    /**
     * Read again on every staleness check, so the supplier can change the safe window while the
     * bucket is in use.
     */
    @NonNull
    private final Supplier<Duration> readSafeWindowSupplier;

    /**
     * Takes the age cache from the data store and uses no scan hints and the journal scanner. It
     * passes a null window supplier, which the main constructor turns into the fixed
     * TransactionAgeCache.MAX_SAFE_WINDOW.
     */
    public OracleBucket(KievId kievId, BucketDescription desc, OracleDataStore ds) {
        this(kievId, desc, ds, ds.getTransactionAgeCache(), /* empty scan hints */ null, /* useSegmentScan */ false,
            null);
    }

    /**
     * Same as the first constructor, but with a caller-supplied age cache and window supplier. A
     * null supplier still falls back to MAX_SAFE_WINDOW.
     */
    public OracleBucket(KievId kievId, BucketDescription desc, OracleDataStore ds, TransactionAgeCache txnAgeCache,
                        Supplier<Duration> readSafeWindowSupplier) {
        this(kievId, desc, ds, txnAgeCache, /* empty scan hints */ null, /* useSegmentScan */ false,
            readSafeWindowSupplier);
    }

    /**
     * The order of assignments matters. bucketNameInSQL and desc must be set before
     * constructVersionSubselectQuery reads them, and columnsInCanonicalOrder must be set before
     * either constructFullColumnList call streams over it.
     */
    public OracleBucket(KievId kievId, BucketDescription desc, OracleDataStore ds, TransactionAgeCache txnAgeCache,
                        Map<ReadApiConfig.ScanHintType, List<ReadApiConfig.HintTokens>> scanHints,
                        boolean useSegmentScan, Supplier<Duration> readSafeWindowSupplier) {
        this.kievId = kievId;
        this.desc = desc;
        this.ds = ds;
        this.txnAgeCache = txnAgeCache;
        this.bucketNameInSQL = desc.getName();
        this.versionSubselectQuery = constructVersionSubselectQuery();
        this.columnsInCanonicalOrder = constructColumnsInCanonicalOrder();
        this.fullColumnList = constructFullColumnList(/* includeKievTxnID */ false);
        this.fullColumnListWithVersionColumn = constructFullColumnList(/* includeKievTxnID */ true);
        this.scanHints = ObjectUtils.defaultIfNull(scanHints, Collections.emptyMap());
        this.useSegmentScan = useSegmentScan;
        this.readSafeWindowSupplier =
            null == readSafeWindowSupplier ? () -> TransactionAgeCache.MAX_SAFE_WINDOW : readSafeWindowSupplier;
    }

    /**
     * Keeps the description's own column order. That order decides the column order in
     * fullColumnList and in the copy made by deleteValue.
     */
    private List<ColumnDescription> constructColumnsInCanonicalOrder() {
        return ImmutableList.copyOf(desc.getRowDescription().getAllColumnDescriptions());
    }

    /**
     * For this bucket, constructs the sub-select query to get the maximum TXNID for a given row.
     * This is used by all other queries.
     *
     * @return subselect for version row
     */
    private String constructVersionSubselectQuery() {
        // For bucket T with hash-range keys H and R, this produces "T.KievTxnID = (SELECT
        // MAX(KievTxnID) FROM T KIT WHERE KievTxnID <= ?  AND KIT.H = T.H AND KIT.R = T.R", with
        // no closing parenthesis. The correlation on every hash-range column limits the maximum to
        // versions of the outer row's own key.
        StringBuilder versionSubselectBuilder = new StringBuilder("\n")
                                                    .append(bucketNameInSQL)
                                                    .append(".KievTxnID = " + "(SELECT MAX(KievTxnID) FROM ")
                                                    .append(bucketNameInSQL)
                                                    .append(" KIT WHERE KievTxnID <= ? ");

        // Any condition a caller appends after this string, before its ")", lands inside the
        // subselect, where unqualified column names refer to the KIT alias.
        for (ColumnDescription<?> cd : desc.getRowDescription().getHashRangeKeyDescriptions()) {
            versionSubselectBuilder.append(" AND KIT.").append(cd.getName());
            versionSubselectBuilder.append(" = ").append(desc.getName()).append('.').append(cd.getName());
        }

        versionSubselectBuilder.append("\n");
        return versionSubselectBuilder.toString();
    }

    /**
     * For this bucket, create a comma-separated list of all columns
     *
     * @param includeKievTxnID if the KievTxnID column should be included in the list
     */
    private String constructFullColumnList(boolean includeKievTxnID) {
        // With columns A, KievTxnID and B, false gives "A, B" and true gives "A, KievTxnID, B".
        // Column equality decides which entry is dropped.
        return Joiner.on(", ").join(columnsInCanonicalOrder
                                        .stream()
                                        .filter(c -> includeKievTxnID
                                            || !c.equals(ColumnDescription.KIEV_TXN_ID_COLUMN))
                                        .map(ColumnDescription::getName)
                                        .iterator());
    }

    @Override
    public long getID() {
        // The ID comes from the current description, which setGCConfig may have replaced.
        return desc.getBucketID();
    }

    @Override
    public OracleDataStore getDataStore() {
        return ds;
    }

    public String getNameInSQL() {
        return bucketNameInSQL;
    }

    public String getFullColumnListWithVersionColumn() {
        return fullColumnListWithVersionColumn;
    }

    @Override
    public BucketDescription getDescription() {
        return desc;
    }

    @Override
    public ReadResult getValue(long timestamp, String indexName, ColumnValueSet keyValues) {
        // TIMESTAMP_NOW is the only negative value accepted. It is resolved to the data store's
        // current transaction ID before any SQL runs.
        Preconditions.checkArgument(timestamp == Transaction.TIMESTAMP_NOW.longValue() || timestamp >= 0,
            "asOfTimestamp must be >= 0 or %s.", Transaction.TIMESTAMP_NOW);
        ColumnSetDescription csd = getDescription().getIndex(indexName);
        Preconditions.checkArgument(csd != null, "index '%s' is not known", indexName);
        Preconditions.checkArgument(csd.isUnique(), "getValue() may only be called with a uniqueIndex");
        long effectiveTimestamp =
            Transaction.TIMESTAMP_NOW.longValue() == timestamp ? ds.getCurrentTransactionID() : timestamp;
        // Goes straight to the private overload with a fixed limit of 10 instead of 1. The
        // checkState below then fails when a unique index matches two or more live rows, rather
        // than quietly returning the first.
        List<ColumnValueSet> result = getValues(effectiveTimestamp, csd, keyValues, 10);
        Preconditions.checkState(result.size() <= 1, "Get on a unique index should only have one value: " + keyValues);
        return new ReadResultList(result);
    }

    @Override
    public BucketScanResult batchGetValue(long transactionId, String indexName, Set<ColumnValueSet> keySet) {
        Preconditions.checkArgument(transactionId == Transaction.TIMESTAMP_NOW.longValue() || transactionId >= 0,
            "asOfTimestamp must be >= 0 or %s.", Transaction.TIMESTAMP_NOW);
        ColumnSetDescription csd = getDescription().getIndex(indexName);
        Preconditions.checkArgument(csd != null, "index '%s' is not known", indexName);
        Preconditions.checkArgument(csd.isUnique(), "batchGetValue() may only be called with a uniqueIndex");
        long effectiveTimestamp =
            Transaction.TIMESTAMP_NOW.longValue() == transactionId ? ds.getCurrentTransactionID() : transactionId;
        // Each key runs its own query and staleness check, all at the same effective timestamp.
        // Keys with no live row are left out, so the result can be shorter than keySet, and its
        // order follows keySet's iteration order.
        List<ColumnValueSet> result = new LinkedList<>();
        for (ColumnValueSet keyValues : keySet) {
            List<ColumnValueSet> oneResult = getValues(effectiveTimestamp, csd, keyValues, 10);
            Preconditions.checkState(oneResult.size() <= 1,
                "Get on a unique index should only have one value: " + keyValues);
            if (!oneResult.isEmpty()) {
                result.add(oneResult.get(0));
            }
        }
        // Returns the resolved timestamp, so a TIMESTAMP_NOW caller learns which snapshot it read.
        return BucketScanResult.of(new ReadResultList(result), effectiveTimestamp);
    }

    @Override
    public ReadResult getValues(long timestamp, String indexName, ColumnValueSet keyValues, int limit) {
        ColumnSetDescription csd = getDescription().getIndex(indexName);
        Preconditions.checkArgument(csd != null, "index '%s' is not known", indexName);
        // Unlike getValue and batchGetValue, this public overload validates the key against the
        // row description. It also requires the key to name exactly the index's columns.
        desc.getRowDescription().validKeyOrThrow(csd, keyValues);

        Preconditions.checkArgument(csd.coversExactly(keyValues),
            "provided keyValues %s doesn't cover index '%s' on bucket '%s'", keyValues, indexName, bucketNameInSQL);

        long effectiveTimestamp =
            Transaction.TIMESTAMP_NOW.longValue() == timestamp ? ds.getCurrentTransactionID() : timestamp;
        return new ReadResultList(getValues(effectiveTimestamp, csd, keyValues, limit));
    }

    private List<ColumnValueSet> getValues(long timestamp, ColumnSetDescription index, ColumnValueSet keyValues,
                                           int limit) {
        // Null key values are matched with IS NULL and are not bound
        String where = keyValues.getValueSet().stream().map((Map.Entry<String, Object> entry) -> {
            String columnName = entry.getKey();
            if (entry.getValue() == null) {
                return columnName + " IS NULL";
            }
            return columnName + " = ?";
        }).collect(Collectors.joining(" AND "));

        StringBuilder indexedVersionSubselect = new StringBuilder(versionSubselectQuery);
        // For a unique index the key conditions are also placed inside the first subselect, where
        // they apply to KIT rows. The row must then be both the newest version of its key among
        // versions matching the index values, and the newest version overall.
        if (index.isUnique()) {
            indexedVersionSubselect.append("\nAND ").append(where);
        }

        String order = "";
        // Only non-unique lookups can return several rows, so only they are sorted, by hash-range
        // key. That keeps FETCH FIRST pages deterministic.
        if (!index.isUnique()) {
            order = "ORDER BY " + desc.getRowDescription()
                                         .getHashRangeKeyDescriptions()
                                         .stream()
                                         .map(ColumnDescription::getName)
                                         .collect(Collectors.joining(", "));
        }

        // With a unique index on EMAIL, value "a", timestamp 50 and limit 10, the parameters bind
        // as 50, "a", 50, "a", 10. A non-unique lookup drops the first "a" and binds 50, 50, "a",
        // 10.
        String statementText = Joiner.on("\n").join(
            "SELECT *",
            "FROM " + bucketNameInSQL,
            "WHERE " + indexedVersionSubselect + ")",
            "AND " + versionSubselectQuery + ")",
            "AND KievLive = 'Y'",
            "AND " + where,
            order,
            "FETCH FIRST ? ROWS ONLY"
        );

        // Parameter order must follow the text exactly: the first subselect's timestamp, its key
        // values (unique indexes only), the second subselect's timestamp, the outer key values,
        // and finally the row limit.
        PreparedStatementBinder binder = (pstmt) -> {
            int ordinal = 1;
            pstmt.setLong(ordinal++, timestamp);
            if (index.isUnique()) {
                for (Object value : keyValues.getValueMap().values()) {
                    if (value != null) {
                        pstmt.setObject(ordinal++, value);
                    }
                }
            }
            pstmt.setLong(ordinal++, timestamp);
            for (Object value : keyValues.getValueMap().values()) {
                if (value != null) {
                    pstmt.setObject(ordinal++, value);
                }
            }
            pstmt.setInt(ordinal++, limit);
        };

        SqlStatement select = SqlStatement.forRaw(statementText)
                                  .statementID("getValues(" + desc.getName() + "," + index.getName() + ")")
                                  .binder(binder)
                                  .build();
        try {
            // The staleness check runs after the rows are fetched, so rows read with an unsafe ID
            // are discarded by the exception and never returned.
            List<ColumnValueSet> values = ds.withReadOnly(session -> session.selectAsList(select, this::readRow));
            throwIfTxnIdIsUnsafe(this.getDescription().getName(), timestamp);
            return values;
        } catch (SqlSessionException e) {
            log.error("getValue failed with SQL: {}", statementText, e);
            throw new KievInternalSQLException("Failed to getValue", statementText, e);
        }
    }


    @Override
    public BucketScanResult scanValues(long asOfTimestamp, int limit, Bucket.Direction dir, ColumnSetDescription index,
                                       ColumnValueSet startingKeyValues, Bucket.Bounding bounding) {

        // Passing null means the scan applies no equality-only filter.
        return scanValues(asOfTimestamp, limit, dir, index, startingKeyValues, bounding, null);
    }

    @Override
    public BucketScanResult scanValues(long asOfTimestamp, int limit, Bucket.Direction dir, ColumnSetDescription index,
                                       ColumnValueSet startingKeyValues, Bucket.Bounding bounding,
                                       ColumnValueSet equalsOnlyKeys) {

        Preconditions.checkNotNull(index, "must supply an index");
        Preconditions.checkArgument(index.size() > 0, "index can't be an empty set");
        // Equality-only keys may name only columns that belong to the scanned index.
        Preconditions.checkArgument(equalsOnlyKeys == null || index.covers(equalsOnlyKeys),
            "equalsOnly %s is not covered by the given index %s", equalsOnlyKeys, index.getName());

        Preconditions.checkArgument(asOfTimestamp == Transaction.TIMESTAMP_NOW.longValue() || asOfTimestamp >= 0,
            "asOfTimestamp must be >= 0 or %s.", Transaction.TIMESTAMP_NOW);

        ColumnSetDescription hrkIndex = this.desc.getRowDescription().getHashRangeKeyDescriptions();
        ColumnSetDescription hashKeyIndex = this.desc.getRowDescription().getHashKeyDescriptions();

        // Rejects an index whose definition differs from the bucket's current metadata of the same
        // name. This runs before the timestamp is resolved or any query is issued.
        preconditionScanIndex(index);

        long effectiveTimestamp =
            Transaction.TIMESTAMP_NOW.longValue() == asOfTimestamp ? ds.getCurrentTransactionID() : asOfTimestamp;

        ReadResult readResult;
        if (startingKeyValues == null) {
            readResult = performStartScanValues(effectiveTimestamp, limit, dir, index, equalsOnlyKeys);
        } else {
            // A start key must either cover the index as coversExclusive requires, or, when
            // scanning the hash-range index, name exactly the hash-key columns. The second form
            // lets a scan start at a hash key without a range value.
            Preconditions.checkArgument(index.coversExclusive(startingKeyValues) ||
                    (index.equals(hrkIndex) && hashKeyIndex.coversExactly(startingKeyValues)),
                "startingKeyValues %s don't match index %s", startingKeyValues, index);
            readResult =
                performContinuedScanValues(effectiveTimestamp, limit, dir, index, startingKeyValues, bounding,
                    equalsOnlyKeys);
        }
        // Checked once after the page has been read, using the resolved timestamp.
        throwIfTxnIdIsUnsafe(this.desc.getName(), effectiveTimestamp);
        return BucketScanResult.of(readResult, effectiveTimestamp);
    }

    /**
     * bucketName is used only in the exception. The window comes fresh from the supplier on every
     * call.
     */
    private void throwIfTxnIdIsUnsafe(@NonNull String bucketName, long txnId) {
        if (txnAgeCache.mightTransactionBeUnsafe(txnId, readSafeWindowSupplier.get())) {
            throw new StaleTransactionException(
                "Cannot perform non-transactional read because transaction is too stale",
                bucketName, Long.valueOf(txnId));
        }
    }

    @Override
    public long getNextIdentityValue() {
        // Filters only by BucketID and takes the first row returned. Identity updates, by
        // contrast, also match the column name.
        final String getCommand = "SELECT NextValue   FROM KievIdentities  WHERE BucketID = :bucket";

        SqlStatement select =
            SqlStatement.forTemplate(getCommand)
                .statementID("getNextIdentityValue")
                .bindLong("bucket", getID())
                .build();

        try {
            Optional<Long> next = ds.withReadOnly(session -> session.selectFirst(select, rs -> rs.getLong(1)));

            // An empty result means the bucket has no identity row. That is reported as an
            // internal error, not as a default value.
            if (!next.isPresent()) {
                String err = String.format("No next value for identity on bucket '%s'", bucketNameInSQL);
                log.error("{}", err);
                throw new KievInternalException(err);
            }

            return next.get();
        } catch (SqlSessionException e) {
            String err =
                String.format("Failed to compute next identity value on bucket '%s'", bucketNameInSQL);
            log.error("{}", err);
            throw new KievInternalSQLException(err, getCommand, e);
        }
    }

    /**
     * Read the first page of values from bucket under given index.
     * The values returned reflect the state of the table as of asOfTimestamp.
     *
     */
    private ReadResult performStartScanValues(long asOfTimestamp, int limit, Bucket.Direction dir,
                                              ColumnSetDescription index, ColumnValueSet equalsOnly) {
        // A start scan carries no start key and no bounding, so the scanner begins at the first
        // key in the requested direction.
        ScanContext context = ScanContext.builder()
                                  .bucket(this)
                                  .asOfTimestamp(asOfTimestamp)
                                  .limit(limit)
                                  .direction(dir)
                                  .index(index)
                                  .equalsOnly(equalsOnly)
                                  .buildNormal();

        // Falls back to an empty list, because doScan requires a non-null hint list.
        List<ReadApiConfig.HintTokens> hints =
            scanHints.getOrDefault(ReadApiConfig.ScanHintType.START_SCAN, Collections.emptyList());

        return doScan(context, hints);
    }

    /**
     * Read the values from a bucket after the `startingValues`.
     *
     * @param equalsOnly optional - specific values for indexed keys to equals-filter by. for
     *                   example: "select where key1 = 1 and key2 > 6 and key2 < 10". "key1" is
     *                   equalsOnly, "key2" is where the <bounding> goes.
     */
    private ReadResult performContinuedScanValues(long asOfTimestamp, int limit, Bucket.Direction dir,
                                                  ColumnSetDescription index, ColumnValueSet startingKey,
                                                  Bucket.Bounding bounding, ColumnValueSet equalsOnly) {
        // For a unique index the start key may not name columns outside the index.
        if (index.isUnique()) {
            Preconditions.checkArgument(index.covers(startingKey),
                "startingKey %s is not covered by the given index %s", startingKey, index.getName());
        }

        ScanContext context = ScanContext.builder()
                                  .bucket(this)
                                  .asOfTimestamp(asOfTimestamp)
                                  .limit(limit)
                                  .equalsOnly(equalsOnly)
                                  .direction(dir)
                                  .bounding(bounding)
                                  .index(index)
                                  .startKey(startingKey)
                                  .buildNormal();

        List<ReadApiConfig.HintTokens> hints =
            scanHints.getOrDefault(ReadApiConfig.ScanHintType.CONTINUE_SCAN, Collections.emptyList());

        return doScan(context, hints);
    }

    private ReadResult doScan(@NonNull ScanContext context, @NonNull List<ReadApiConfig.HintTokens> hints) {

        // A new Scanner is created for each scan, so no scanner state carries over between pages.
        Scanner scanner =
            useSegmentScan ? new SegmentedScanner(kievId, hints) : JournalScanner.forNormal(kievId, hints);

        try {
            return new ReadResultList(scanner.performScan(context));
        } catch (SqlSessionException e) {
            log.error("Failed to executeScan scan query with exception", e);
            throw new KievInternalException("Failed to executeScan scan query", e);
        }
    }

    void setValue(long transactionID, ReadWriteSqlSession session, ColumnValueSet keyValues,
                  ColumnValueSet columnValues)
        throws SqlSessionException {
        // Validates non-null and non-empty rules before any SQL is built, so a rejected write
        // reaches no session.
        Preconditions.checkArgument(keyValues.size() >= 1, "needs at least one key value");
        checkNotNullConstraints(keyValues, columnValues);

        StringBuilder command = new StringBuilder();
        StringBuilder binds = new StringBuilder("\nVALUES (");

        command.append("INSERT INTO ").append(this.bucketNameInSQL).append(" (");

        // Get all columns needed.  Order doesn't matter, but map lookups do.
        Map<String, Object> allColumns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, Object> entry : keyValues.getValueSet()) {
            allColumns.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Object> entry : columnValues.getValueSet()) {
            allColumns.put(entry.getKey(), entry.getValue());
        }

        // Setup to do a consistent sort of clobs and blobs to the end; check all columns, sort the result
        List<String> sortedColumnNames = getDescription().getRowDescription()
                                             .getAllColumnDescriptions()
                                             .stream()
                                             .filter(cd -> allColumns.containsKey(cd.getName()))
                                             .sorted((cd1, cd2) -> {
                                                 // The comparator only separates non-LOB columns from
                                                 // CLOB and BLOB columns. The stream is ordered, so
                                                 // the sort is stable and keeps description order
                                                 // within each group. Columns A (STRING), B (CLOB)
                                                 // and C (NUMBER) are written as A, C, B.
                                                 if (cd1.getDataType() != DataType.CLOB
                                                         && cd1.getDataType() != DataType.BLOB) {
                                                     if (cd2.getDataType() == DataType.CLOB
                                                             || cd2.getDataType() == DataType.BLOB) {
                                                         return -1;
                                                     }

                                                     return 0;
                                                 } else {
                                                     if (cd2.getDataType() == DataType.CLOB
                                                             || cd2.getDataType() == DataType.BLOB) {
                                                         return 1;
                                                     }

                                                     return 0;
                                                 }
                                             })
                                             .map(ColumnDescription::getName)
                                             .collect(Collectors.toList());

        // Every insert starts as a new live version. The two leading placeholders are bound to the
        // transaction ID and "Y".
        command.append("KievTxnID, KievLive");
        binds.append("?, ?");

        for (String name : sortedColumnNames) {
            command.append(", ");
            command.append(name);

            binds.append(", ?");
        }
        command.append(")");
        binds.append(")");

        String statementText = command.toString() + binds.toString();

        SqlStatement insert =
            SqlStatement.forRaw(statementText).statementID("SPM:CP setValue(" + desc.getName() + ")").binder(stmt -> {
                int ordinal = 1;

                stmt.setLong(ordinal++, transactionID);
                stmt.setString(ordinal++, "Y");

                for (String name : sortedColumnNames) {
                    // Looks the value up by the description's spelling of the name, which the
                    // case-insensitive map resolves to whatever case the caller used.
                    stmt.setObject(ordinal, allColumns.get(name));
                    ++ordinal;
                }
            }).build();

        session.executeUpdate(insert);
    }

    /**
     * Change an HRK to be live if it exists at a known TransactionID.  If it does not, a
     * KievInternalException will be thrown.
     */
    void setValueByUpdate(long transactionID, ReadWriteSqlSession session, ColumnValueSet keyValues,
                          ColumnValueSet columnValues)
        throws SqlSessionException {
        // Unlike setValue, at least one value column is required, because the SET list needs at
        // least one assignment after KievLive.
        Preconditions.checkArgument(keyValues.size() >= 1, "needs at least one key value");
        Preconditions.checkArgument(columnValues.size() >= 1, "needs at least one column value");
        checkNotNullConstraints(keyValues, columnValues);

        StringBuilder command = new StringBuilder();
        // The statement revives the version written at exactly transactionID and overwrites the
        // given columns. It does not append a new version.
        command.append("UPDATE ").append(this.bucketNameInSQL).append("\n   SET KievLive = 'Y'");

        for (Map.Entry<String, Object> entry : columnValues.getValueSet()) {
            command.append(",\n      ").append(entry.getKey()).append(" = ?");
        }
        command.append("\n WHERE ");

        boolean first = true;
        for (Map.Entry<String, Object> entry : keyValues.getValueSet()) {
            if (!first) {
                command.append("   AND ");
            }
            first = false;

            command.append(entry.getKey()).append(" = ?");
        }

        command.append("\n   AND KievTxnID = ?\n");

        SqlStatement update = SqlStatement.forRaw(command.toString())
                                  .statementID("SPM:CP setValueByUpdate(" + desc.getName() + ")")
                                  .binder(stmt -> {
                                      int ordinal = 1;

                                      // Binds in the same order the SQL was built: value columns,
                                      // then key columns, then the transaction ID. Both loops walk
                                      // getValueSet, so their order matches the text.
                                      for (Map.Entry<String, Object> entry : columnValues.getValueSet()) {
                                          stmt.setObject(ordinal, entry.getValue());
                                          ++ordinal;
                                      }

                                      for (Map.Entry<String, Object> entry : keyValues.getValueSet()) {
                                          stmt.setObject(ordinal, entry.getValue());
                                          ++ordinal;
                                      }
                                      stmt.setLong(ordinal++, transactionID);
                                  })
                                  .build();

        int affected = session.executeUpdate(update);
        // Any count other than one, including zero when no version exists at that exact
        // transaction ID, raises KievInternalException.
        if (affected != 1) {
            throw new KievInternalException("Why did we update more than one row? (" + affected + ")");
        }
    }

    /**
     * insert a row that has been marked as deleted.
     */
    void deleteValue(long transactionID, ReadWriteSqlSession session, ColumnValueSet keyValues)
        throws SqlSessionException {
        // A delete must name exactly the hash-range key, so at most one logical row is affected.
        ColumnSetDescription index = this.desc.getRowDescription().getHashRangeKeyDescriptions();
        Preconditions.checkArgument(index.coversExactly(keyValues),
            "key to delete %s doesn't match index to delete by %s", keyValues, index);

        String body = keyValues.getValueSet()
                          .stream()
                          .map(entry -> entry.getKey() + " = ?")
                          .collect(Collectors.joining(" AND "));

        // Copies the newest live version at or below transactionID back into the table as a new
        // row stamped transactionID with KievLive 'N'. That copy is the tombstone later reads see.
        // If there is no live version, nothing is inserted.
        String statementText = Joiner.on("\n").join(
            "INSERT INTO " + bucketNameInSQL,
            "(KievTxnID, KievLive, " + this.fullColumnList + ")",
            "SELECT ?, 'N', " + this.fullColumnList,
            "FROM " + bucketNameInSQL,
            "WHERE " + this.versionSubselectQuery + ")",
            "AND KievLive = 'Y' AND",
            body
        );

        SqlStatement delete = SqlStatement.forRaw(statementText)
                                  .statementID("SPM:CP deleteValue(" + desc.getName() + ")")
                                  .binder(stmt -> {
                                      int ordinal = 1;
                                      // The first parameter is the new KievTxnID in the SELECT
                                      // list. The second is the version subselect's upper bound.
                                      // Both use the same ID.
                                      stmt.setLong(ordinal++, transactionID);
                                      stmt.setLong(ordinal++, transactionID);

                                      for (Map.Entry<String, Object> entry : keyValues.getValueSet()) {
                                          // Null key parts are rejected at bind time, because "=
                                          // ?" with a null value can never match.
                                          Preconditions.checkNotNull(entry.getValue(),
                                              "Entry " + entry.getKey() + " of HRK must not be null");
                                          stmt.setObject(ordinal++, entry.getValue());
                                      }
                                  })
                                  .build();

        int updated = session.executeUpdate(delete);

        // Zero rows is accepted, which happens when the key has no live version. Two or more fail
        // the state check after the insert has already run in the caller's session.
        Preconditions.checkState(updated <= 1, "Delete caused more than 1 row to be updated: " + updated);
        // Ideally should be = 1
    }

    /**
     * Find the current live value of a HRK.
     * This value can either be present or absent in a bucket.
     *
     * @return the live HRK value, empty if non-existent
     */
    public List<ColumnValueSet> findMatchingRow(long startTransactionID, SqlSession session,
                                                Collection<ColumnDescription> allKeys, ColumnValueSet keyValues)
        throws SqlSessionException {
        Preconditions.checkArgument(keyValues.size() >= 1, "needs at least one key value");

        // Looks up the index by the fixed name "HashRangeIndex". The key must name exactly its
        // columns.
        ColumnSetDescription hrk = this.getDescription().getIndex("HashRangeIndex");
        Preconditions.checkArgument(hrk.coversExactly(keyValues), "keyValues %s doesn't match hash-range-key %s.",
            keyValues, hrk);


        // Only the columns in allKeys are read back. The selected KievTxnId is returned only when
        // allKeys includes that column.
        String allColumns = allKeys.stream().map(ColumnDescription::getName).collect(Collectors.joining(", "));
        String matchKeys = keyValues.getValueSet()
                               .stream()
                               .map(c -> c.getKey() + " = ?")
                               .collect(Collectors.joining(" AND "));
        // matchKeys appears twice: inside the subselect it filters KIT rows, and outside it
        // filters the outer table. The subselect is not otherwise correlated to the outer row.
        String getStatementText = Joiner.on("\n").join(
            "SELECT KievTxnId, " + allColumns,
            "FROM " + desc.getName(),
            "WHERE KievTxnId = (",
            "       SELECT MAX(KievTxnId) FROM " + desc.getName() + " KIT",
            "       WHERE KIT.KievTxnId <= ? AND " + matchKeys,
            "       )",
            "   AND " + matchKeys,
            "   AND KievLive = 'Y'");

        log.debug("{}", getStatementText);

        SqlStatement select = SqlStatement.forRaw(getStatementText)
                                  .statementID("SPM:CP findMatchingRow(" + desc.getName() + ")")
                                  .binder(stmt -> {
                                      int ordinal = 1;
                                      // Binds the transaction bound first, then the key values for
                                      // the subselect, then the same values again for the outer
                                      // filter, in getValueSet order both times.
                                      stmt.setLong(ordinal++, startTransactionID);

                                      for (Map.Entry<String, Object> entry : keyValues.getValueSet()) {
                                          stmt.setObject(ordinal++, entry.getValue());
                                      }
                                      for (Map.Entry<String, Object> entry : keyValues.getValueSet()) {
                                          stmt.setObject(ordinal++, entry.getValue());
                                      }
                                  })
                                  .build();

        List<ColumnValueSet> deletedKeys = session.selectAsList(select, rs -> readPartialRow(allKeys, rs));
        // More than one live newest version of a single hash-range key breaks the versioning rule,
        // so it fails instead of picking one.
        Preconditions.checkState(deletedKeys.size() <= 1, "More than 1 rows matches the key %s in bucket %s.", keyValues,
            desc.getName());

        return deletedKeys;
    }

    void updateIdentityValue(ReadWriteSqlSession session, Long commitTransactionID, Long expectedNextValue,
                             Long updateNextValue)
        throws CommitConflictException, SqlSessionException {
        String identityColumnName = desc.getRowDescription().getIdentityColumn().getName();

        // A compare-and-set: the row changes only while NextValue still equals the expected value,
        // and the name is compared case-insensitively.
        String updateStatement = ""
                                     + "UPDATE KievIdentities"
                                     + "    SET NextValue = :next,"
                                     + "        KievTxnId = :transactionID"
                                     + "  WHERE BucketID = :bucket"
                                     + "    AND UPPER(Name) = UPPER(:name)"
                                     + "    AND NextValue = :expected ";

        SqlStatement update =
            SqlStatement.forTemplate(updateStatement)
                .statementID("SPM:CP updateIdentityValue(" + desc.getName() + ")")
                .bindLong("next", updateNextValue)
                .bindLong("transactionID", commitTransactionID)
                .bindLong("bucket", desc.getBucketID())
                .bindString("name", identityColumnName)
                .bindLong("expected", expectedNextValue)
                .build();

        try {
            int updated = session.executeUpdate(update);
            // Zero matched rows means another commit has already moved NextValue, or the row is
            // gone. Either way it surfaces as CommitConflictException so the caller can handle it
            // as a conflict.
            if (updated != 1) {
                log.info("identity target disappeared when updating {}", updated);
                throw new CommitConflictException("Identity target disappeared when updating " + updated);
            }
        } catch (SqlSessionDeadlockException e) {
            log.error("Saw unexpected deadlock on KievIdentities. "
                          + "Please engage the Kiev team!");
            throw e;
        }
    }

    private void checkNotNullConstraints(ColumnValueSet keyValues, ColumnValueSet columnValues) {
        // A null columnValues skips all value-column checks, so only the key presence checks below
        // apply.
        if (null != columnValues) {
            for (ColumnDescription cd : this.desc.getRowDescription().getValueDescriptions()) {
                if (!cd.isNullable() && !columnValues.hasColumn(cd.getName())) {
                    throw new KievInvalidParameterException("Column '" + cd.getName() +
                                                                "' in bucket '" + bucketNameInSQL + "' must be supplied");
                }

                // For required STRING, CLOB and BLOB columns, an empty value counts as missing.
                // Supplying "" for a non-nullable string is rejected just like omitting it.
                if (!cd.isNullable()) {
                    if (cd.getDataType() == DataType.STRING) {
                        String value = columnValues.getString(cd.getName());
                        if (value == null || value.length() < 1) {
                            throw new KievInvalidParameterException("Column '" + cd.getName() +
                                                                        "' in bucket '" + bucketNameInSQL +
                                                                        "' must have string " +
                                                                        "with size greater than 0");
                        }
                    }
                    if (cd.getDataType() == DataType.BLOB) {
                        byte[] valuesBlob = columnValues.getBlob(cd.getName());
                        if (valuesBlob == null || valuesBlob.length < 1) {
                            throw new KievInvalidParameterException("Column '" + cd.getName() +
                                                                        "' in bucket '" + bucketNameInSQL +
                                                                        "' must have BLOB " +
                                                                        "data of size greater than 0");
                        }
                    }
                    if (cd.getDataType() == DataType.CLOB) {
                        String value = columnValues.getClob(cd.getName());
                        if (value == null || value.length() < 1) {
                            throw new KievInvalidParameterException("Column '" + cd.getName() +
                                                                        "' in bucket '" + bucketNameInSQL +
                                                                        "' must have CLOB " +
                                                                        "data of size greater than 0");
                        }
                    }
                }
            }
        }

        // Only presence is checked for key columns. Null or empty key values pass here.
        for (ColumnDescription cd : this.desc.getRowDescription().getHashKeyDescriptions()) {
            if (!cd.isNullable() && !keyValues.hasColumn(cd.getName())) {
                throw new KievInvalidParameterException("Column '" + cd.getName() +
                                                            "' in bucket '" + bucketNameInSQL + "' must be supplied");
            }
        }

        for (ColumnDescription cd : this.desc.getRowDescription().getRangeKeyDescriptions()) {
            if (!cd.isNullable() && !keyValues.hasColumn(cd.getName())) {
                throw new KievInvalidParameterException("Column '" + cd.getName() +
                                                            "' in bucket '" + bucketNameInSQL + "' must be supplied");
            }
        }
    }

    /**
     * Read a row from the resultset, reading the columns specified by the description
     * plus the KievLive column.
     * The ResultSet cursor must already be on the row to read.
     *
     * @param resultSet with JDBC cursor pointed at the row.
     */
    public ColumnValueSet readRawRow(ResultSet resultSet) throws SQLException {
        // The ResultSet must include a KievLive column in addition to every column in the
        // description.
        ColumnValueSet row = readRow(resultSet);

        String kievLive = resultSet.getString("KievLive");
        row.withString("KievLive", kievLive);

        return row;
    }

    /**
     * Read a row from the resultset, reading the columns specified by the description.
     * The ResultSet cursor must already be on the row to read.
     *
     * @param resultSet    with JDBC cursor pointed at the row.
     */
    public ColumnValueSet readRow(ResultSet resultSet) throws SQLException {
        // Every described column must be in the result set under its own name, which is why
        // getValues selects *.
        ColumnValueSet row = new ColumnValueSet();
        RowDescription rowDesc = desc.getRowDescription();

        for (ColumnDescription column : rowDesc.getAllColumnDescriptions()) {
            setColumn(row, column, resultSet);
        }

        // The assembled row is checked against the row description before it is returned.
        rowDesc.validRowOrThrow(row);
        return row;
    }

    /**
     * Read a row from the resultset, reading the columns specified by the description,
     * and mark it as live.
     * The ResultSet cursor must already be on the row to read.
     *
     * @param resultSet    with JDBC cursor pointed at the row.
     */
    public ColumnValueSet readLiveRow(ResultSet resultSet) throws SQLException {
        ColumnValueSet row = readRow(resultSet);
        // Sets KievLive without reading it. It is only correct for queries that already filtered
        // on KievLive = 'Y'.
        row.withString("KievLive", "Y");

        return row;
    }

    /**
     * Helper that only reads the columns passed.
     */
    static ColumnValueSet readPartialRow(Collection<ColumnDescription> columns, ResultSet resultSet)
        throws SQLException {
        // Static and unvalidated: the row contains only the requested columns, so a full-row check
        // would fail.
        ColumnValueSet row = new ColumnValueSet();

        for (ColumnDescription<?> column : columns) {
            setColumn(row, column, resultSet);
        }

        return row;
    }


    /**
     * Helper that does the real work of reading a column and setting it in row (generic type edition).
     *
     * @param <T>    The Java type of the column.
     * @param row    The row to set the column value in.  Not Thread Safe.
     * @param column The column to read and set.
     * @param rs     The JDBC result set to read from.
     */
    private static <T> void setColumn(ColumnValueSet row, ColumnDescription column, ResultSet rs) throws SQLException {
        final String name = column.getName();
        final DataType<T> type = column.getDataType();

        // A CLOB is read through its character stream into a String. A null stream stores a typed
        // null. The finally block closes the reader on success and on failure.
        if (column.getDataType() == DataType.CLOB) {
            Reader reader = null;
            try {
                reader = rs.getCharacterStream(name);
                if (reader == null) {
                    row.withNull(name, DataType.CLOB);
                } else {
                    row.withClob(name, CharStreams.toString(reader));
                }
            } catch (IOException iox) {
                throw new KievInternalException("Failed to read Clob column: " + name, iox);
            } finally {
                Closeables.closeQuietly(reader);
            }
        } else if (column.getDataType() == DataType.BLOB) {
            // A SQL NULL BLOB becomes a typed null, not an empty array.
            byte[] bytes = rs.getBytes(name);
            if (bytes == null) {
                row.withNull(name, DataType.BLOB);
            } else {
                row.withBlob(name, bytes);
            }
        } else {
            try {
                // wasNull then overrides whatever getObject returned, so a SQL NULL is always
                // stored as null.
                T object = rs.getObject(name, type.javaType());

                if (rs.wasNull()) {
                    object = null;
                }

                row.setColumnValue(type, name, object);
            } catch (SQLException x) {
                // Logs the column name, which the SQLException may not carry, then rethrows it
                // unchanged.
                log.error("Exception while setting name '{}':", name, x);

                throw x;
            }
        }
    }

    /**
     * Update the GC configuration for this Bucket in KievBuckets table
     *
     * @param minAgeAllowedToGCInSeconds Delete versions older than this age unless there are compensating newer versions
     */
    public void setGCConfig(long minAgeAllowedToGCInSeconds) {
        // Rejects ages below the data store's floor before any database access.
        OracleBucket.throwIfTooSmallAgeAllowedGC(getDataStore().getGcAgeFloor(), minAgeAllowedToGCInSeconds);

        SqlStatement update =
            SqlStatement.forTemplate(Joiner.on("\n").join(
                    "UPDATE KievBuckets",
                    "SET MaxGarbageAge = :age, GCEnabled =  'N'", //if we specify garbage age manually then GCEnabled
                    // has to be N
                    "WHERE BucketID = :bucket"))
                .statementID("setGCConfig")
                .bindLong("age", minAgeAllowedToGCInSeconds)
                .bindLong("bucket", getID())
                .build();

        try {
            // Runs in its own read-write session. An update count other than one means the bucket
            // row was not found, and it is reported as an internal error.
            ds.withReadWrite(session -> {
                int updated = session.executeUpdate(update);

                if (updated != 1) {
                    String err1 = String.format("Couldn't find bucket '%s' (%d) for GC config update",
                        getDescription().getName(), getID());
                    throw new KievInternalException(err1);
                }
                return updated;
            });
        } catch (SqlSessionInsufficientPrivilegesException e) {
            String err = String.format("Insufficient privileges to set GC config on bucket '%s'",
                getDescription().getName());
            log.error("{}", err, e);
            throw new InsufficientPrivilegesException(err, e);
        } catch (SqlSessionException e) {
            String err = String.format("Couldn't set GC config on bucket '%s'" + e,
                getDescription().getName());
            log.error("{}", err, e);
            throw new KievInternalSQLException(err, update.sql());
        }

        // Reloads the bucket through the data store so that desc reflects the new GC settings.
        // That also changes what getDescription, equals and hashCode see from here on.
        OracleBucket bucket = getDataStore().getBucket(getDescription().getName());
        this.desc = bucket.getDescription();
    }

    /**
     * Throws if the age allowed to GC is below the GC age floor.
     */
    static void throwIfTooSmallAgeAllowedGC(long gcAgeFloor, long minAgeAllowedGC) {
        // Equality passes: with a floor of 3600, an age of 3600 is accepted and 1800 throws
        // IllegalArgumentException.
        Preconditions.checkArgument(minAgeAllowedGC >= gcAgeFloor,
            "Age allowed to GC (%s seconds) must be larger than %s seconds.",
            minAgeAllowedGC, gcAgeFloor);
    }


    /**
     * Compare the given index with the bucket's index of the same name and make sure they match.
     * <p>
     * This protects against the case where the client sent an index that doesn't match
     * the server's current metadata.
     */
    private void preconditionScanIndex(ColumnSetDescription index) {
        Preconditions.checkArgument(index != null, "Must provide an index");
        // Looks up the bucket's own index by the supplied name, then requires full equality, not
        // just a matching name.
        ColumnSetDescription testIndex = getDescription().getIndex(index.getName());

        if (null == testIndex) {
            throw new IllegalArgumentException("Couldn't find index '" + index.getName() +
                                                   "' to scan bucket '" + getDescription().getName() + "'");
        }

        if (!testIndex.equals(index)) {
            throw new IllegalArgumentException("Index '" + index.getName() +
                                                   "' provided to scan bucket '" + getDescription().getName() +
                                                   "' doesn't match current metadata");
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        OracleBucket that = (OracleBucket) other;
        // Equality depends on the mutable description, so two buckets that were equal can differ
        // after one of them runs setGCConfig.
        if (!this.desc.equals(that.desc)) {
            return false;
        }

        if (!ds.equals(that.ds)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields equals compares. The hash of an instance may therefore
        // change when setGCConfig replaces desc.
        int result = desc.hashCode();

        result = 31 * result + ds.hashCode();

        return result;
    }

    public List<ColumnDescription> getColumnsInCanonicalOrder() {
        // The same immutable list used to build the column-list strings, in description order.
        return this.columnsInCanonicalOrder;
    }

    @NonNull
    public TransactionAgeCache getTxnAgeCache() {
        return this.txnAgeCache;
    }

    @NonNull
    public Supplier<Duration> getReadSafeWindowSupplier() {
        // Never null: the constructor substitutes a MAX_SAFE_WINDOW supplier when none is given.
        return this.readSafeWindowSupplier;
    }
}
