package com.oracle.pic.kiev.db.scan.queryImpl;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.RowDescription;
import com.oracle.pic.kiev.config.ReadApiConfig;
import com.oracle.pic.kiev.db.scan.SQLRangeFilter;
import com.oracle.pic.kiev.db.scan.ScanContext;
import com.oracle.pic.kiev.db.scan.ScanQueryCommons;
import com.oracle.pic.kiev.db.scan.SqlQuery;

import java.util.List;
import java.util.Optional;

/**
 * Journal scan query for a single segment of a segmented scan.
 */
public class SegmentScanQuery extends NormalJournalScanQuery {
    /**
     * The predicate is computed statically, before the object exists, and handed to the base. This
     * replaces the full start-key range the base would otherwise build.
     */
    public SegmentScanQuery(ScanContext scanContext, int prefixMatch, List<ReadApiConfig.HintTokens> hints) {
        super(scanContext, hints, getPredicate(scanContext, prefixMatch));
    }

    /**
     * Calculate predicate for SegmentScanQuery, the predicate consists of range and equal predicates.
     * The range filter is built from the start key over the first prefixMatch + 1 columns to query only.
     * @param context Query context
     * @param prefixMatch Prefix match split of query
     * @return Predicate for SegmentScanQuery
     */
    private static Optional<SqlQuery> getPredicate(ScanContext context, int prefixMatch) {
        // Same steps as the base getPredicate(), but uses buildSingleRangeFilter over a column
        // prefix instead of buildStartRangeFilter over all columns to query.
        RowDescription rd = context.bucket().getDescription().getRowDescription();

        SqlQuery equalOnly = ScanQueryCommons.buildEqualsOnlyPredicate(rd, context.equalsOnly());
        SQLRangeFilter range;
        if (context.startKey() != null) {
            List<ColumnDescription> columnsToQuery = ScanQueryCommons.getColumnsToQuery(context);
            // prefixMatch must index a column to query, else IllegalStateException.
            Preconditions.checkState(prefixMatch >= 0 && prefixMatch < columnsToQuery.size());

            // For columns (a, b, c) and prefixMatch 1, the range covers (a, b).
            List<ColumnDescription> partialColumns = columnsToQuery.subList(0, prefixMatch + 1);

            Preconditions.checkNotNull(context.bounding());
            //partial queries are always exclusive
            //but last one should preserve original predicate
            Bucket.Bounding b = prefixMatch + 1 == columnsToQuery.size() ? context.bounding() : Bucket.Bounding.EXCLUSIVE;
            // With three columns, prefixMatch 0 and 1 use EXCLUSIVE. Only prefixMatch 2 keeps the
            // scan's own bounding.
            range = ScanQueryCommons.buildSingleRangeFilter(partialColumns, context.startKey(),
                                                            context.direction(), b);
        } else {
            range = SQLRangeFilter.RETURN_ALL;
        }

        //the range can never match, so there is no predicate
        if (range.type() == SQLRangeFilter.Type.NONE) {
            return Optional.empty();
        }

        //first try to build filter with both scan primary key columns and additional filtering by equals filter
        SqlQuery predicate = range.boundQuery().append(" AND ", equalOnly, true);

        //if both range and filter by equals are missing then filter by always true predicate
        if (predicate.isEmpty()) {
            predicate = SqlQuery.builder().query("(1 = 1)").build();
        }

        return Optional.of(predicate);
    }

    /**
     * Get comment of query, which could be easier to see the operation of query
     *
     * @return Comment string
     */
    @Override
    public String getComment() {
        // Distinguishes segment queries from plain journal scans in the SQL comment.
        return "performSegmentedScanQuery(" + context.bucket().getDescription().getName() + "," + context.index().getName() + ")";
    }
}
