package com.oracle.pic.kiev.mapping;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.Bucket.Bounding;
import com.oracle.pic.kiev.Bucket.Direction;
import com.oracle.pic.kiev.BucketScanResult;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.ReadResult;
import com.oracle.pic.kiev.mapping.impl.ColumnValueSetWriter;
import com.oracle.pic.kiev.mapping.impl.RootEntityMapping;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Implementation of scanning.
 *
 * @param <K> the type representing the sparse keys used to scan
 * @param <V> the type representing values scanned from the table
 */
public abstract class Scannable<K, V> {
    /**
     * These mirror the ScanContext defaults so the overloads here and the builder agree on the
     * same defaults.
     */
    public static final Direction DEFAULT_DIRECTION = ScanContext.DEFAULT_DIRECTION;
    public static final Bounding DEFAULT_BOUNDING = ScanContext.DEFAULT_BOUNDING;
    public static final PaginationDirection DEFAULT_PAGINATION_DIRECTION = ScanContext.DEFAULT_PAGINATION_DIRECTION;

    private final ColumnValueSetWriter<K> keyWriter;
    private final RootEntityMapping<?, ?, V> valueMapping;

    protected Scannable(ColumnValueSetWriter<K> keyWriter, RootEntityMapping<?, ?, V> valueMapping) {
        this.keyWriter = keyWriter;
        this.valueMapping = valueMapping;
    }

    protected abstract MappedValueBucket<?, ?, V, ?> getBucket();

    protected abstract ColumnSetDescription getIndex();

    protected ColumnValueSetWriter<K> keyWriter() {
        return keyWriter;
    }

    protected RootEntityMapping<?, ?, V> valueMapping() {
        return valueMapping;
    }

    /**
     * Begins a scan in the default direction, retrieving a maximum of {@code pageSize} rows.
     */
    public ScanPage<V> beginScan(int pageSize) {
        return beginScan(pageSize, DEFAULT_DIRECTION, DEFAULT_PAGINATION_DIRECTION);
    }

    /**
     * Begins a scan using the specified direction, retrieving a maximum of {@code pageSize} rows.
     */
    public ScanPage<V> beginScan(int pageSize, Direction bucketDirection) {
        return beginScan(pageSize, bucketDirection, DEFAULT_PAGINATION_DIRECTION);
    }

    /**
     * Begins a scan using the specified direction, retrieving a maximum of {@code pageSize} rows.
     */
    public ScanPage<V> beginScan(int pageSize, Direction bucketDirection, PaginationDirection pageDirection) {
        // This always uses EXCLUSIVE bounding rather than DEFAULT_BOUNDING. No start key is set.
        ScanContext scanCtx = scanBuilder()
            .pageSize(pageSize)
            .dir(bucketDirection)
            .pageDir(pageDirection)
            .bound(Bounding.EXCLUSIVE)
            .build();
        return scan(scanCtx);

    }

    /**
     * Continues scanning starting at {@code next}.  The scan uses the same page size as the original scan.  This method
     * may be used both for forward and backward pagination.
     */
    public ScanPage<V> scan(PaginationToken next) {
        // The page size stored in the token is reused, so every continuation keeps the size of the
        // first page.
        return scan(next, next.getPageSize());
    }

    /**
     * Continues scanning starting at {@code next}.  This method may be used both for forward and backward pagination.
     */
    public ScanPage<V> scan(PaginationToken next, int pageSize) {
        // The token supplies start, prefix and directions, and only the page size is overridden.
        return scan(ScanContext.fromPaginationToken(next)
                .pageSize(pageSize)
                .build());
    }

    /**
     * Begins a scan starting at {@code start} in the default direction, retrieving a maximum of
     * {@code pageSize} rows.
     */
    public ScanPage<V> beginScanAt(K start, int pageSize) {
        return beginScanAt(start, pageSize, DEFAULT_DIRECTION, DEFAULT_PAGINATION_DIRECTION, DEFAULT_BOUNDING);
    }

    /**
     * Begins a scan starting at {@code start} using the specified direction, retrieving a maximum of {@code pageSize}
     * rows.
     */
    public ScanPage<V> beginScanAt(K start, int pageSize, Direction dir) {
        return beginScanAt(start, pageSize, dir, DEFAULT_PAGINATION_DIRECTION, DEFAULT_BOUNDING);
    }


    /**
     * Begins a scan starting at {@code start} using the specified direction, retrieving a maximum of {@code pageSize}
     * rows.
     */
    public ScanPage<V> beginScanAt(K start, int pageSize, Direction dir, PaginationDirection pageDir) {
        return beginScanAt(start, pageSize, dir, pageDir, DEFAULT_BOUNDING);
    }


    /**
     * Begins a scan starting at {@code start} in the default direction, retrieving a maximum of
     * {@code pageSize} rows.  The page will start at or around 'start', inclusively or exclusively based on the
     * provided {@code bound}.  If the row at 'start' does not exist, the page will begin with the closest row that
     * follows it.
     *
     * @param start    the point at which the scan should start
     * @param pageSize the maximum number of rows to retrieve
     * @param bound    whether to start at 'start' or one row after it
     */
    public ScanPage<V> beginScanAt(K start, int pageSize, Bounding bound) {
        return beginScanAt(start, pageSize, DEFAULT_DIRECTION, DEFAULT_PAGINATION_DIRECTION, bound);
    }

    /**
     * Begins a scan starting at {@code start} using the specified direction, retrieving a maximum of {@code pageSize}
     * rows.  The page will start at or around {@code start}, inclusively or exclusively based on the provided
     * {@code bound}.  If the row at {@code start} does not exist, the page will begin with the closest row that follows
     * it.
     *
     * @param start    the point at which the scan should start
     * @param pageSize the maximum number of rows to retrieve
     * @param dir      the direction of the scan
     * @param bound    whether to start at {@code start} or one row after it
     */
    public ScanPage<V> beginScanAt(K start, int pageSize, Direction dir, Bounding bound) {
        ScanContext scanCtx = scanBuilder()
            .startKey(start)
            .pageSize(pageSize)
            .dir(dir)
            .bound(bound)
            .build();
        return scan(scanCtx);
    }

    /**
     * Begins a scan starting at {@code start} using the specified direction, retrieving a maximum of {@code pageSize}
     * rows.  The page will start at or around {@code start}, inclusively or exclusively based on the provided
     * {@code bound}.  If the row at {@code start} does not exist, the page will begin with the closest row that follows
     * it.
     *
     * @param start    the point at which the scan should start
     * @param pageSize the maximum number of rows to retrieve
     * @param dir      the direction of the scan
     * @param bound    whether to start at {@code start} or one row after it
     */
    public ScanPage<V> beginScanAt(K start, int pageSize, Direction dir, PaginationDirection pageDir, Bounding bound) {
        ScanContext scanCtx = scanBuilder()
            .startKey(start)
            .pageSize(pageSize)
            .dir(dir)
            .pageDir(pageDir)
            .bound(bound)
            .build();
        return scan(scanCtx);
    }

    /**
     * Begins a prefix scan with the given keys starting at the beginning, retrieving a maximum of {@code pageSize}
     * rows. The caller is responsible for ensuring that {@code prefix} is a valid prefix of the keys in this bucket.
     * The scan will return all documents starting at the front of the table whose keys start with {@code prefix}
     *
     * @param prefix a set of key columns that are a prefix of the bucket's keys
     */
    public ScanPage<V> beginPrefixScan(K prefix, int pageSize) {
        // Unlike beginPrefixScanAt with direction and bounding, these overloads require a prefix.
        Preconditions.checkNotNull(prefix, "prefix of the key columns must not be null");
        return doBeginPrefixScan(Optional.empty(), Optional.of(prefix), pageSize,
            DEFAULT_DIRECTION, DEFAULT_PAGINATION_DIRECTION, DEFAULT_BOUNDING);
    }


    /**
     * Begins a prefix scan with the given keys starting at the beginning, retrieving a maximum of {@code pageSize}
     * rows. The caller is responsible for ensuring that {@code prefix} is a valid prefix of the keys in this bucket.
     * The scan will return all documents starting at the front of the table whose keys start with {@code prefix}
     *
     * @param prefix a set of key columns that are a prefix of the bucket's keys
     */
    public ScanPage<V> beginPrefixScan(K prefix, int pageSize, Direction dir) {
        Preconditions.checkNotNull(prefix, "prefix of the key columns must not be null");
        return doBeginPrefixScan(Optional.empty(), Optional.of(prefix), pageSize,
                dir, DEFAULT_PAGINATION_DIRECTION, DEFAULT_BOUNDING);
    }

    /**
     * Begins a prefix scan with the given keys starting at the beginning, retrieving a maximum of {@code pageSize}
     * rows. The caller is responsible for ensuring that {@code prefix} is a valid prefix of the keys in this bucket.
     * The scan will return all documents starting at the front of the table whose keys start with {@code prefix}
     *
     * @param prefix a set of key columns that are a prefix of the bucket's keys
     */
    public ScanPage<V> beginPrefixScan(K prefix, int pageSize, Direction dir, PaginationDirection pageDir) {
        Preconditions.checkNotNull(prefix, "prefix of the key columns must not be null");
        return doBeginPrefixScan(Optional.empty(), Optional.of(prefix), pageSize, dir, pageDir, DEFAULT_BOUNDING);
    }

    /**
     * Begins a prefix scan with the given keys starting at the beginning, retrieving a maximum of {@code pageSize}
     * rows. The caller is responsible for ensuring that {@code prefix} is a valid prefix of the keys in this bucket.
     * The scan will return all documents starting at the front of the table whose keys start with {@code prefix}
     *
     * @param prefix a set of key columns that are a prefix of the bucket's keys
     */
    public ScanPage<V> beginPrefixScan(K prefix, Long scanTxnTimestamp,
                                       int pageSize, Direction dir, Bounding bound) {
        Preconditions.checkNotNull(prefix, "prefix of the key columns must not be null");
        return doBeginPrefixScan(Optional.empty(), Optional.of(prefix), scanTxnTimestamp,
                pageSize, dir, DEFAULT_PAGINATION_DIRECTION, bound);
    }

    /**
     * Begins a prefix scan with the given keys starting at the beginning, retrieving a maximum of {@code pageSize}
     * rows. The caller is responsible for ensuring that {@code prefix} is a valid prefix of the keys in this bucket.
     * The scan will return all documents starting at the front of the table whose keys start with {@code prefix}
     *
     * @param prefix a set of key columns that are a prefix of the bucket's keys
     */
    public ScanPage<V> beginPrefixScan(K prefix, Long scanTxnTimestamp, int pageSize, Direction dir,
                                       PaginationDirection pageDir, Bounding bound) {
        Preconditions.checkNotNull(prefix, "prefix of the key columns must not be null");
        return doBeginPrefixScan(Optional.empty(), Optional.of(prefix), scanTxnTimestamp, pageSize, dir, pageDir, bound);
    }

    /**
     * Begins a prefix scan with the given keys starting at the position specified by {@code start},
     * retrieving a maximum of {@code pageSize} rows. The caller is responsible for ensuring
     * that {@code prefix} is a valid prefix of the keys in this bucket.
     *
     * @param start    the point at which the scan should start
     * @param prefix   a set of key columns that are a prefix of the bucket's keys
     * @param pageSize the maximum number of rows to return
     */
    public ScanPage<V> beginPrefixScanAt(K start, K prefix, int pageSize) {
        Preconditions.checkNotNull(start, "start key must not be null");
        Preconditions.checkNotNull(prefix, "prefix of the key columns must not be null");
        return doBeginPrefixScan(Optional.of(start), Optional.of(prefix), pageSize,
                DEFAULT_DIRECTION, DEFAULT_PAGINATION_DIRECTION, DEFAULT_BOUNDING);
    }

    /**
     * Begins a prefix scan with the given keys starting at the position specified by {@code start},
     * retrieving a maximum of {@code pageSize} rows. The caller is responsible for ensuring
     * that {@code prefix} is a valid prefix of the keys in this bucket.
     *
     * @param start    the point at which the scan should start
     * @param prefix   a set of key columns that are a prefix of the bucket's keys
     * @param pageSize the maximum number of rows to return
     */
    public ScanPage<V> beginPrefixScanAt(K start, K prefix, int pageSize, Direction dir, Bounding bound) {
        Preconditions.checkNotNull(start, "start key must not be null");
        // The prefix may be null here, which gives a plain scan from start with no prefix
        // restriction.
        return doBeginPrefixScan(Optional.of(start), Optional.ofNullable(prefix), pageSize,
                dir, DEFAULT_PAGINATION_DIRECTION, bound);
    }

    /**
     * Begins a prefix scan with the given keys starting at the position specified by {@code start},
     * retrieving a maximum of {@code pageSize} rows. The caller is responsible for ensuring
     * that {@code prefix} is a valid prefix of the keys in this bucket.
     *
     * @param start    the point at which the scan should start
     * @param prefix   a set of key columns that are a prefix of the bucket's keys
     * @param pageSize the maximum number of rows to return
     */
    public ScanPage<V> beginPrefixScanAt(K start, K prefix, int pageSize, Direction dir,
                                         PaginationDirection pageDir, Bounding bound) {
        Preconditions.checkNotNull(start, "start key must not be null");
        return doBeginPrefixScan(Optional.of(start), Optional.ofNullable(prefix), pageSize, dir, pageDir, bound);
    }

    public ScanPage<V> scanFrom(K start, Long timestamp, int pageSize) {
        return scanFrom(start, timestamp, pageSize, DEFAULT_DIRECTION, DEFAULT_PAGINATION_DIRECTION, DEFAULT_BOUNDING);
    }

    public ScanPage<V> scanFrom(K start, Long timestamp, int pageSize, Direction dir) {
        return scanFrom(start, timestamp, pageSize, dir, DEFAULT_PAGINATION_DIRECTION, DEFAULT_BOUNDING);
    }

    public ScanPage<V> scanFrom(K start, Long timestamp, int pageSize, Direction dir, PaginationDirection pageDir) {
        return scanFrom(start, timestamp, pageSize, dir, pageDir, DEFAULT_BOUNDING);
    }

    public ScanPage<V> scanFrom(K start, Long timestamp, int pageSize, Bounding bound) {
        return scanFrom(start, timestamp, pageSize, DEFAULT_DIRECTION, DEFAULT_PAGINATION_DIRECTION, bound);
    }

    public ScanPage<V> scanFrom(K start, Long timestamp, int pageSize, Direction dir, Bounding bound) {
        Preconditions.checkNotNull(start, "start key must not be null");
        Preconditions.checkNotNull(timestamp, "timestamp must not be null");

        // The pagination direction is not set, so the builder's default applies.
        ScanContext scanCtx = scanBuilder()
                .timestamp(timestamp)
                .startKey(start)
                .pageSize(pageSize)
                .dir(dir)
                .bound(bound)
                .build();
        return scan(scanCtx);
    }

    public ScanPage<V> scanFrom(K start, Long timestamp, int pageSize, Direction dir,
                                PaginationDirection pageDir, Bounding bound) {
        Preconditions.checkNotNull(start, "start key must not be null");
        Preconditions.checkNotNull(timestamp, "timestamp must not be null");
        ScanContext scanCtx = scanBuilder()
                .timestamp(timestamp)
                .startKey(start)
                .pageSize(pageSize)
                .dir(dir)
                .pageDir(pageDir)
                .bound(bound)
                .build();
        return scan(scanCtx);
    }


    public ScanPage<V> beginPrefixScanAt(K start, K prefix, Long scanTxnTimestamp, int pageSize) {
        Preconditions.checkNotNull(start, "start key must not be null");
        Preconditions.checkNotNull(prefix, "prefix of the key columns must not be null");
        return doBeginPrefixScan(Optional.of(start), Optional.of(prefix), scanTxnTimestamp,
                pageSize, DEFAULT_DIRECTION, DEFAULT_PAGINATION_DIRECTION, DEFAULT_BOUNDING);
    }

    /**
     * pageSize must be positive and timestamp and bounding non-null. These are checked again here
     * because this method is fed from tokens as well as builders.
     */
    private ScanPage<V> scan(Long timestamp, int pageSize, ColumnValueSet keyColumns, ColumnValueSet prefixColumns,
                             Direction dir, PaginationDirection pageDirection, Bounding bounding) {
        Preconditions.checkNotNull(timestamp, "timestamp must not be null");
        Preconditions.checkNotNull(bounding, "bounding must not be null");
        Preconditions.checkArgument(pageSize > 0, "pageSize must be positive");

        ColumnSetDescription index = getIndex();
        Bucket bucket = getBucket().bucket();
        // Backward pages read the bucket against the requested order, and the rows are flipped
        // back below. For example, dir=ASC with BACKWARD scans DESC from the token's start, then
        // reverses the rows.
        Direction scanDirection = (pageDirection == PaginationDirection.FORWARD) ? dir : dir.reverse();
        // Prefix columns that were not supplied are written as NOT_PRESENT, so a partial prefix
        // survives into both continuation tokens. The same map goes into every token built below.
        Map<String, Object> intermediatePrefixKeys = keyWriter.writeIntermediate(prefixColumns, NullableValue.NOT_PRESENT);

        final BucketScanResult scanResult = bucket.scanValues(
                timestamp, pageSize, scanDirection, index, keyColumns, bounding, prefixColumns);
        try (ReadResult results = scanResult.getRows()) {
            // Rows are copied while the ReadResult is still open, because the try block closes it
            // before the page is returned.
            List<ColumnValueSet> cvsResults = ImmutableList.copyOf(results);
            // After this reversal the list is always in the caller's direction. Index 0 anchors
            // the backward token and the last index anchors the forward token, whichever way the
            // scan ran.
            if (pageDirection == PaginationDirection.BACKWARD) {
                cvsResults = Lists.reverse(cvsResults);
            }
            Optional<PaginationToken> backwardToken;
            //need to add previous token for forward pagination
            if (pageDirection == PaginationDirection.FORWARD) {
                Map<String, Object> intermediateNextKeys;
                if (cvsResults.size() == 0) {
                    intermediateNextKeys = null;
                } else {
                    intermediateNextKeys = writeIntermediateNextKeys(cvsResults.get(0));
                }
                // The token keeps the caller's original dir and changes only the pagination
                // direction. The scan direction is then derived again from dir on the next call.
                backwardToken = Optional.of(
                        new PaginationToken(
                                intermediateNextKeys,
                                intermediatePrefixKeys,
                                scanResult.getTransactionId(),
                                pageSize,
                                // continuation tokens always use exclusive bounding
                                Bounding.EXCLUSIVE,
                                dir,
                                PaginationDirection.BACKWARD,
                                index.getName(),
                                bucket.getDescription().getName(),
                                index.getIndexID(),
                                bucket.getID()));
            } else {
                // On a backward page, no rows means nothing lies further back, so no backward
                // token is offered.
                if (cvsResults.size() == 0) {
                    backwardToken = Optional.empty();
                } else {
                    Map<String, Object> intermediateNextKeys = writeIntermediateNextKeys(cvsResults.get(0));
                    backwardToken = Optional.of(
                            new PaginationToken(
                                    intermediateNextKeys,
                                    intermediatePrefixKeys,
                                    scanResult.getTransactionId(),
                                    pageSize,
                                    Bounding.EXCLUSIVE,
                                    dir,
                                    PaginationDirection.BACKWARD,
                                    index.getName(),
                                    bucket.getDescription().getName(),
                                    index.getIndexID(),
                                    bucket.getID()));
                }
            }
            Optional<PaginationToken> forwardToken;
            // This mirrors the backward-token logic. A backward page always allows paging forward
            // again, while an empty forward page ends the scan.
            if (pageDirection == PaginationDirection.BACKWARD) {
                Map<String, Object> intermediateNextKeys;
                if (cvsResults.size() == 0) {
                    intermediateNextKeys = null;
                } else {
                    intermediateNextKeys = writeIntermediateNextKeys(cvsResults.get(cvsResults.size() - 1));
                }
                // Exclusive bounding on the last row's keys keeps the next page from repeating
                // that row.
                forwardToken = Optional.of(
                        new PaginationToken(
                                intermediateNextKeys,
                                intermediatePrefixKeys,
                                scanResult.getTransactionId(),
                                pageSize,
                                Bounding.EXCLUSIVE,
                                dir,
                                PaginationDirection.FORWARD,
                                index.getName(),
                                bucket.getDescription().getName(),
                                index.getIndexID(),
                                bucket.getID()));
            } else {
                if (cvsResults.size() == 0) {
                    forwardToken = Optional.empty();
                } else {
                    Map<String, Object> intermediateNextKeys =
                            writeIntermediateNextKeys(cvsResults.get(cvsResults.size() - 1));

                    forwardToken = Optional.of(
                            new PaginationToken(
                                    intermediateNextKeys,
                                    intermediatePrefixKeys,
                                    scanResult.getTransactionId(),
                                    pageSize,
                                    Bounding.EXCLUSIVE,
                                    dir,
                                    PaginationDirection.FORWARD,
                                    index.getName(),
                                    bucket.getDescription().getName(),
                                    index.getIndexID(),
                                    bucket.getID()));
                }
            }

            // Rows are mapped to values only after the tokens are built, and the values keep the
            // reversed order computed above.
            List<V> values = cvsResults.stream()
                    .map(valueMapping::readValue)
                    .collect(Collectors.toList());

            // The page reports the transaction id of this bucket scan, the same id placed into
            // both tokens.
            return new ScanPage<>(values, scanResult.getTransactionId(), forwardToken, backwardToken);
        }
    }
    /**
     * Given a set of columns that represent a row on a page, compute the columns that should be
     * used as the next start key using the provided index.
     *
     * @param nextStartCvs - columns of a row on a page
     * @return the intermediate key columns
     */
    private Map<String, Object> writeIntermediateNextKeys(ColumnValueSet nextStartCvs) {
        ColumnSetDescription index = getIndex();
        Map<String, Object> intermediateNextKeys = new HashMap<>();
        Map<String, Object> indexKeys = keyWriter.writeIntermediate(
                nextStartCvs.copy(index), NullableValue.NULL);

        for (Map.Entry<String, Object> me : indexKeys.entrySet()) {
            if (index.getColumnNames().contains(me.getKey())) {
                intermediateNextKeys.put(me.getKey(), me.getValue());
            }
        }

        // A non-unique index key can match many rows, so the row's hash-range key columns are
        // added to pin an exact position for the next page. scan(ScanContext) merges them back in
        // the same way.
        if (!index.isUnique()) {
            ColumnSetDescription hrkIndex =
                    getBucket().bucket().getDescription().getRowDescription().getHashRangeKeyDescriptions();

            Map<String, Object> intermediateNextHashRangeKeys =
                    valueMapping.keyMapping().writeIntermediate(nextStartCvs.copy(hrkIndex));

            //overwrite any populated index keys with their physical counterpart
            intermediateNextKeys.putAll(intermediateNextHashRangeKeys);
        }
        // Read-only because the map is embedded in a PaginationToken.
        return Collections.unmodifiableMap(intermediateNextKeys);
    }

    protected ScanPage<V> doBeginPrefixScan(Optional<K> startHashKey, Optional<K> indexKeyPrefix,
                                            int pageSize, Direction dir, PaginationDirection pageDir,
                                            Bounding bound) {
        // -1 is the timestamp value that scan(ScanContext) accepts as "now", alongside
        // non-negative timestamps.
        return doBeginPrefixScan(startHashKey, indexKeyPrefix, -1L, pageSize, dir, pageDir, bound);
    }

    protected ScanPage<V> doBeginPrefixScan(Optional<K> startHashKey, Optional<K> indexKeyPrefix, Long scanTxnTimestamp,
                                            int pageSize, Direction dir, PaginationDirection pageDir, Bounding bound) {
        Preconditions.checkNotNull(startHashKey, "startHashKey must not be null");
        Preconditions.checkNotNull(indexKeyPrefix, "indexKeyPrefix must not be null");
        Preconditions.checkNotNull(dir, "Direction must not be null");
        Preconditions.checkNotNull(pageDir, "PaginationDirection must not be null");
        Preconditions.checkNotNull(bound, "Bounding must not be null");
        Preconditions.checkArgument(pageSize > 0, "pageSize must be positive");

        // An empty Optional becomes a null start key or prefix in the context, which means no
        // start position or no prefix.
        ScanContext ctx = scanBuilder()
                .startKey(startHashKey.orElse(null))
                .prefix(indexKeyPrefix.orElse(null))
                .timestamp(scanTxnTimestamp)
                .pageSize(pageSize)
                .dir(dir)
                .pageDir(pageDir)
                .bound(bound)
                .build();
        return scan(ctx);
    }

    /**
     * Rejects a token issued by a different bucket or index. Names are compared ignoring case,
     * while ids must match exactly, so a same-named bucket or index with another id still fails.
     */
    protected void validatePaginationToken(PaginationToken pt) {
        Bucket bucket = this.getBucket().bucket();
        ColumnSetDescription index = this.getIndex();

        if (!bucket.getDescription().getName().equalsIgnoreCase(pt.bucketName())) {
            throw new InvalidPaginationTokenException(String.format("PaginationToken bucket name %s " +
                "doesn't match bucket %s", pt.bucketName(), bucket.getDescription().getName()));
        }
        if (!index.getName().equalsIgnoreCase(pt.indexName())) {
            throw new InvalidPaginationTokenException(String.format("PaginationToken index name %s " +
                "doesn't match index %s", pt.indexName(), index.getName()));
        }
        if (bucket.getID() != pt.bucketId()) {
            throw new InvalidPaginationTokenException(String.format("PaginationToken bucket id %d " +
                "doesn't match bucket id %d", pt.bucketId(), bucket.getID()));
        }
        if (index.getIndexID() != pt.indexId()) {
            throw new InvalidPaginationTokenException(String.format("PaginationToken index id %d " +
                "doesn't match index id %d", pt.indexId(), index.getIndexID()));
        }
    }

    public ScanPage<V> scan(ScanContext scan) {
        Preconditions.checkNotNull(scan, "Provided context must not be null");
        Preconditions.checkArgument(scan.getPageSize() > 0, "pageSize must be positive");
        // Only -1 or a non-negative value passes. Any other negative timestamp is rejected before
        // any bucket access.
        Preconditions.checkArgument(scan.getTimestamp() == -1 || scan.getTimestamp() >= 0,
                "Scan timestamp must be TIMESTAMP_NOW or a non-negative value");

        ColumnValueSet startKey = scan.getStartKey();
        ColumnValueSet prefix = scan.getPrefix();
        PaginationToken pt = scan.getPaginationToken();
        // A token replaces any start key and prefix in the context. It is validated first so its
        // keys are never decoded against the wrong index.
        if (pt != null) {
            validatePaginationToken(pt);
            ColumnValueSet indexStart = keyWriter.toColumns(pt.start());
            // For a non-unique index the token's start holds hash-range columns as well.
            // replaceFrom overlays them on the index columns, matching writeIntermediateNextKeys.
            if (!getIndex().isUnique()) {
                ColumnValueSet hashRangeStart = getBucket().mapping().keyMapping().toColumns(pt.start());
                startKey = ColumnValueSet.replaceFrom(indexStart, hashRangeStart);
            } else {
                startKey = indexStart;
            }
            // The token's prefix was written with NOT_PRESENT markers and is read back through the
            // same key writer.
            prefix = keyWriter.toColumns(pt.prefix());
        }

        long timestamp = scan.getTimestamp();
        return scan(timestamp, scan.getPageSize(), startKey, prefix, scan.getDir(), scan.getPageDir(), scan.getBound());
    }

    public Stream<V> stream() {
        return streamOf(scanBuilder().build());
    }

    public Stream<V> streamOf(ScanContext scan) {
        // Pages are flattened in order into a single stream of values.
        return paginatedStreamOf(scan).flatMap(p -> p.results().stream());
    }

    /**
     * The first page is fetched as soon as this method is called, because scan(scan) runs before
     * the iterator is built. Later pages follow through the iterator.
     */
    public Stream<ScanPage<V>> paginatedStreamOf(ScanContext scan) {
        return new ScanPageIterator<>(this, scan(scan))
                .paginatedStream();
    }

    public ScanContextBuilder scanBuilder() {
        return new ScanContextBuilder();
    }

    /**
     * This is a non-static inner class so it can convert typed keys with this Scannable's key
     * writer before storing them in the context.
     */
    public class ScanContextBuilder extends ScanContext.Builder<ScanContextBuilder> {
        public ScanContextBuilder startKey(K startKey) {
            super.startKey(keyWriter().toColumns(startKey));
            return this;
        }

        public ScanContextBuilder prefix(K prefix) {
            // Columns missing from a partial key are marked NOT_PRESENT, which lets a key object
            // act as a prefix. A start key is converted without this marker.
            super.prefix(keyWriter().toColumns(prefix, NullableValue.NOT_PRESENT));
            return this;
        }
    }
}
