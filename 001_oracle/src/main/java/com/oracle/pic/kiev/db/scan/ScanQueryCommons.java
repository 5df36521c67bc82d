package com.oracle.pic.kiev.db.scan;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.RowDescription;
import com.oracle.pic.kiev.db.OracleBucket;
import com.oracle.pic.kiev.sql.SqlStatement;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * Static helpers that turn scan inputs into SQL fragments, each paired with its bound values in
 * the same order as its '?' placeholders.
 */
public class ScanQueryCommons {

    /**
     * Placeholder keys in scan templates. constructQueryString drops each key's last character and
     * escapes the braces, so every key must start with '{' and end with '}'.
     */
    public static class Macros {

        public static final String PK = "{primary}";
        public static final String BUCKET = "{bucket}";
        public static final String ALL_COLUMNS = "{all}";
        public static final String PREDICATE = "{predicate}";
        public static final String ORDER = "{order}";
        public static final String SNAPSHOT = "{snapshot}";
        public static final String LIMIT = "{limit}";
        public static final String JOURNAL_LIMIT = "{journal-limit}";
        public static final String FROM_TXN_ID = "{fromTxnId}";
        public static final String TO_TXN_ID = "{toTxnId}";
        public static final String KTI_INDEX = "{KTI-index}";
        public static final String HINTS = "{hints}";
    }

    public static final Joiner NEW_LINE_JOINER = Joiner.on('\n');

    /**
     * Constructs the WHERE clause filters for the equalsOnly column value set.
     */
    public static SqlQuery buildEqualsOnlyPredicate(RowDescription rd, ColumnValueSet equalsOnly) {
        // A null or empty set gives EMPTY, which SqlQuery.append skips, so no dangling AND is
        // produced.
        if (equalsOnly == null || equalsOnly.getValueSet().isEmpty()) {
            return SqlQuery.EMPTY;
        }


        // Values are added to the builder inside the map step, so they line up with the joined '?'
        // only because this stream is sequential and ordered.
        SqlQuery.Builder queryBuilder = SqlQuery.builder();
        String conjunction = equalsOnly.getValueSet().stream().map(val -> {

            String columnName = val.getKey();
            ColumnDescription cd = rd.getDescription(columnName);
            Preconditions.checkNotNull(cd, "Column description for %s must not be null.", columnName);

            if (val.getValue() != null) {
                queryBuilder.boundValue(val.getValue());
                return String.format("(" + columnName + " = ?)");
            } else {
                // A null value binds nothing and becomes IS NULL. It is only allowed on nullable
                // columns; otherwise an IllegalStateException is thrown.
                assertNullableColumn(cd);

                return "(" + columnName + " IS NULL)";
            }
        }).collect(Collectors.joining(" AND "));

        queryBuilder.query(conjunction);
        return queryBuilder.build();
    }

    /**
     * Constructs the ORDER clause for the given index.
     */
    public static SqlQuery buildOrderBy(OracleBucket bucket, ColumnSetDescription index,
                                             Bucket.Direction dir, boolean includeTxnID) {
        String direction = dir == Bucket.Direction.DESCENDING ? "DESC" : "ASC";

        // Example: index (a, b), non-unique, HRK (id), DESCENDING with txn id gives "a DESC, b
        // DESC, id DESC, KievTxnID DESC".
        StringBuilder order = new StringBuilder(
            index.stream().map(cd -> cd.getName() + " " + direction).collect(Collectors.joining(", "))
        );

        if (!index.isUnique()) {
            // For non-unique index, in order to get deterministic results, we need to add remaining HRKs into the order
            // However, please always remember that the index keys is ordered, and we still have to make it first in the list
            bucket.getDescription()
                .getRowDescription()
                .getHashRangeKeyDescriptions()
                .stream()
                .filter(columnDescription -> !index.contains(columnDescription))
                .forEach(columnDescription -> {
                    // HRK columns already in the index are skipped, so no column is listed twice.
                    order.append(", ");
                    order.append(columnDescription.getName()).append(" ").append(direction);
                });
        }

        if (includeTxnID) {
            order.append(", KievTxnID ").append(direction);
        }

        return SqlQuery.builder().query(order.toString()).build();
    }

    /**
     * Construct a {@link SQLRangeFilter} on the given index and the starting key.
     * This function builds a specific SQL query that uses the starting key on the filtering values.
     */
    public static SQLRangeFilter buildSingleRangeFilter(
        List<ColumnDescription> columnsToQuery,
        ColumnValueSet startKey,
        Bucket.Direction dir,
        Bucket.Bounding bounding
    ) {
        // Builds equality on every column but the last and a range on the last. columnsToQuery
        // must not be empty. NULL is treated as sorting after all values ascending and before them
        // descending, which is Oracle's default.
        SqlQuery.Builder queryBuilder = SqlQuery.builder();

        StringJoiner conj = new StringJoiner(" AND ");
        for (int j = 0; j < columnsToQuery.size() - 1; j++) {
            String columnName = columnsToQuery.get(j).getName();
            Object bindValue = startKey.getValueMap().get(columnName);

            if (bindValue != null) {
                conj.add("(" + columnName + " = ?)");
                queryBuilder.boundValue(bindValue);
            } else {
                assertNullableColumn(columnsToQuery.get(j));
                conj.add("(" + columnName + " IS NULL)");
            }
        }

        final ColumnDescription<?> cd =  columnsToQuery.get(columnsToQuery.size() - 1);
        String lastColumnName = columnsToQuery.get(columnsToQuery.size() - 1).getName();
        Object lastColumnValue = startKey.getValueMap().get(lastColumnName);

        if (lastColumnValue == null) {
            assertNullableColumn(cd);
        }

        // Exactly one value is bound when the last value is non-null. Every non-null branch below
        // adds exactly one '?', and every null branch adds none.
        if (lastColumnValue != null) {
            queryBuilder.boundValue(lastColumnValue);
        }
        if (bounding == Bucket.Bounding.EXCLUSIVE) {
            if (dir == Bucket.Direction.ASCENDING) {
                if (lastColumnValue == null) {
                    // Nothing sorts after NULL in ascending order.
                    return SQLRangeFilter.RETURN_NONE;
                }
                String comparison = lastColumnName + " > ?";
                if (cd.isNullable()) {
                    comparison = lastColumnName + " IS NULL OR " + comparison;
                }
                conj.add("(" + comparison + ")");
            } else {
                if (lastColumnValue != null) {
                    conj.add("(" + lastColumnName + " < ?)");
                } else {
                    conj.add("(" + lastColumnName + " IS NOT NULL)");
                }
            }
        } else {
            if (dir == Bucket.Direction.ASCENDING) {
                if (lastColumnValue != null) {
                    String comparison = lastColumnName + " >= ?";
                    if (cd.isNullable()) {
                        comparison = lastColumnName + " IS NULL OR " + comparison;
                    }
                    conj.add("(" + comparison + ")");
                } else {
                    conj.add("(" + lastColumnName + " IS NULL)");
                }
            } else {
                if (lastColumnValue != null) {
                    conj.add("(" + lastColumnName + " <= ?)");
                }
            }
        }

        String conjunction = conj.toString();
        // Only reachable with a single column, INCLUSIVE, DESCENDING and a null start value, which
        // together mean the whole range.
        if (conjunction.isEmpty()) {
            return SQLRangeFilter.RETURN_ALL;
        }
        return new SQLRangeFilter(queryBuilder.query(conjunction).build());
    }

    /**
     * Builds a disjunction of conjunctions for the startKey so it can efficiently
     * use the index.
     *
     * This function takes a list of columns to query (in order), a starting key to search from,
     * the scan direction and the bounding of the first predicate.
     *
     * We iterate over the columns, progressively ignoring more columns to use as a suffix.
     */
    public static SQLRangeFilter buildStartRangeFilter(
        List<ColumnDescription> columnsToQuery,
        ColumnValueSet startKey,
        Bucket.Direction dir,
        Bucket.Bounding bounding
    ) {
        boolean allNone = true;
        // Example: columns (a, b, c), start (1, 2, 3), ASCENDING, INCLUSIVE gives (a=1 AND b=2 AND
        // c>=3) OR (a=1 AND b>2) OR (a>1). The bound values are 1, 2, 3, 1, 2, 1.
        StringJoiner disj = new StringJoiner(" OR \n    ", " ( ", " ) ");
        List<Object> boundValues = new LinkedList<>();
        // An empty column list runs no iteration and yields RETURN_NONE.
        for (int n = 0; n < columnsToQuery.size(); n++) {
            List<ColumnDescription> partialColumns = columnsToQuery.subList(0, columnsToQuery.size() - n);
            // Only the first predicate is evaluated inclusive, the others are not to ensure
            // that we are a valid proper subset of the original predicate.
            Bucket.Bounding b = n > 0 ? Bucket.Bounding.EXCLUSIVE :  bounding;
            SQLRangeFilter filter = buildSingleRangeFilter(partialColumns, startKey, dir, b);
            switch (filter.type()) {
            case ALL:
                // An unrestricted prefix means the whole scan is unrestricted
                return SQLRangeFilter.RETURN_ALL;
            case FILTERED:
                allNone = false;
                disj.add(filter.boundQuery().query());
                boundValues.addAll(filter.boundQuery().boundValues());
                break;
            default:
                // A prefix matching nothing adds no disjunct
                break;
            }
        }

        if (allNone) {
            return SQLRangeFilter.RETURN_NONE;
        }
        return new SQLRangeFilter(SqlQuery.builder().query(disj.toString()).boundValues(boundValues).build());
    }


    /**
     * Get the list of columns to be queried.
     */
    public static List<ColumnDescription> getColumnsToQuery(@NonNull ScanContext context) {
        ColumnSetDescription hrk = context.bucket()
                                          .getDescription()
                                          .getRowDescription()
                                          .getHashRangeKeyDescriptions();
        ColumnSetDescription index = context.index();
        ColumnValueSet startingKey = context.startKey();

        Preconditions.checkNotNull(startingKey, "Starting key must not be null.");
        if (!index.isUnique()) {
            // If the index is non-unique, it has to be one of the following cases to be considered valid:
            // 1. Starting key coverage is exactly the same as the index coverage.
            // 2. Starting key coverage is exclusive of that of index and the HRK respectively (i.e. strictly containing).
            // 3. Starting key covers exactly the index plus the version column, and its size equals the
            //    number of index and HRK columns combined.
            Set<String> indexHrkColumnNames =
                    new ImmutableSet.Builder<String>().addAll(hrk.getColumnNames())
                                                      .addAll(index.getColumnNames())
                                                      .build();
            Preconditions.checkArgument(
                index.coversExactly(startingKey) ||
                (index.coversExclusive(startingKey) && hrk.coversExclusive(startingKey)) ||
                (index.coversExactlyAndVersionColumn(startingKey) && indexHrkColumnNames.size() == startingKey.size()),
                "startingKey %s must cover the given index %s and optionally the HRK", startingKey, index.getName()
            );
        }

        // Index columns come first in index order, then non-index HRK columns, only those present
        // in the start key. This matches the column order produced by buildOrderBy.
        List<ColumnDescription> columnsToQuery = new LinkedList<>();
        for (ColumnDescription columnDesc : index) {
            if (startingKey.hasColumn(columnDesc.getName())) {
                columnsToQuery.add(columnDesc);
            }
        }
        if (!index.isUnique()) {
            for (ColumnDescription columnDesc : hrk) {
                if (startingKey.hasColumn(columnDesc.getName()) && !index.contains(columnDesc.getName())) {
                    columnsToQuery.add(columnDesc);
                }
            }
        }
        return columnsToQuery;
    }

    /**
     * Build the parametrized SQL query which can be reused across many queries.
     */
    public static Optional<SqlStatement> fromScanQuery(@NonNull ScanQuery query, int limit) {
        // No statement is built when the query is known to return nothing.
        if (query.knownNoResult()) {
            return Optional.empty();
        }

        String queryString = constructQueryString(query);
        List<Object> values = getBoundValues(query);

        // The limit is used only as the JDBC fetch size, not as a row cap.
        SqlStatement sql = SqlStatement.forRaw(queryString)
                .statementID(query.getComment())
                .binder(query.getBinder(values))
                .fetchSize(limit).build();
        return Optional.of(sql);
    }

    /**
     * Sorts the values by their appearance in the query string.
     */
    private static List<Object> getBoundValues(@NonNull ScanQuery query) {
        // Keyed by character offset in the template, so values follow the textual order of macro
        // occurrences. Substitution keeps that order, so it matches the order of the '?' marks.
        // This holds only if the template text has no '?' of its own.
        SortedMap<Integer, SqlQuery> ordered = new TreeMap<>();

        final String template = query.getTemplate();
        for (Map.Entry<String, SqlQuery> macro : query.getMappedMacros().entrySet()) {
            int index = template.indexOf(macro.getKey());
            // Every mapped macro must occur in the template.
            Preconditions.checkState(index >= 0, "Cannot find macro %s in template:\n%s", macro.getKey(), template);
            // A macro used twice contributes its values twice, matching replaceAll substituting
            // every occurrence.
            while (index >= 0) {
                Preconditions.checkState(!ordered.containsKey(index),
                        "Duplicate macro of %s at index %s of template:\n %s",
                        macro.getKey(), index, template);
                ordered.put(index, macro.getValue());
                index = template.indexOf(macro.getKey(), index + 1);
            }
        }

        List<Object> values = new LinkedList<>();
        for (SqlQuery q : ordered.values()) {
            values.addAll(q.boundValues());
        }
        return values;
    }

    /**
     * Builds the query string from the template and macro expressions.
     */
    private static String constructQueryString(@NonNull ScanQuery query) {
        final String template = query.getTemplate();
        String query1 = template;
        for (Map.Entry<String, SqlQuery> macro : query.getMappedMacros().entrySet()) {
            // Example: "{bucket}" becomes the regex "\{bucket\}". The braces are escaped because
            // '{' is a regex quantifier character.
            String escaped = String.format("\\%s\\}", macro.getKey().substring(0, macro.getKey().length() - 1));
            query1 = query1.replaceAll(escaped, macro.getValue().query());
        }
        return query1;
    }

    /**
     * Example: HRK columns id and ts give "id, ts".
     */
    public static String getPrimaryKeys(@NonNull RowDescription rd) {
        return rd.getHashRangeKeyDescriptions().stream()
                    .map(ColumnDescription::getName)
                    .collect(Collectors.joining(", "));
    }

    private static void assertNullableColumn(ColumnDescription cd) {
        Preconditions.checkState(cd.isNullable(), "Specified null value for non-nullable column: "+cd.getName());
    }
}
