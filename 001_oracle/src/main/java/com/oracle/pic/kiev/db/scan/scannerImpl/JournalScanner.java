package com.oracle.pic.kiev.db.scan.scannerImpl;

import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.config.ReadApiConfig;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.db.scan.ScanContext;
import com.oracle.pic.kiev.db.scan.ScanQuery;
import com.oracle.pic.kiev.db.scan.ScanQueryCommons;
import com.oracle.pic.kiev.db.scan.Scanner;
import com.oracle.pic.kiev.db.scan.queryImpl.NormalJournalScanQuery;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

/**
 * Scanner that reads the journal with a single scan query.
 *
 *
 */
public class JournalScanner extends Scanner {
    /**
     * Instances are created only through forNormal().
     */
    private JournalScanner(KievId kievId, List<ReadApiConfig.HintTokens> hints) {
        super(kievId, hints);
    }

    public static Scanner forNormal(KievId kievId, List<ReadApiConfig.HintTokens> hints) {
        return new JournalScanner(kievId, hints);
    }

    /**
     * Get Scanner's name
     * @return Scanner's name
     */
    @Override
    public String getName() {
        return "NON_SNAPSHOT_BASED_READ";
    }

    /**
     * Execute scan with specific context and return query result
     * @param context Scanner context
     * @return Query result sets(List<ColumnValueSet>)
     * @throws SqlSessionException If executing caused SQL session errors, then throw it
     */
    @Override
    protected List<ColumnValueSet> executeScan(@NonNull ScanContext context) throws SqlSessionException {
        ScanQuery query = new NormalJournalScanQuery(context, hints);
        // No statement means nothing to read, so the data store is not touched.
        Optional<SqlStatement> sqlMaybe = ScanQueryCommons.fromScanQuery(query, context.limit());
        if (!sqlMaybe.isPresent()) {
            return Collections.emptyList();
        }

        // The scope is closed even if the read throws. recordSuccess() is reached only when the
        // read returns normally.
        try (MetricsScope metricsScope = MetricsScope.create("JournalScan")) {
            List<ColumnValueSet> result = context.bucket().getDataStore()
                    .withReadOnly(session -> session.selectAsList(sqlMaybe.get(), context.bucket()::readRow));
            metricsScope.recordSuccess();
            return result;
        }
    }
}
