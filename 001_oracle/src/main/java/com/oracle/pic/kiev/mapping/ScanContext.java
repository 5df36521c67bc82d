package com.oracle.pic.kiev.mapping;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.ColumnValueSet;
import lombok.Value;

import java.beans.ConstructorProperties;

/**
 * A ScanContext object is stored in 1 or more pages of a scan result as part of the PaginationToken
 * This allows the caller to make the call multiple times using the PaginationToken for subsequent pages
 */
@Value
public class ScanContext {
    public static final int DEFAULT_SCAN_PAGE_SIZE = 1000;
    public static final Bucket.Direction DEFAULT_DIRECTION = Bucket.Direction.ASCENDING;
    public static final Bucket.Bounding DEFAULT_BOUNDING = Bucket.Bounding.INCLUSIVE;
    public static final PaginationDirection DEFAULT_PAGINATION_DIRECTION = PaginationDirection.FORWARD;

    /**
     * Timestamp at which the scan happens
     */
    private final long timestamp;

    /**
     * The number of results to return in a single page
     */
    private final int pageSize;

    /**
     * If set, the key to start scanning from
     */
    private final ColumnValueSet startKey;

    private final ColumnValueSet prefix;

    /**
     * The Direction to return the results
     */
    private final Bucket.Direction dir;

    /**
     * The PaginationDirection when producing the next pages
     */
    private final PaginationDirection pageDir;

    /**
     * The Bounding when producing the first page
     */
    private final Bucket.Bounding bound;

    /**
     * The pagination token, used as opaque data to continue the scan
     */
    private final PaginationToken paginationToken;

    /**
     * The names must stay in the same order as the constructor parameters, so tools reading this
     * annotation bind each property to the right argument.
     */
    @ConstructorProperties({"timestamp", "pageSize", "startKey", "prefix", "dir", "pageDir", "bound", "paginationToken"})
    private ScanContext(long timestamp, int pageSize, ColumnValueSet startKey, ColumnValueSet prefix,
            Bucket.Direction dir, PaginationDirection pageDir, Bucket.Bounding bound, PaginationToken paginationToken) {
        this.timestamp = timestamp;
        this.pageSize = pageSize;
        this.startKey = startKey;
        this.prefix = prefix;
        this.dir = dir;
        this.pageDir = pageDir;
        this.bound = bound;
        this.paginationToken = paginationToken;
    }

    private static Builder<Builder> builder() {
        return new Builder<>();
    }

    /**
     * Starts a builder from a token: timestamp, page size, direction, pagination direction and
     * bound are copied from it, and the token itself is kept so the scan resumes from it. startKey
     * and prefix stay null.
     */
    public static Builder fromPaginationToken(PaginationToken t) {
        return builder()
                .timestamp(t.timestamp())
                .pageSize(t.getPageSize())
                .dir(t.direction())
                .pageDir(t.paginationDirection())
                .bound(t.bound())
                .paginationToken(t);
    }

    /**
     * Builder for ScanContext
     */
    public static class Builder<T extends Builder> {
        // -1 stands for TIMESTAMP_NOW
        private long timestamp = -1L;
        private int pageSize = DEFAULT_SCAN_PAGE_SIZE;
        private ColumnValueSet startKey = null;
        private ColumnValueSet prefix = null;
        private Bucket.Direction dir = DEFAULT_DIRECTION;
        private PaginationDirection pageDir = DEFAULT_PAGINATION_DIRECTION;
        private Bucket.Bounding bound = DEFAULT_BOUNDING;
        private PaginationToken paginationToken = null;

        public T timestamp(long timestamp) {
            this.timestamp = timestamp;
            return getThis();
        }

        public T pageSize(int pageSize) {
            this.pageSize = pageSize;
            return getThis();
        }

        public T dir(Bucket.Direction dir) {
            this.dir = dir;
            return getThis();
        }

        public T pageDir(PaginationDirection pageDir) {
            this.pageDir = pageDir;
            return getThis();
        }

        public T bound(Bucket.Bounding bound) {
            this.bound = bound;
            return getThis();
        }

        /**
         * Unchecked cast. It holds only when T is this builder's own class, so a subclass must
         * name itself as T for chained setters to keep its type.
         */
        private T getThis() {
            return (T) this;
        }

        /**
         * startKey, prefix and the token can be set only from this package or a subclass. Public
         * callers get them only through fromPaginationToken.
         */
        protected T startKey(ColumnValueSet startKey) {
            this.startKey = startKey;
            return getThis();
        }

        protected T prefix(ColumnValueSet prefix) {
            this.prefix = prefix;
            return getThis();
        }

        protected T paginationToken(PaginationToken t) {
            this.paginationToken = t;
            return getThis();
        }

        public ScanContext build() {
            // -1 is the only negative value accepted, meaning TIMESTAMP_NOW. Any other negative
            // value, such as -2, fails here.
            Preconditions.checkArgument(timestamp == -1L || timestamp >= 0,
                    "Timestamp %d should be non-negative or equal to TIMESTAMP_NOW", timestamp);
            // A page size of zero or below is rejected. An unset builder uses 1000.
            Preconditions.checkArgument(pageSize > 0, "Page size must be positive");
            Preconditions.checkNotNull(dir, "Direction must not be null");
            Preconditions.checkNotNull(pageDir, "PaginationDirection must not be null");
            Preconditions.checkNotNull(bound, "Bounding must not be null");
            // startKey, prefix and paginationToken are not checked and may be null.
            return new ScanContext(timestamp, pageSize, startKey, prefix, dir, pageDir, bound, paginationToken);
        }
    }
}
