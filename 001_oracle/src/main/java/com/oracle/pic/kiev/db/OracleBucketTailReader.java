/*
 * Reads a bucket's raw rows written within a range of transaction IDs, in KievTxnId order. It
 * rejects the load when the start of the range may lie outside the read-safe window.
 * getLatestTxnId supplies the data store's current transaction ID as an upper bound for the next
 * call.
 */
package com.oracle.pic.kiev.db;

import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.cache.BucketTailReader;
import com.oracle.pic.kiev.cache.KievCacheException;
import com.oracle.pic.kiev.db.scan.ScanQueryCommons;
import com.oracle.pic.kiev.sql.SqlStatement;

import java.time.Duration;
import java.util.List;

import lombok.NonNull;

public class OracleBucketTailReader implements BucketTailReader {

    private final OracleBucket oracleBucket;

    public OracleBucketTailReader(@NonNull OracleBucket oracleBucket) {
        this.oracleBucket = oracleBucket;
    }

    /**
     * The bounds are half-open: fromTxnIdExclusive 10 and toTxnIdInclusive 15 return rows with
     * KievTxnId 11 through 15.
     */
    @Override
    public List<ColumnValueSet> tailRaw(long fromTxnIdExclusive, long toTxnIdInclusive) throws KievCacheException.UnsafeLoad {

        SqlStatement sql = SqlStatement.forTemplate(ScanQueryCommons.NEW_LINE_JOINER.join("SELECT *",
                "FROM " + oracleBucket.getNameInSQL(),
                "WHERE KievTxnId > :start AND KievTxnId <= :end",
                "ORDER BY KievTxnId ASC"))
                .statementID("Tail read bucket")
                .bindLong("start", fromTxnIdExclusive)
                .bindLong("end", toTxnIdInclusive)
                .build();

        // The query runs before the age check, so fetched rows are discarded and UnsafeLoad is
        // thrown if the start transaction might be unsafe.
        List<ColumnValueSet> rows = oracleBucket.getDataStore().withReadOnlyUnchecked(session -> session.selectAsList(
                sql, oracleBucket::readRawRow));

        // The window is read from the supplier on every call, so a changed value applies to the
        // next tail.
        Duration readSafeWindow = oracleBucket.getReadSafeWindowSupplier().get();
        if (oracleBucket.getTxnAgeCache().mightTransactionBeUnsafe(fromTxnIdExclusive, readSafeWindow)) {
            String msg = String.format("Tailing row rows for %s since %d, but it might be behind GC horizon.",
                    oracleBucket.getDescription().getName(), fromTxnIdExclusive);
            throw new KievCacheException.UnsafeLoad(msg);
        }

        return rows;
    }

    @Override
    public long getLatestTxnId() {
        return oracleBucket.getDataStore().getCurrentTransactionID();
    }
}
