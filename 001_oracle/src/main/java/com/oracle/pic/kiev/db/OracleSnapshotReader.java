/*
 * Reads rows of one bucket from a named database snapshot. scan builds a ScanContext and wraps it
 * in SnapshotQuery, which adapts the normal scan macros so the query selects from the snapshot
 * object. It then runs the query in a read-only session. Only after the rows are read does it
 * check that the snapshot is still valid, so rows from a snapshot that went stale or was replaced
 * are never returned. readUniqueValue is an exact-match scan built on scan.
 */
package com.oracle.pic.kiev.db;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.cache.BucketSnapshotReader;
import com.oracle.pic.kiev.cache.ImmutableCachedRow;
import com.oracle.pic.kiev.cache.IndexValue;
import com.oracle.pic.kiev.cache.KievCacheException;
import com.oracle.pic.kiev.db.scan.ScanContext;
import com.oracle.pic.kiev.db.scan.ScanQueryCommons;
import com.oracle.pic.kiev.db.scan.SqlQuery;
import com.oracle.pic.kiev.db.scan.queryImpl.NormalScanQueryBase;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.snapshot.SnapshotInfo;
import com.oracle.pic.kiev.sql.ReadOnlySqlSession;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class OracleSnapshotReader implements BucketSnapshotReader {

    private static final Logger log = LoggerFactory.getLogger(OracleSnapshotReader.class);

    /**
     * Brace placeholders are filled from getMappedMacros. FIRST_ROWS(1) is an optimizer hint, and
     * FETCH FIRST caps the rows at the scan limit.
     */
    private static final String SNAPSHOT_TEMPLATE = ScanQueryCommons.NEW_LINE_JOINER.join(
            "SELECT /*+ FIRST_ROWS(1) */ *",
            "FROM {snapshot}",
            "WHERE {predicate}",
            "ORDER BY {order}",
            "FETCH FIRST {limit} ROWS ONLY"
    );

    @NonNull
    private final SnapshotInfo snapshot;
    @NonNull
    private final OracleBucket oracleBucket;

    @Override
    public long getSnapshotTransactionId() {
        return snapshot.getTransactionId();
    }

    @Override
    public List<ImmutableCachedRow> scan(int limit, Bucket.Direction dir, ColumnSetDescription index,
                                         IndexValue startingKeyValues, Bucket.Bounding bounding, IndexValue equalsOnlyKeys)
            throws KievCacheException.SnapshotStale, KievCacheException.SnapshotModified {
        // Starting keys and equality keys are optional, but when given they must belong to the
        // index being scanned.
        Preconditions.checkArgument(null == startingKeyValues ||
                index.getIndexID() == startingKeyValues.getIndexDescription().getIndexID());
        Preconditions.checkArgument(null
                == equalsOnlyKeys || index.getIndexID() == equalsOnlyKeys.getIndexDescription().getIndexID());
        ScanContext context = ScanContext.builder()
                .index(index)
                .bounding(bounding)
                .limit(limit)
                .startKey(null == startingKeyValues ? null : startingKeyValues.toColumnValueSet())
                .asOfTimestamp(snapshot.getTransactionId())
                .bucket(oracleBucket)
                .direction(dir)
                .equalsOnly(null == equalsOnlyKeys ? null : equalsOnlyKeys.toColumnValueSet())
                .buildNormal();
        SnapshotQuery query = new SnapshotQuery(context);
        // When no statement is produced there is nothing to read, so an empty list is returned
        // without querying or checking validity.
        Optional<SqlStatement> sqlMaybe = ScanQueryCommons.fromScanQuery(query, limit);
        if (!sqlMaybe.isPresent()) {
            return Collections.emptyList();
        }

        List<ImmutableCachedRow> rows = oracleBucket.getDataStore()
                .withReadOnlyUnchecked(session -> session.selectAsList(sqlMaybe.get(), oracleBucket::readLiveRow))
                .stream()
                .map(cvs -> new ImmutableCachedRow(cvs, oracleBucket.getDescription()))
                .collect(Collectors.toList());
        // The check runs after the query so that a snapshot which became unsafe or was replaced
        // while rows were being read causes a throw instead of a result.
        throwIfSnapshotNotValid();
        return rows;
    }

    @Override
    public Optional<ImmutableCachedRow> readUniqueValue(ColumnSetDescription index, IndexValue indexValue)
            throws KievCacheException.SnapshotStale, KievCacheException.SnapshotModified {
        // The limit is 10 rather than 1 so that duplicate matches are returned and trip the
        // checkState below, instead of being silently cut to one row.
        Preconditions.checkArgument(indexValue.coversExact(), "Index value %s doesn't exactly match index.", indexValue);
        // The index value is used as an equality filter; no starting key is needed
        List<ImmutableCachedRow> rows = scan(10, Bucket.Direction.ASCENDING, index, null,
                Bucket.Bounding.INCLUSIVE, indexValue);
        Preconditions.checkState(rows.size() <= 1, "Read unique value %s returned multiple rows %s.", indexValue, rows);
        return rows.stream().findFirst();
    }

    public void throwIfSnapshotNotValid() throws KievCacheException.SnapshotStale,
            KievCacheException.SnapshotModified {
        // 1. Throw if the snapshot transaction might be outside the read-safe window.
        Duration readSafeWindow = oracleBucket.getReadSafeWindowSupplier().get();
        // Even a possibly unsafe transaction is rejected as stale.
        if (oracleBucket.getTxnAgeCache().mightTransactionBeUnsafe(snapshot.getTransactionId(), readSafeWindow)) {
            throw new KievCacheException.SnapshotStale("Snapshot transaction id " + snapshot.getTransactionId() + " may not be safe.");
        }
        // 2. Ensure that this snapshot is still referenced by the snapshot metadata table, i.e. it has not been
        // replaced by a more recent snapshot.
        try (ReadOnlySqlSession session = oracleBucket.getDataStore().getSqlSessionVendor().startReadOnlySession()) {
            // Looks up this snapshot's name, ignoring case, in the current metadata and takes its
            // transaction id. A missing row or name yields Long.MIN_VALUE. For example, if the
            // name now maps to transaction 200 while this reader holds 150, SnapshotModified is
            // thrown.
            long currentTxnId = OracleSnapshotMetadataUtils.fetchSnapshotMetadata(session, snapshot.getBucketId())
                    .flatMap(m -> m.getOrderedSnapshots()
                            .stream()
                            .filter(s -> s.getSnapshotName().equalsIgnoreCase(snapshot.getSnapshotName()))
                            .map(SnapshotInfo::getTransactionId)
                            .findFirst()).orElse(Long.MIN_VALUE);

            if (currentTxnId != getSnapshotTransactionId()) {
                throw new KievCacheException.SnapshotModified("Up to date snapshot transaction id changed from "
                        + getSnapshotTransactionId() + " to " + currentTxnId);
            }
        } catch (SqlSessionException e) {
            // SQL failures are wrapped in KievInternalException, which the method does not
            // declare, so it reaches callers as an unchecked exception.
            throw new KievInternalException("Failed to pull snapshot metadata.", e);
        }
    }

    @Override
    public String toString() {
        return "OracleSnapshotReader(snapshot=" + snapshot + ")";
    }

    /**
     * Non-static, so the {snapshot} macro can read the enclosing reader's snapshot name.
     */
    private class SnapshotQuery extends NormalScanQueryBase {

        public SnapshotQuery(ScanContext context) {
            super(context, Collections.emptyList());
        }

        @Override
        public String getTemplate() {
            return SNAPSHOT_TEMPLATE;
        }

        @Override
        public String getComment() {
            // Tags the query with the bucket and index names, and adds a suffix when the index
            // reports isHRK.
            String hrkStr = context.index().isHRK() ? "(HRK)" : "";
            return "performSnapshotScanQuery(" + context.bucket().getDescription().getName() + "," +
                    context.index().getName() + hrkStr + ")";
        }

        @Override
        public Map<String, SqlQuery> getMappedMacros() {
            // Copied into a mutable map so entries can be removed. SNAPSHOT_TEMPLATE has no
            // {hints}, {primary}, {toTxnId} or {bucket} placeholders. Guava's ImmutableMap builder
            // throws on duplicate keys, so the base macros must not already contain {snapshot}.
            Map<String, SqlQuery> commons = new HashMap<>(super.getMappedMacros());
            // Clean up macros from uses that are not supported in snapshot query
            commons.remove("{hints}");
            commons.remove("{primary}");
            commons.remove("{toTxnId}");
            commons.remove("{bucket}");
            return ImmutableMap.<String, SqlQuery>builder()
                    .putAll(commons)
                    .put("{snapshot}", SqlQuery.withoutBinding(snapshot.getSnapshotName()))
                    .build();
        }
    }
}
