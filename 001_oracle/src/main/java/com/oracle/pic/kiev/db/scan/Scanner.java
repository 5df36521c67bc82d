package com.oracle.pic.kiev.db.scan;

import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.config.ReadApiConfig;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.util.List;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Scanner retrieves objects given a partial specification of their key
 * from a database. A Scanner uses a {@link ScanContext} to identify the objects to return.
 */
public abstract class Scanner {

    /**
     * Base for scan strategies. performScan wraps the subclass's executeScan with metrics.
     */
    private static final Logger log = LoggerFactory.getLogger(Scanner.class);

    private final KievId kievId;
    /**
     * Hint tokens kept for subclasses to use when building their SQL.
     */
    protected final List<ReadApiConfig.HintTokens> hints;

    protected Scanner(@NonNull KievId kievId, @NonNull List<ReadApiConfig.HintTokens> hints) {
        this.kievId = kievId;
        this.hints = hints;

    }

    /**
     * Get the name of the scanner.
     */
    public abstract String getName();

    /**
     * Execute the scan through the given context.
     */
    public List<ColumnValueSet> performScan(@NonNull ScanContext context) throws SqlSessionException {
        // The scope closes on every exit. recordSuccess is reached only when executeScan returns
        // normally, so a thrown exception is never recorded as success.
        try (MetricsScope scope = MetricsScope.create("performScan")) {
            scope.addProperty("AsOfTxnId", Long.toString(context.asOfTimestamp()));
            List<ColumnValueSet> result = executeScan(context);
            scope.recordSuccess();
            return result;
        }
    }

    /**
     * Execute the scan through the given context.
     */
    protected abstract List<ColumnValueSet> executeScan(@NonNull ScanContext context) throws SqlSessionException;

    protected KievId getKievId() {
        return kievId;
    }
}
