package com.oracle.pic.kiev.db.scan.queryImpl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.oracle.pic.kiev.RowDescription;
import com.oracle.pic.kiev.config.ReadApiConfig;
import com.oracle.pic.kiev.db.scan.SQLRangeFilter;
import com.oracle.pic.kiev.db.scan.ScanContext;
import com.oracle.pic.kiev.db.scan.ScanQuery;
import com.oracle.pic.kiev.db.scan.ScanQueryCommons;
import com.oracle.pic.kiev.db.scan.SqlQuery;
import com.oracle.pic.kiev.sql.PreparedStatementBinder;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * Base class for scan queries.
 * Its methods provide the parts shared by the queries: predicate, hints, macros and the binder.
 *
 */
public abstract class NormalScanQueryBase implements ScanQuery {
    /**
     * Context of scan query
     */
    @NonNull
    protected final ScanContext context;
    /**
     * Hints of query
     */
    protected final String hints;
    /**
     * Predicate of query
     */
    @NonNull
    protected final Optional<SqlQuery> predicateMaybe;

    /**
     * context must be assigned before getPredicate() runs, because the predicate is built from it.
     * A subclass override of getPredicate() runs before the subclass's own fields are set.
     */
    public NormalScanQueryBase(ScanContext context, List<ReadApiConfig.HintTokens> hints) {
        this.context = context;
        this.hints = parseHints(hints);
        this.predicateMaybe = getPredicate();
    }

    /**
     * The caller supplies the predicate; an empty one means the query has no result.
     */
    public NormalScanQueryBase(ScanContext context, List<ReadApiConfig.HintTokens> hints, Optional<SqlQuery> predicateMaybe) {
        this.context = context;
        this.hints = parseHints(hints);
        this.predicateMaybe = predicateMaybe;
    }

    /**
     * Get SQL macros, placeholders in the template which are replaced by the given SQL parts.
     * @return Collection of SQL macros in query
     */
    @Override
    public Map<String, SqlQuery> getMappedMacros() {
        RowDescription rd = context.bucket().getDescription().getRowDescription();

        // Without a predicate, knownNoResult() is true, so no macros are built.
        if (!predicateMaybe.isPresent()) {
            return Collections.emptyMap();
        }

        // {limit} and {toTxnId} go in as bound values. {bucket}, {primary} and {hints} are pasted
        // in as SQL text.
        SqlQuery order = ScanQueryCommons.buildOrderBy(context.bucket(), context.index(), context.direction(), false);


        //macros are put here and replaced when the actual SQL text is created
        return ImmutableMap.<String, SqlQuery>builder()
                .put("{bucket}", SqlQuery.withoutBinding(context.bucket().getDescription().getName()))
                .put("{primary}", SqlQuery.withoutBinding(ScanQueryCommons.getPrimaryKeys(rd)))
                .put("{predicate}", predicateMaybe.get())
                .put("{order}", order)
                .put("{limit}", SqlQuery.singleValue(context.limit()))
                .put("{toTxnId}", SqlQuery.singleValue(context.asOfTimestamp()))
                .put("{hints}", SqlQuery.withoutBinding(hints))
                .build();
    }

    /**
     * Judge whether the query is known to have no result
     * @return boolean
     */
    @Override
    public boolean knownNoResult() {
        // A zero limit or a range that can never match means the SQL need not run.
        return context.limit() == 0 || !predicateMaybe.isPresent();
    }

    /**
     * Get binder to bind query with value
     * @param values Collection of object
     * @return Binder that binds query with values
     */
    @Override
    public PreparedStatementBinder getBinder(List<Object> values) {
        // JDBC parameters are 1-based, so parameter i takes values.get(i - 1). values must follow
        // the order of the placeholders in the rendered SQL.
        return stmt -> {
            for (int i = 1; i <= values.size(); i++) {
                stmt.setObject(i, values.get(i - 1));
            }
        };
    }

    /**
     * Get predicate for query
     * @return Predicate for query
     */
    protected Optional<SqlQuery> getPredicate() {
        RowDescription rd = context.bucket().getDescription().getRowDescription();

        SqlQuery equalOnly = ScanQueryCommons.buildEqualsOnlyPredicate(rd, context.equalsOnly());
        SQLRangeFilter range;
        // A start key needs a bounding; a null bounding throws NullPointerException.
        if (context.startKey() != null) {
            Preconditions.checkNotNull(context.bounding());
            range = ScanQueryCommons.buildStartRangeFilter(ScanQueryCommons.getColumnsToQuery(context), context.startKey(),
                    context.direction(), context.bounding());
        } else {
            // Without a start key the range is unrestricted.
            range = SQLRangeFilter.RETURN_ALL;
        }

        //the range can never match, so there is no predicate
        if (range.type() == SQLRangeFilter.Type.NONE) {
            // An empty result makes knownNoResult() true and leaves the macro map empty.
            return Optional.empty();
        }

        //first try to build filter with both scan primary key columns and additional filtering by equals filter
        SqlQuery predicate = range.boundQuery().append(" AND ", equalOnly, true);

        //if both range and filter by equals are missing then filter by always true predicate
        if (predicate.isEmpty()) {
            // Keeps the template's "AND {predicate}" valid SQL.
            predicate = SqlQuery.builder().query("(1 = 1)").build();
        }

        return Optional.of(predicate);
    }

    private String parseHints(List<ReadApiConfig.HintTokens> hints) {
        if (hints.isEmpty()) {
            return "";
        } else {
            return String.format("/*+ %s */",
                    hints.stream().map(ReadApiConfig.HintTokens::getSql).collect(Collectors.joining(" ")));
        }
    }
}
