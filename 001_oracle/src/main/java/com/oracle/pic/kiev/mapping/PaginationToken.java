/*
 * Holds the state needed to resume a bucket scan: the last key read, an optional prefix, the
 * snapshot timestamp, page size, bound, both directions, and the names and IDs of the bucket and
 * index. Jackson writes the token through the annotated accessors and rebuilds it through the
 * annotated constructor, which validates every field except start and prefix. The blur methods
 * swap in a new timestamp by running that same constructor. The nested self-typed Builder collects
 * fields from a bucket and index, or from an existing token via copy, and build runs the same
 * checks.
 */
package com.oracle.pic.kiev.mapping;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.ColumnSetDescription;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Captures all the state needed to resume a scanner from the point where
 * we left off over a bucket, fetching the next "page" of data.
 */
@EqualsAndHashCode
public class PaginationToken {

    /**
     * Minus one is the only negative timestamp the constructor accepts; the scan utilities replace
     * it with the data store's current transaction ID when the scan actually runs.
     */
    @Deprecated
    public static final Long TIMESTAMP_NOW = -1L;
    /**
     * Column name to value map of the last key read; no null check is applied, so a token may
     * carry a null start.
     */
    private final Map<String, Object> start;
    /**
     * Column name to value map of the scan prefix, also not null-checked.
     */
    private final Map<String, Object> prefix;
    private final Long timestamp;

    /**
     * The timestamp of the snapshot we are scanning in.
     */
    @JsonProperty("ts")
    public Long timestamp() {
        return timestamp;
    }

    /**
     * The last row key we fetched in a scan.
     */
    @JsonProperty("start")
    public Map<String, Object> start() {
        return start;
    }

    /**
     * This is used to scan over a prefix of the index.
     */
    @JsonProperty("prefix")
    public Map<String, Object> prefix() {
        return prefix;
    }

    /**
     * The maximum number of rows to read in this scan.
     */
    @Getter(onMethod = @__(@JsonProperty("pageSize")))
    private int pageSize;


    @Deprecated
    public void setPageSize(int pageSize) {
        Preconditions.checkArgument(pageSize > 0, "Page size must be positve");
        // pageSize is the one non-final field, and equals and hashCode include it, so changing it
        // here alters equality and hash for a token already stored in a hash set or map.
        this.pageSize = pageSize;
    }
    /**
     * The edge of the range of the bucket we are scanning.
     */
    @JsonProperty("bound")
    public Bucket.Bounding bound() {
        return bound;
    }

    /**
     * The direction in which we fetch rows from the bucket.
     */
    @JsonProperty("dir")
    public Bucket.Direction direction() {
        return bucketDirection;
    }

    // The direction we iterate through the pages
    @JsonProperty("pageDir")
    PaginationDirection paginationDirection() {
        return paginationDirection;
    }

    /**
     * The two names and two IDs are compared with the live bucket and index before a scan resumes;
     * names match ignoring case.
     */
    @JsonProperty("indexName")
    public String indexName() {
        return indexName;
    }

    @JsonProperty("bucketName")
    public String bucketName() {
        return bucketName;
    }

    @JsonProperty("indexId")
    public Long indexId() {
        return indexId;
    }

    @JsonProperty("bucketId")
    public Long bucketId() {
        return bucketId;
    }

    private final Bucket.Bounding bound;
    private final Bucket.Direction bucketDirection;
    private final PaginationDirection paginationDirection;
    private final String bucketName;
    private final String indexName;
    private final Long bucketId;
    private final Long indexId;

    /**
     * Package-private, so outside this package tokens come from Jackson or from a Builder
     * subclass.
     */
    @JsonCreator
    PaginationToken(@JsonProperty("start")
                    Map<String, Object> start,
                    @JsonProperty("prefix")
                    Map<String, Object> prefix,
                    @JsonProperty("ts")
                    Long ts,
                    @JsonProperty("pageSize")
                    int pageSize,
                    @JsonProperty("bound")
                       Bucket.Bounding bound,
                    @JsonProperty("dir")
                       Bucket.Direction bucketDirection,
                    @JsonProperty("pageDir")
                       PaginationDirection paginationDirection,
                    @JsonProperty("indexName")
                       String indexName,
                    @JsonProperty("bucketName")
                       String bucketName,
                    @JsonProperty("indexId")
                       Long indexId,
                    @JsonProperty("bucketId")
                       Long bucketId) {
        this.start = start;
        this.prefix = prefix;

        // The null check comes first, because auto-unboxing a null ts in the comparison would
        // throw NullPointerException. For example, 0 and 42 pass, -1 passes as TIMESTAMP_NOW, and
        // -5 throws IllegalArgumentException.
        Preconditions.checkArgument(
                (ts != null && (ts >= 0 || ts.equals(TIMESTAMP_NOW)))
                , "timestamp must be non-negative or TIMESTAMP_NOW"
        );
        this.timestamp = ts;

        Preconditions.checkArgument(pageSize > 0, "pageSize must be positive");
        this.pageSize = pageSize;
        // checkNotNull returns its argument, so each check and assignment happen in one step.
        this.bound = Preconditions.checkNotNull(bound, "bucket bounding must not be null");
        this.bucketDirection = Preconditions.checkNotNull(bucketDirection, "bucketDirection must not be null");
        this.paginationDirection = Preconditions.checkNotNull(paginationDirection, "paginationDirection must not be null");
        this.indexName = Preconditions.checkNotNull(indexName, "indexName must not be null");
        this.bucketName = Preconditions.checkNotNull(bucketName, "bucketName must not be null");
        this.indexId = Preconditions.checkNotNull(indexId, "indexId must not be null");
        this.bucketId = Preconditions.checkNotNull(bucketId, "bucketId must not be null");
    }

    /**
     * return a PaginationToken with all values the same except a new timestamp.
     */
    public PaginationToken blur(long timestamp){
    	// Because this goes through the validating constructor, blur(-5) throws just as
    	// deserializing such a token would.
    	return new PaginationToken(start, prefix, timestamp, pageSize, bound, bucketDirection, paginationDirection, indexName, bucketName, indexId, bucketId);
    }

    public PaginationToken blur(){
        // The long parameter receives the unboxed -1 sentinel.
        return blur(TIMESTAMP_NOW);
    }

    /**
     * B is the concrete subclass, which lets copy return that subclass type; the other setters
     * return Builder<B>.
     */
    public abstract static class Builder<B extends Builder<B>> {

        private Map<String, Object> start;
        private Map<String, Object> prefix;
        private Long timestamp;
        private Integer pageSize;
        private Bucket.Bounding bound;
        private Bucket.Direction bucketDirection;
        /**
         * Defaults to FORWARD unless copy overwrites it.
         */
        private PaginationDirection paginationDirection = PaginationDirection.FORWARD;
        private String indexName;
        private String bucketName;
        private Long indexId;
        private Long bucketId;

        /**
         * Fills only the four identity fields; timestamp, pageSize, bound and direction must be
         * set before build.
         */
        protected Builder(Bucket bucket, ColumnSetDescription index) {
            indexName = index.getName();
            indexId = index.getIndexID();
            bucketName = bucket.getDescription().getName();
            bucketId = bucket.getID();
        }

        public Builder<B> timestamp(Long ts) {
            this.timestamp = ts;
            return this;
        }

        public Builder<B> pageSize(Integer size) {
            this.pageSize = size;
            return this;
        }

        public Builder<B> bounding(Bucket.Bounding bounding) {
            this.bound = bounding;
            return this;
        }

        public Builder<B> direction(Bucket.Direction direction) {
            this.bucketDirection = direction;
            return this;
        }

        public PaginationToken build() {
            // If pageSize was never set, unboxing the null Integer throws NullPointerException
            // before the constructor's positivity check can run.
            return new PaginationToken(start, prefix, timestamp, pageSize, bound, bucketDirection, paginationDirection, indexName, bucketName, indexId, bucketId);
        }

        protected Builder<B> start(Map<String, Object> start) {
            this.start = start;
            return this;
        }

        protected Builder<B> prefix(Map<String, Object> prefix) {
            this.prefix = prefix;
            return this;
        }

        /**
         * Overwrites every field, including the bucket and index identity taken from the builder's
         * constructor, so the copied token's identity wins.
         */
        protected B copy(PaginationToken pt) {
            this.start = pt.start;
            this.prefix = pt.prefix;
            this.timestamp = pt.timestamp;
            this.pageSize = pt.pageSize;
            this.bound = pt.bound;
            this.bucketDirection = pt.bucketDirection;
            this.paginationDirection = pt.paginationDirection;
            this.indexName = pt.indexName;
            this.bucketName = pt.bucketName;
            this.indexId = pt.indexId;
            this.bucketId = pt.bucketId;
            // This cast is unchecked and is correct only when the subclass passes itself as B.
            return (B) this;
        }
    }

}
