package com.oracle.pic.kiev.db.scan.queryImpl;

import com.google.common.base.Joiner;
import com.oracle.pic.kiev.config.ReadApiConfig;
import com.oracle.pic.kiev.db.scan.ScanContext;
import com.oracle.pic.kiev.db.scan.SqlQuery;

import java.util.List;
import java.util.Optional;

/**
 * Scan query over the journal that returns the latest live version of each row as of a transaction id.
 */
public class NormalJournalScanQuery extends NormalScanQueryBase {

    //language=SQL
    private static final String QUERY_TEMPLATE = Joiner.on("\n").join(
            "SELECT {hints} * ",
            "FROM {bucket}",
            "WHERE ({primary}, KievTxnID, 1) IN (",
            "  SELECT {primary}, KievTxnID, ROW_NUMBER() OVER (PARTITION BY",
            "  {primary}",
            "  ORDER BY KievTxnID DESC) rn",
            "  FROM {bucket}",
            "  WHERE KievTxnID <= {toTxnId}",
            ")",
            "AND KievLive = 'Y'",
            "AND {predicate}",
            "ORDER BY {order}",
            "FETCH FIRST {limit} ROWS ONLY"
    );

    /**
     * The predicate is built from the context by getPredicate() in the base constructor.
     */
    public NormalJournalScanQuery(ScanContext scanContext, List<ReadApiConfig.HintTokens> hints) {
        super(scanContext, hints);
    }

    /**
     * Takes a ready-made predicate, so the base getPredicate() is not called. An empty predicate
     * makes knownNoResult() true.
     */
    public NormalJournalScanQuery(ScanContext scanContext, List<ReadApiConfig.HintTokens> hints, Optional<SqlQuery> predicateMaybe) {
        super(scanContext, hints, predicateMaybe);
    }

    /**
     * Get query template
     *
     * @return Template of query (in String type)
     */
    @Override
    public String getTemplate() {
        // The inner query ranks each primary key's versions by KievTxnID, newest first, up to
        // toTxnId. The outer query keeps only rank 1 and then requires KievLive = 'Y'. A key whose
        // newest version is not live is dropped, not replaced by an older live version.
        return QUERY_TEMPLATE;
    }

    /**
     * Get comment of query, which could be easier to see the operation of query
     * @return Comment string
     */
    @Override
    public String getComment() {
        // Labels the query with the bucket and index names.
        return "performScanQuery(" + context.bucket().getDescription().getName() + "," + context.index().getName() + ")";
    }
}
