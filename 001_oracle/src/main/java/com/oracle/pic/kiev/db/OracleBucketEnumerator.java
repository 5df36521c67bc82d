/*
 * Reads bucket schema metadata from the Kiev catalog tables and builds one BucketDescription for
 * each bucket. enumerateBuckets first runs a key-column query. A stateful transformer groups
 * consecutive rows by bucket ID into builders. Value columns, identity columns, indexes and
 * auto-sequence columns are then queried and attached to the builder whose bucket ID matches,
 * found through a map. When a bucket name is given, that bucket's ID narrows the later queries;
 * otherwise every bucket is read. Both grouping transformers depend on rows arriving sorted by
 * bucket ID and keep state across rows, so each call creates fresh instances.
 */
package com.oracle.pic.kiev.db;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.RowDescription;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.sql.ResultSetTransformer;
import com.oracle.pic.kiev.sql.SqlSession;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.beans.ConstructorProperties;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleBucketEnumerator {

    private static final Logger log = LoggerFactory.getLogger(OracleBucketEnumerator.class);

    /**
     * A bucket appears in the result only if it has at least one key row, because builders are
     * created from key rows alone. Rows from later queries whose bucket ID has no builder are
     * logged and skipped. A name that matches nothing returns an empty list before any other query
     * runs.
     */
    public static List<BucketDescription> enumerateBuckets(SqlSession sqlSession, String bucketName) throws SqlSessionException {

        List<Pair<Long, BucketDescription.Builder>> bucketBuilders = sqlSession.selectAsList(
                BucketKeyTransformer.queryForBuckets(bucketName),
                new BucketKeyTransformer());

        if (bucketBuilders.isEmpty()) {
            return Collections.emptyList();
        }

        // The transformer folds all key rows of one bucket into a single pair, so size counts
        // buckets, not keys. A name that matched two buckets fails the check with
        // IllegalStateException. With a null name the ID stays empty and the later queries read
        // every bucket.
        Optional<Long> bucketId = bucketName == null ? Optional.<Long>empty() : Optional.<Long>of(bucketBuilders.get(0).getLeft());
        if (bucketId.isPresent()) {
            Preconditions.checkState(bucketBuilders.size() == 1, "Found multiple buckets while searching for one");
        }

        // Keyed by bucket ID so rows from the later, separately ordered queries can find their
        // builder.
        Map<Long, BucketDescription.Builder> bucketMap = new HashMap<>();
        for (Pair<Long, BucketDescription.Builder> b : bucketBuilders) {
            bucketMap.put(b.getLeft(), b.getRight());
        }

        // Rows come sorted by bucket and then ValueOrder, so each builder receives its value
        // columns in that order.
        for (Pair<Long, ColumnDescription<?>> v : getValues(sqlSession, bucketId)) {
            BucketDescription.Builder bd = bucketMap.get(v.getLeft());
            if (bd != null) {
                bd.addColumnDescription(v.getRight());
            } else {
                log.error("Bucket ID {} has value columns but no key columns", v.getLeft());
            }
        }

        // Each identity row calls setIdentityColumn on its bucket's builder; the identity query
        // has no ORDER BY.
        for (Pair<Long, IdentityColumn> i : getIdentities(sqlSession, bucketId)) {
            BucketDescription.Builder bd = bucketMap.get(i.getLeft());
            if (bd != null) {
                IdentityColumn ic = i.getRight();
                bd.setIdentityColumn(ic.name, ic.startsWith, ic.incrementBy);
            } else {
                log.error("Bucket ID {} had an identity column, but no key columns", i.getLeft());
            }
        }

        // The index query yields at most one pair per bucket, each holding a map from index name
        // to Index.
        List<Pair<Long, Map<String, Index>>> indexes = sqlSession.selectAsList(IndexTransformer.queryForIndexes(bucketId), new IndexTransformer());
        for (Pair<Long, Map<String, Index>> entry : indexes) {
            BucketDescription.Builder builder = bucketMap.get(entry.getLeft());
            if (builder == null) {
                log.error("Bucket ID {} had an index, but no key columns", entry.getLeft());
                continue;
            }
            for (Map.Entry<String, Index> index : entry.getRight().entrySet()) {
                Index idx = index.getValue();
                // The unique flag and ID come from the first row seen for that index name.
                if (idx.unique) {
                    builder.addUniqueIndex(index.getKey(), idx.columns, idx.id);
                } else {
                    builder.addIndex(index.getKey(), idx.columns, idx.id);
                }
            }
        }

        // Auto-sequences are looked up by bucket name rather than by the ID resolved above.
        for (Pair<Long, RowDescription.SequenceColumnDescription> bucketIDAndSCD : OracleDataStore.getAutoSequences(sqlSession, bucketName)) {
            long bucketID = bucketIDAndSCD.getLeft();
            BucketDescription.Builder bd = bucketMap.get(bucketID);
            if (null == bd) {
                log.error("Bucket ID {} had an auto-sequence column, but no key columns", bucketID);
                bucketMap.remove(bucketID);
            } else {
                bd.addSequenceColumn(bucketIDAndSCD.getRight());
            }
        }

        // The list order follows HashMap iteration, not bucket ID or name.
        return bucketMap.values().stream().map(BucketDescription.Builder::build).collect(Collectors.toList());
    }

    /**
     * Emits one finished builder each time the BucketID column changes, and last() hands back the
     * final one. Example: rows with IDs 5, 5, 7 return empty, empty, then (5, builder), while
     * bucket 7 starts a new builder; last() returns (7, builder). Without ORDER BY B.BucketID, one
     * bucket would be split across several pairs.
     */
    private static class BucketKeyTransformer implements ResultSetTransformer<Pair<Long, BucketDescription.Builder>> {

        /**
         * With a null name the WHERE line becomes empty and every bucket is selected. Otherwise
         * both sides are uppercased, and the bound value is also trimmed, so " orders " matches a
         * bucket stored as "Orders".
         */
        public static SqlStatement queryForBuckets(String bucketName) {
            SqlStatement.TemplatedBuilder bucketKeySelect = SqlStatement.forTemplate(Joiner.on("\n").join(
                    "  SELECT B.BucketID, B.BucketComment, B.Name AS BucketName, K.Name AS KeyName, KeyType,",
                    "         KeyOrder, DataType, Length, Precision, Scale, Nullable, K.WhenCreated, B.GCEnabled,",
                    "         B.MaxGarbageAge, B.StatsModFrequency",
                    "    FROM KievBuckets B ",
                    "    JOIN KievBucketKeys K ",
                    "      ON B.BucketID = K.BucketID ",
                    (null == bucketName ? "" : "WHERE UPPER(B.Name) = :name "),
                    "ORDER BY B.BucketID, KeyOrder"))
                    .statementID("bucketKeySelect");

            if (null != bucketName) {
                bucketKeySelect.bindString("name", bucketName.toUpperCase().trim());
            }
            return bucketKeySelect.build();
        }

        /**
         * -1 is only an initial value; whether a bucket has started is decided by currentBuilder
         * being null, so any real ID starts a builder.
         */
        private long currentBucketId = -1;
        BucketDescription.Builder currentBuilder = null;

        /**
         * Only the grouping path through transformOrOmit and last() is supported; a direct per-row
         * call fails.
         */
        @Override
        public Pair<Long, BucketDescription.Builder> transform(ResultSet rs) throws SQLException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Optional<Pair<Long, BucketDescription.Builder>> transformOrOmit(ResultSet rs) throws SQLException {
            long buildingBucketID = rs.getLong("BucketID");
            Optional<Pair<Long, BucketDescription.Builder>> result = Optional.empty();

            // if never initialised or a bucket ID has changed
            if (currentBuilder == null || currentBucketId != buildingBucketID) {
                if (currentBuilder != null) {
                    result = Optional.of(Pair.of(currentBucketId, currentBuilder));
                }

                // Bucket-level fields are read only from the first row of each bucket; later rows
                // add just their key column.
                currentBuilder = BucketDescription.builder();
                currentBuilder.setName(rs.getString("BucketName"));
                currentBuilder.setId(buildingBucketID);
                currentBuilder.setComment(rs.getString("BucketComment"));
                currentBuilder.setMinAgeAllowedGcInSeconds(rs.getLong("MaxGarbageAge"));
                currentBucketId = buildingBucketID;
            }

            // Each row describes one key column, built from that row's SQL type metadata and
            // creation date.
            ColumnDescription<?> cd = ColumnDescription.fromSQLMetadata(
                    rs.getString("KeyName"),
                    rs.getString("DataType"),
                    rs.getInt("Length"),
                    rs.getInt("Precision"),
                    rs.getInt("Scale"),
                    DBUtils.getBooleanFromColumn(rs, "Nullable"),
                    rs.getDate("WhenCreated"));

            // The match ignores case; any type other than HASH or RANGE aborts the whole
            // enumeration with KievInternalException.
            String currentKeyType = rs.getString("KeyType");
            if (currentKeyType.equalsIgnoreCase("HASH")) {
                currentBuilder.addHashKeyDescription(cd);
            } else if (currentKeyType.equalsIgnoreCase("RANGE")) {
                currentBuilder.addRangeKeyDescription(cd);
            } else {
                log.error("Got bogus key type '{}'", currentKeyType);
                throw new KievInternalException("Got a bogus key type " + currentKeyType);
            }

            // Holds the previous bucket's builder when this row started a new bucket; otherwise it
            // is empty.
            return result;
        }

        @Override
        public Optional<Pair<Long, BucketDescription.Builder>> last() throws SQLException {
            // Empty only when no row was transformed.
            return currentBuilder == null ? Optional.empty() : Optional.of(Pair.of(currentBucketId, currentBuilder));
        }
    }

    /**
     * Returns one pair per value row without grouping, sorted by bucket ID and then ValueOrder. An
     * empty bucketId drops the WHERE clause, so values of every bucket are returned.
     */
    private static List<Pair<Long, ColumnDescription<?>>> getValues(SqlSession sqlSession, Optional<Long> bucketId) throws SqlSessionException {
        SqlStatement.TemplatedBuilder bucketValueSelect = SqlStatement.forTemplate(Joiner.on("\n").join(
                "  SELECT V.BucketID, B.Name AS BucketName, V.Name AS ValueName, DataType, Length, Precision, Scale, " +
                        "   Nullable, V.WhenCreated ",
                "    FROM KievBuckets B ",
                "    JOIN KievBucketValues V ",
                "      ON B.BucketID = V.BucketID ",
                (bucketId.isPresent() ? "WHERE B.BucketID = :bucket " : ""),
                "ORDER BY B.BucketID, ValueOrder")).statementID("bucketValueSelect");

        if (bucketId.isPresent()) {
            bucketValueSelect.bindLong("bucket", bucketId.get());
        }

        // A plain lambda transformer suits this query because each row maps to a pair on its own.
        ResultSetTransformer<Pair<Long, ColumnDescription<?>>> valueTransformer = rs -> {
            long bucketID = rs.getLong("BucketID");
            ColumnDescription<?> cd = ColumnDescription.fromSQLMetadata(
                    rs.getString("ValueName"),
                    rs.getString("DataType"),
                    rs.getInt("Length"),
                    rs.getInt("Precision"),
                    rs.getInt("Scale"),
                    DBUtils.getBooleanFromColumn(rs, "Nullable"),
                    rs.getDate("WhenCreated"));
            return Pair.of(bucketID, cd);
        };

        return sqlSession.selectAsList(bucketValueSelect.build(), valueTransformer);
    }

    /**
     * Holds an identity column's name, start value and increment as read from KievIdentities.
     */
    private static class IdentityColumn {
        private final String name;
        private final long startsWith;
        private final long incrementBy;

        @ConstructorProperties({"name", "startsWith", "incrementBy"})
        public IdentityColumn(String name, long startsWith, long incrementBy) {
            this.name = name;
            this.startsWith = startsWith;
            this.incrementBy = incrementBy;
        }
    }

    /**
     * Returns one pair per identity row. The filter and the bound bucket parameter appear only
     * when bucketId is present.
     */
    private static List<Pair<Long, IdentityColumn>> getIdentities(SqlSession sqlSession, Optional<Long> bucketId) throws SqlSessionException {
        SqlStatement.TemplatedBuilder bucketIdentitySelect = SqlStatement.forTemplate(Joiner.on("\n").join(
                "SELECT BucketID, Name, StartWith, IncrementBy",
                "FROM KievIdentities",
                (bucketId.isPresent() ? "WHERE BucketID = :bucket " : ""))).statementID("bucketIdentitySelect");
        if (bucketId.isPresent()) {
            bucketIdentitySelect.bindLong("bucket", bucketId.get());
        }

        ResultSetTransformer<Pair<Long, IdentityColumn>> identityTransformer = rs -> {
            long bucketID = rs.getLong("BucketID");
            IdentityColumn ic = new IdentityColumn(rs.getString("Name"), rs.getLong("StartWith"), rs.getLong("IncrementBy"));
            return Pair.of(bucketID, ic);
        };

        return sqlSession.selectAsList(bucketIdentitySelect.build(), identityTransformer);
    }

    /**
     * columns is a mutable list that the index transformer extends row by row in KIC.Ordering
     * order.
     */
    private static class Index {
        private final long id;
        private final boolean unique;
        private final List<String> columns;

        @ConstructorProperties({"id", "unique", "columns"})
        public Index(long id, boolean unique, List<String> columns) {
            this.id = id;
            this.unique = unique;
            this.columns = columns;
        }
    }

    /**
     * Groups index rows into a map from index name to Index for each bucket and emits the map when
     * the bucket ID changes, in the same way as BucketKeyTransformer. It relies on the ORDER BY on
     * KI.BucketID.
     */
    private static class IndexTransformer implements ResultSetTransformer<Pair<Long, Map<String, Index>>> {

        /**
         * Both outer joins are needed because an index column refers to either a key or a value. A
         * row keeps the name from whichever join matched and null from the other.
         */
        public static SqlStatement queryForIndexes(Optional<Long> bucketId) {
            SqlStatement.TemplatedBuilder bucketIndexSelect = SqlStatement.forTemplate(Joiner.on("\n").join(
                    "  SELECT KI.BucketID, KI.IndexName, KI.IndexID, IsUnique, KI.IndexID, KIC.Ordering,",
                    "         KBK.Name AS KeyName, KBV.Name AS ValueName",
                    "    FROM KievIndexes KI",
                    "    JOIN KievIndexColumns KIC",
                    "      ON KIC.IndexID = KI.IndexID",
                    "    LEFT OUTER JOIN KievBucketKeys KBK",
                    "      ON KBK.BucketID = KI.BucketID AND KIC.KeyID = KBK.KeyID",
                    "    LEFT OUTER JOIN KievBucketValues KBV",
                    "      ON KBV.BucketID = KI.BucketID AND KIC.ValueID = KBV.ValueID ",
                    (bucketId.isPresent() ? "WHERE KI.BucketID = :bucket" : ""),
                    "ORDER BY KI.BucketID, KI.IndexID, KIC.Ordering")).statementID("bucketIndexSelect");

            if (bucketId.isPresent()) {
                bucketIndexSelect.bindLong("bucket", bucketId.get());
            }
            return bucketIndexSelect.build();
        }

        private long currentBucketId = -1;
        private Map<String, Index> currentIndexMap = null;

        @Override
        public Pair<Long, Map<String, Index>> transform(ResultSet rs) throws SQLException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Optional<Pair<Long, Map<String, Index>>> transformOrOmit(ResultSet rs) throws SQLException {
            long bucketID = rs.getLong("BucketID");
            Optional<Pair<Long, Map<String, Index>>> result = Optional.empty();
            // A new map starts at the first row and at every change of bucket ID; the finished map
            // is returned as this row's result.
            if (currentIndexMap == null || currentBucketId != bucketID) {
                if (currentIndexMap != null) {
                    result = Optional.of(Pair.of(currentBucketId, currentIndexMap));
                }
                currentIndexMap = new HashMap<>();
                currentBucketId = bucketID;
            }

            String indexName = rs.getString("IndexName");

            // Built for every row but kept only when the name is new; later rows of the same index
            // reuse the stored entry and extend its list.
            Index tmpIndex = new Index(
                    rs.getLong("IndexID"),
                    DBUtils.getBooleanFromColumn(rs, "IsUnique"),
                    new LinkedList<>());

            Index index = currentIndexMap.computeIfAbsent(
                    indexName,
                    name -> tmpIndex);

            String keyName = rs.getString("KeyName");
            String valueName = rs.getString("ValueName");
            // The key name is preferred; if neither join matched, null is appended. Example: an
            // index on key id and value ts gives rows with Ordering 1 and 2, so its columns become
            // [id, ts].
            index.columns.add(keyName == null ? valueName : keyName);

            return result;
        }

        @Override
        public Optional<Pair<Long, Map<String, Index>>> last() throws SQLException {
            // Returns the final bucket's map, which transformOrOmit never emits itself.
            return currentIndexMap == null ? Optional.empty() : Optional.of(Pair.of(currentBucketId, currentIndexMap));
        }

    }

}
