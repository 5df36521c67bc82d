package com.oracle.pic.kiev.mapping;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.BucketScanResult;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.ReadResult;
import com.oracle.pic.kiev.db.ReadResultList;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.Value;

/**
 * A utility class to make it easy for a client to scan the contents of a bucket page by page.
 *
 * The idea is simple: kiev is a database that stores values in sorted order.  Each page of data returned by a scan
 * will reference the last value we read.  Once we know the last index value we read, it is easy to pick
 * up where we left off:
 *
 * <ol>
 *     <li>Begin the scan by selecting a bucket and an index, enumerate a set of values (this is the first page)
 *     </li>
 *     <li>On the last value read, that is the last index value we read</li>
 *     <li>Generate a scan to pick up where we left off: >last (or <last for descending scans)</li>
 * </ol>
 *
 * This is a client-driven workflow; the client is driving the requests and the database really doesn't need to know
 * anything; the index values we read are everything we need to find where we left off.  There is no need for cursors
 * or in-progress requests; no requests have actually been left open.
 */
public class PaginationTokenUtils {

    private static final ObjectMapper OM = new ObjectMapper();

    public static PaginationToken tokenForScanResult(long asOfTxnID, int limit, Bucket bucket, ColumnSetDescription index,
                                                     ColumnValueSet lastKey, Bucket.Direction dir, ColumnValueSet prefix) {
        ColumnValueSetConverter converter = new ColumnValueSetConverter(OM, index);
        // For a non-unique index, the index values alone may not pin down one row, so the
        // hash-range key columns are added. If a column name appears in both maps, the hash-range
        // value is kept.
        Map<String, Object> startMap = new HashMap<>();
        startMap.putAll(converter.writeIntermediate(lastKey));
        if (!index.isUnique()) {
            ColumnValueSetConverter hrk = new ColumnValueSetConverter(OM, bucket.getDescription().getRowDescription().getHashRangeKeyDescriptions());
            startMap.putAll(hrk.writeIntermediate(lastKey));
        }
        // EXCLUSIVE makes the next scan start strictly after the last key returned, so that row is
        // not read twice.
        return new CoreBucketPaginationTokenBuilder(bucket, index)
                .start(startMap)
                .prefix(converter.writeIntermediate(prefix))
                .bounding(Bucket.Bounding.EXCLUSIVE)
                .direction(dir)
                .timestamp(asOfTxnID)
                .pageSize(limit)
                .build();
    }

    /**
     * Builder is abstract, so this subclass exists only to instantiate it.
     */
    private static class CoreBucketPaginationTokenBuilder extends PaginationToken.Builder<CoreBucketPaginationTokenBuilder> {
        private CoreBucketPaginationTokenBuilder(Bucket bucket, ColumnSetDescription index) {
            super(bucket, index);
        }
    }

    /**
     * Validation runs first because copy() replaces the builder's identity with the token's, which
     * would otherwise go unchecked.
     */
    public static PaginationToken.Builder copyToken(@NonNull Bucket bucket, @NonNull ColumnSetDescription index, @NonNull PaginationToken token) {
        validatePaginationToken(bucket, index, token);
        return new CoreBucketPaginationTokenBuilder(bucket, index).copy(token);
    }

    @Value
    public static class PaginatedReadResult {
        private final ReadResult readResult;
        private final Optional<PaginationToken> token;

        @ConstructorProperties({"readResult", "token"})
        public PaginatedReadResult(ReadResult readResult, Optional<PaginationToken> token) {
            this.readResult = readResult;
            this.token = token;
        }

        public ReadResult getReadResult() {
            return this.readResult;
        }

        public Optional<PaginationToken> getToken() {
            return this.token;
        }
    }

    /**
     * Begins a scan over an index for a bucket.
     */
    public static PaginatedReadResult beginScan(long asOfTxnID, int limit, @NonNull Bucket bucket,
                                                @NonNull ColumnSetDescription index, Bucket.Direction dir,
                                                ColumnValueSet prefix, @NonNull MappedDataStore mappedDataStore) {
        // TIMESTAMP_NOW is resolved only for this read. The token still receives asOfTxnID, so
        // later pages resolve the latest transaction again.
        long timestamp = asOfTxnID;
        if (timestamp == PaginationToken.TIMESTAMP_NOW) {
            timestamp = bucket.getDataStore().getCurrentTransactionID();
        }
        // The first page has no start key; later pages pass the start key decoded from the token.
        try (BucketScanResult bsr = bucket.scanValues(timestamp, limit, dir, index, null, Bucket.Bounding.EXCLUSIVE, prefix)) {
            try (ReadResult rr = bsr.getRows()) {
                // Rows are copied into a list before try-with-resources closes the reader and the
                // scan result.
                List<ColumnValueSet> results = Lists.newArrayList(rr);

                Optional<PaginationToken> token;
                // Only an empty page ends paging. Any non-empty page, even a short final one,
                // yields a token, so the last request returns no rows.
                if (results.isEmpty()) {
                    // This is the end, we scanned the last page of data
                    token = Optional.empty();
                } else {
                    token = Optional.of(tokenForScanResult(asOfTxnID, limit, bucket, index, results.get(results.size() - 1), dir, prefix));
                }
                return new PaginatedReadResult(new ReadResultList(results), token);
            }
        }
    }

    /**
     * Picks up a scan using a pagination token that has been encoded for users.
     *
     * Basically, it knows which bucket and index it is scanning, and it knows which index *value*
     * it is on.  This method needs to be failure tolerant; remember this is a client driven workflow and
     * what's in a PaginationToken could very well become stale.  It's not just a matter of a create/drop
     * bucket or index scan... the unique identifier of the bucket has to match/etc.
     */
    public static PaginatedReadResult continueScan(@NonNull Bucket bucket, @NonNull ColumnSetDescription index,
                                                   @NonNull PaginationToken token) {
        validatePaginationToken(bucket, index, token);
        ColumnValueSetConverter converter = new ColumnValueSetConverter(OM, index);
        // The same start map is decoded twice, once with index columns and once with hash-range
        // key columns, mirroring how tokenForScanResult merged them.
        ColumnValueSet indexStart = converter.toColumns(token.start());
        ColumnValueSet startKey;
        if (!index.isUnique()) {
            ColumnValueSetConverter hrkConverter = new ColumnValueSetConverter(OM, bucket.getDescription().getRowDescription().getHashRangeKeyDescriptions());
            ColumnValueSet hrkStart = hrkConverter.toColumns(token.start());
            startKey = ColumnValueSet.replaceFrom(indexStart, hrkStart);
        } else {
            startKey = indexStart;
        }
        ColumnValueSet prefix = converter.toColumns(token.prefix());
        // Unboxing cannot fail because the constructor rejects a null timestamp.
        long timestamp = token.timestamp();
        if (timestamp == -1) {
            timestamp = bucket.getDataStore().getCurrentTransactionID();
        }
        try (BucketScanResult bsr = bucket.scanValues(timestamp, token.getPageSize(), token.direction(), index, startKey, Bucket.Bounding.EXCLUSIVE, prefix)) {
            try (ReadResult rr = bsr.getRows()) {
                List<ColumnValueSet> results = Lists.newArrayList(rr);

                Optional<PaginationToken> pt;
                if (results.isEmpty()) {
                    pt = Optional.empty();
                } else {
                    // token.timestamp() is passed rather than the resolved value, so a
                    // TIMESTAMP_NOW token stays that way across pages.
                    pt = Optional.of(tokenForScanResult(token.timestamp(), token.getPageSize(), bucket, index, results.get(results.size() - 1), token.direction(), prefix));
                }
                return new PaginatedReadResult(new ReadResultList(results), pt);
            }
        }
    }

    /**
     * This checks that bucket/index the token thinks it's scanning is the same one we are scanning now.
     */
    private static void validatePaginationToken(Bucket bucket, ColumnSetDescription index, PaginationToken pt) {
        // Names are compared ignoring case, but IDs must match exactly. A bucket or index with the
        // same name and a different ID is rejected with InvalidPaginationTokenException.
        if (!bucket.getDescription().getName().equalsIgnoreCase(pt.bucketName())) {
            throw new InvalidPaginationTokenException(String.format("PaginationToken bucket name %s doesn't match bucket %s", pt.bucketName(), bucket.getDescription().getName()));
        }
        if (!index.getName().equalsIgnoreCase(pt.indexName())) {
            throw new InvalidPaginationTokenException(String.format("PaginationToken index name %s doesn't match index %s", pt.indexName(), index.getName()));
        }
        if (bucket.getID() != pt.bucketId()) {
            throw new InvalidPaginationTokenException(String.format("PaginationToken bucket id %d doesn't match bucket id %d", pt.bucketId(), bucket.getID()));
        }
        if (index.getIndexID() != pt.indexId()) {
            throw new InvalidPaginationTokenException(String.format("PaginationToken index id %d doesn't match index id %d", pt.indexId(), index.getIndexID()));
        }
    }
}
