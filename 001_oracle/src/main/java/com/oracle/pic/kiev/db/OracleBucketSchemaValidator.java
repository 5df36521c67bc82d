/*
 * Compares a bucket's metadata description with the live Oracle dictionary views and reports
 * column and index drift. areBucketColumnsValid reads column names and data types from
 * SYS.ALL_TAB_COLUMNS and matches them in both directions against the described columns, keyed by
 * upper-cased name. areBucketIndexesValid reads index columns ordered by position and folds
 * consecutive rows into one IndexDescription per index through the stateful IndexTransformer. It
 * then checks each described index against that map. Both methods return value objects whose
 * success() is true only when every error list is empty.
 */
package com.oracle.pic.kiev.db;

import com.google.common.base.Joiner;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.sql.ResultSetTransformer;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Value;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleBucketSchemaValidator {
    private static final Logger log = LoggerFactory.getLogger(OracleBucketSchemaValidator.class);

    /**
     * Holds three outcome lists: columns whose table type differs from the described SQL type,
     * table columns absent from the description, and described columns absent from the table.
     */
    @Value
    public static class BucketColumnResult {
        private final List<String> invalidDataTypes;
        private final List<String> tableErrors;
        private final List<String> descErrors;

        public boolean success() {
            return invalidDataTypes.isEmpty() && tableErrors.isEmpty() && descErrors.isEmpty();
        }
    }

    public static BucketColumnResult areBucketColumnsValid(OracleDataStore ods, BucketDescription bd)
            throws SqlSessionException {
        SqlStatement columnSelect = SqlStatement.forTemplate(
                Joiner.on("\n").join(
                        "SELECT COLUMN_NAME, DATA_TYPE",
                        "FROM SYS.ALL_TAB_COLUMNS",
                        "WHERE UPPER(OWNER) = UPPER(:owner)",
                        "AND UPPER(TABLE_NAME) = UPPER(:table)"))
                .statementID("selectColumnsForTable")
                .bindString("owner", ods.getDbSchemaName())
                .bindString("table", bd.getName())
                .build();
        // Collectors.toMap throws IllegalStateException if the query returns the same COLUMN_NAME
        // twice; keys keep the case the dictionary returns.
        Map<String, String> tableColumns = ods.withReadOnly(ss -> ss.selectAsList(columnSelect,
                rs -> Pair.of(rs.getString("COLUMN_NAME"), rs.getString("DATA_TYPE"))))
                .stream().collect(Collectors.toMap(Pair::getKey, Pair::getValue));
        // Described columns are keyed upper-cased so they line up with the upper-cased names
        // Oracle stores for unquoted identifiers.
        Map<String, ColumnDescription> colSet = bd
                .getRowDescription()
                .getAllColumnDescriptions()
                .stream()
                .collect(Collectors.toMap(q -> q.getName().toUpperCase(), p -> p));
        List<String> invalidDataTypes = new LinkedList<>();
        List<String> tableErrors = new LinkedList<>();
        List<String> descErrors = new LinkedList<>();
        for (Map.Entry<String, String> entry : tableColumns.entrySet()) {
            String name = entry.getKey();
            // Transaction and liveness bookkeeping columns exist in the table but not in the row
            // description, so they are skipped rather than reported as table-only columns.
            if (name.equalsIgnoreCase("KievTxnID") ||
                    name.equalsIgnoreCase("KIEVLIVE") ||
                    name.equalsIgnoreCase("KievNextTxnID")) {
                continue;
            }
            if (!colSet.containsKey(entry.getKey())) {
                tableErrors.add(entry.getKey());
            } else {
                String sqlType = colSet.get(entry.getKey()).getSQLType();
                if (!sqlType.equalsIgnoreCase(entry.getValue())) {
                    // Each entry reads name, table type, described type, for example "SIZE:
                    // NUMBER, VARCHAR2".
                    invalidDataTypes.add(String.format("%s: %s, %s", entry.getKey(), entry.getValue(), sqlType));
                }
            }
        }
        // This is the reverse pass: a described column with no table column under the same key
        // goes to descErrors.
        for (Map.Entry<String, ColumnDescription> entry : colSet.entrySet()) {
            if (!tableColumns.containsKey(entry.getKey())) {
                descErrors.add(entry.getKey());
            }
        }
        return new BucketColumnResult(invalidDataTypes, tableErrors, descErrors);
    }

    @Value
    private static final class IndexDescription {
        private final String name;
        private final List<String> orderedColumns;
    }

    /**
     * Groups rows into one IndexDescription per index and relies on the query ordering rows by
     * index name, then column position. Each transformOrOmit call returns the previous index only
     * when the name changes, and last() returns the group still open. For rows
     * (I1,A),(I1,B),(I2,C), the third call yields I1 [A,B] and last() yields I2 [C]. The fields
     * carry state across rows, so each query needs a fresh instance.
     */
    private static class IndexTransformer implements ResultSetTransformer<IndexDescription> {
        private String currentIndex;
        private List<String> currentColumns;


        @Override
        public IndexDescription transform(ResultSet resultSet) throws SQLException {
            return null;
        }

        @Override
        public Optional<IndexDescription> transformOrOmit(ResultSet rs) throws SQLException {
            Optional<IndexDescription> result = Optional.empty();
            String index = rs.getString("index_name");
            String column = rs.getString("column_name");
            if (currentIndex == null) {
                currentIndex = index;
                currentColumns = new LinkedList<>();
            }
            // A name change closes the current group, and the row just read starts the next one.
            if (!currentIndex.equalsIgnoreCase(index)) {
                result = Optional.of(new IndexDescription(currentIndex, currentColumns));
                currentIndex = index;
                currentColumns = new LinkedList<>();
            }

            currentColumns.add(column);
            return result;
        }

        @Override
        public Optional<IndexDescription> last() throws SQLException {
            // No row was seen, so there is no open group to flush.
            if (currentIndex == null) {
                return Optional.empty();
            }
            return Optional.of(new IndexDescription(currentIndex, currentColumns));
        }
    }

    /**
     * mdOnlyIndexes holds described indexes with no Oracle index of that name; mismatchingIndexes
     * holds those whose column order differs.
     */
    @Value
    public static final class IndexResult {
        private final List<String> mdOnlyIndexes;
        private final List<String> mismatchingIndexes;

        public boolean success() {
            return mdOnlyIndexes.isEmpty() && mismatchingIndexes.isEmpty();
        }
    }

    public static IndexResult areBucketIndexesValid(OracleDataStore ods, BucketDescription bd)
            throws SqlSessionException {
        SqlStatement columnSelect = SqlStatement.forTemplate(
                Joiner.on("\n").join(
                        "SELECT a.index_name, a.column_name",
                        "FROM SYS.ALL_IND_COLUMNS a, SYS.ALL_INDEXES b",
                        "WHERE a.index_name=b.index_name",
                        "AND a.index_owner = b.owner",
                        "AND UPPER(b.owner) = UPPER(:owner)",
                        "AND a.table_name = UPPER(:table)",
                        "ORDER BY a.table_name, a.index_name, a.column_position"))
                .statementID("selectColumnsForTable")
                .bindString("owner", ods.getDbSchemaName())
                .bindString("table", bd.getName())
                .build();
        // The primary key index, named after the bucket with a _PK suffix, is dropped here, so
        // only the described secondary indexes take part in the comparison.
        Map<String, IndexDescription> oracleIndexes = ods.withReadOnly(ss -> ss.selectAsList(columnSelect,
                new IndexTransformer())).stream()
                .filter(idx -> !idx.getName().equalsIgnoreCase(bd.getName() + "_PK"))
                .collect(Collectors.toMap(IndexDescription::getName, p -> p));

        List<String> mdOnlyIndexes = new LinkedList<>();
        List<String> mismatchingIndexes = new LinkedList<>();
        // These are the hash and range key column names, upper-cased and in declared order, and
        // are used only for the non-unique case below.
        List<String> keyColumns = bd.getRowDescription().getHashRangeKeyDescriptions().stream()
                .map(col -> col.getName().toUpperCase())
                .collect(Collectors.toList());
        for (ColumnSetDescription cs : bd.getIndexes()) {
            // The lookup uses the upper-cased name, while the report keeps the described name's
            // original case.
            if (!oracleIndexes.containsKey(cs.getName().toUpperCase())) {
                mdOnlyIndexes.add(cs.getName());
                continue;
            }
            // KievTxnID is removed from both sides, so an index is judged only on its remaining
            // columns and their order.
            List<String> oracleCols = oracleIndexes.get(cs.getName().toUpperCase())
                    .getOrderedColumns().stream().filter(c -> !c.equalsIgnoreCase("KievTxnID"))
                    .collect(Collectors.toList());
            List<String> mdCols = cs.stream().filter(c -> !c.getName().equalsIgnoreCase("KievTxnID"))
                    .map(ColumnDescription::getName).map(String::toUpperCase)
                    .collect(Collectors.toList());
            // For a non-unique index, Oracle may carry the key columns after the described ones.
            // Key columns not already described are appended in key order, so md [A] with keys
            // [H,R] becomes [A,H,R]. An Oracle index of [A,H,R] or [A] passes, while [H,A,R]
            // fails.
            if (!cs.isUnique()) {
                List<String> mdColsWithHRKey = new ArrayList<>(mdCols);
                Stream<String> keyStream = keyColumns.stream();
                keyStream = keyStream.filter(k -> !mdColsWithHRKey.contains(k));
                keyStream.forEachOrdered(mdColsWithHRKey::add);
                if (!((mdColsWithHRKey.equals(oracleCols) || (mdCols.equals(oracleCols))))) {
                    log.error("Column mismatch for {}. oracle {} matches none of  md {} or mdWithHRK {}", cs.getName(), oracleCols, mdCols, mdColsWithHRKey);
                    mismatchingIndexes.add(cs.getName());
                }
            } else if (!mdCols.equals(oracleCols)) {
                log.error("Column mismatch for {}. md {} vs oracle {}", cs.getName(), mdCols, oracleCols);
                mismatchingIndexes.add(cs.getName());
            }
        }

        return new IndexResult(mdOnlyIndexes, mismatchingIndexes);
    }

}
