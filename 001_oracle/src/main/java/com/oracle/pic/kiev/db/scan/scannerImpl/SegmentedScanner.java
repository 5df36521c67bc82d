package com.oracle.pic.kiev.db.scan.scannerImpl;

import com.google.common.base.Preconditions;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.config.ReadApiConfig;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.db.scan.ScanContext;
import com.oracle.pic.kiev.db.scan.ScanQuery;
import com.oracle.pic.kiev.db.scan.ScanQueryCommons;
import com.oracle.pic.kiev.db.scan.Scanner;
import com.oracle.pic.kiev.db.scan.queryImpl.NormalJournalScanQuery;
import com.oracle.pic.kiev.db.scan.queryImpl.SegmentScanQuery;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executes a scan from a start key as a series of segment queries, one per prefix of the columns to query,
 * until the limit is reached.
 *
 */
public class SegmentedScanner extends Scanner {
    private static final Logger log = LoggerFactory.getLogger(SegmentedScanner.class);

    public SegmentedScanner(@NonNull KievId kievId, List<ReadApiConfig.HintTokens> hints) {
        super(kievId, hints);
    }

    /**
     * Get Segmented scanner's name
     * @return Scanner's name
     */
    @Override
    public String getName() {
        return "SEGMENTED_SCAN";
    }

    /**
     * It executes segmented type query, and will return the segmented scan result.
     * @param context Context for query
     * @return Query results
     * @throws SqlSessionException If DB error happens, then throw it out.
     */
    @Override
    protected List<ColumnValueSet> executeScan(@NonNull ScanContext context) throws SqlSessionException {
        // Segment results are trimmed to this limit at the end.
        int limit = context.limit();
        List<ColumnValueSet> results;

        int totalSegments = 0;
        int executedSegments = 0;
        int excludedSegments = 0;

        try (MetricsScope metricsScope = MetricsScope.create("segmentedQuery")) {
            //without a start key a single query is enough
            if (context.startKey() == null) {
                // A single query runs and all segment counters stay 0.
                NormalJournalScanQuery query = new NormalJournalScanQuery(context, hints);
                results = executeQuery(context, query);
            } else {
                results = new LinkedList<>();
                // The first segment runs with the full limit. Later segments get a copy with the
                // remaining limit.
                ScanContext c = ScanContext.builder().copyOf(context).build();

                // execute prefix queries, starting with the longest prefix
                List<ColumnDescription> columnsToQuery = ScanQueryCommons.getColumnsToQuery(context);


                totalSegments = columnsToQuery.size() - 1;
                for (int n = 0; n < columnsToQuery.size(); n++) {
                    // Runs from the longest prefix to the shortest. Three columns give
                    // leadMatchInQuery 2, 1, 0.
                    int leadMatchInQuery = columnsToQuery.size() - n - 1;

                    //skip segments whose predicate contradicts the equals-only filter
                    if (safeToExcludeByPrefix(context, columnsToQuery, leadMatchInQuery)) {
                        // Excluded segments run no query.
                        excludedSegments++;
                        continue;
                    }

                    SegmentScanQuery query = new SegmentScanQuery(c, leadMatchInQuery, hints);
                    // The segment's {limit} comes from c. fromScanQuery gets the original
                    // context's limit.
                    List<ColumnValueSet> segmentResult = executeQuery(context, query);

                    // Rows keep segment order, so longer-prefix segments come first.
                    results.addAll(segmentResult);
                    executedSegments++;

                    // Stops once enough rows are gathered. With limit 10 and 4 rows so far, the
                    // next segment asks for 6.
                    if (results.size() >= limit) {
                        break;
                    } else {
                        // Always copied from the original context, so only the limit differs from
                        // it.
                        c = ScanContext.builder().copyOf(context).limit(limit - results.size()).build();
                    }
                }
            }
            metricsScope.emit("total", totalSegments);
            metricsScope.emit("excluded", excludedSegments);
            metricsScope.emit("executed", executedSegments);
            metricsScope.emit("skipped", totalSegments - excludedSegments - executedSegments);

            // The returned list never holds more than limit rows.
            return results.size() < limit ? results : results.subList(0, limit);
        }
    }

    /**
     * Check whether a segment can be skipped: true if one of the first leadMatch columns is fixed by the
     * equals-only filter to a value that differs from the start key, so the segment cannot return rows.
     * @param context Scanner context
     * @param columnsToQuery Columns to query
     * @param leadMatch Number of leading columns compared between start key and equals-only filter
     * @return True if safe to exclude else false
     */
    private static boolean safeToExcludeByPrefix(@NonNull ScanContext context,
                                                 @NonNull List<ColumnDescription> columnsToQuery,
                                                 int leadMatch) {
        Preconditions.checkState(columnsToQuery.size() >= leadMatch,
                "columnsToQuery has %s elements which should be greater or equal than leadMatch %s.",
                columnsToQuery.size(), leadMatch);

        // Without an equals-only filter there is nothing for the start key to contradict.
        if (context.equalsOnly() == null) {
            return false; //can't exclude
        }

        // Only the first leadMatch columns are compared; leadMatch 0 never excludes.
        for (int i = 0; i < leadMatch; i++) {
            String name = columnsToQuery.get(i).getName();

            // A column not fixed by the filter can still take any value, so the segment may match.
            if (!context.equalsOnly().hasColumn(name)) {
                return false; //can't exclude
            }

            ColumnValueSet.ColumnValue fromStartKey = context.startKey().getTypedValueMap().get(name);
            ColumnValueSet.ColumnValue fromPrefix = context.equalsOnly().getTypedValueMap().get(name);

            // The start key must hold every compared column, else IllegalStateException.
            Preconditions.checkState(fromStartKey != null,
                    "startKey %s doesn't contain column %s",
                    context.startKey(),
                    name);

            // The first column that differs is enough to exclude the segment.
            if (!fromPrefix.equals(fromStartKey)) {
                return true; // it is safe to exclude by prefix
            }
        }

        return false;
    }

    /**
     * Executes the given scan query against the bucket's data store.
     * @param context Scanner context
     * @param query SQL query
     * @return Query results
     */
    private List<ColumnValueSet> executeQuery(ScanContext context, ScanQuery query) throws SqlSessionException {
        // Uses the limit of the context passed in, not the one the query was built with.
        Optional<SqlStatement> sqlMaybe = ScanQueryCommons.fromScanQuery(query, context.limit());
        if (!sqlMaybe.isPresent()) {
            return Collections.emptyList();
        }

        return context.bucket().getDataStore()
                .withReadOnly(session -> session.selectAsList(sqlMaybe.get(), context.bucket()::readRow));
    }
}
