/*
 * Immutable value describing one structural scan: the bucket and index to read, optional equality
 * and start-key column sets, bounding, direction, a point-in-time timestamp and a row limit.
 * Instances come from the nested Builder. Its build() forwards every field to the package-private
 * constructor, and its buildNormal() first demands that limit and asOfTimestamp have been set.
 * equals, hashCode and toString cover all eight fields, so two contexts built from equal settings
 * compare equal.
 */
package com.oracle.pic.kiev.db.scan;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.Bucket;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.db.OracleBucket;

import java.beans.ConstructorProperties;

import lombok.NonNull;

/**
 * ScanContext contains the information in a multi-part structural cursor (i.e. does not contain information related to
 * partitioning modes of the underlying table).
 *
 * asOfTimestamp and limit default to -1; buildNormal() requires both to be set to non-negative values.
 */
public final class ScanContext {
    @NonNull
    private final OracleBucket bucket;
    /**
     * Null is accepted here, as it is for startKey and bounding; the constructor checks only
     * bucket, index and direction.
     */
    private final ColumnValueSet equalsOnly;
    private final ColumnValueSet startKey;
    @NonNull
    private final ColumnSetDescription index;
    private final Bucket.Bounding bounding;
    @NonNull
    private final Bucket.Direction direction;
    /**
     * Stays -1 when built through build() without being set; only buildNormal() rules that out.
     */
    private final long asOfTimestamp;
    private final int limit;

    @ConstructorProperties({"bucket", "equalsOnly", "startKey", "index", "bounding", "direction", "asOfTimestamp",
            "limit"})
    ScanContext(@NonNull OracleBucket bucket, ColumnValueSet equalsOnly, ColumnValueSet startKey,
            @NonNull ColumnSetDescription index, Bucket.Bounding bounding, @NonNull Bucket.Direction direction,
            long asOfTimestamp, int limit) {
        // A builder missing bucket, index or direction fails at build time with a
        // NullPointerException naming the first missing field, checked in that order.
        if (bucket == null) {
            throw new NullPointerException("bucket");
        }
        if (index == null) {
            throw new NullPointerException("index");
        }
        if (direction == null) {
            throw new NullPointerException("direction");
        }
        this.bucket = bucket;
        this.equalsOnly = equalsOnly;
        this.startKey = startKey;
        this.index = index;
        this.bounding = bounding;
        this.direction = direction;
        this.asOfTimestamp = asOfTimestamp;
        this.limit = limit;
    }

    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public OracleBucket bucket() {
        return bucket;
    }

    public ColumnValueSet equalsOnly() {
        return equalsOnly;
    }

    public ColumnValueSet startKey() {
        return startKey;
    }

    @NonNull
    public ColumnSetDescription index() {
        return index;
    }

    public Bucket.Bounding bounding() {
        return bounding;
    }

    @NonNull
    public Bucket.Direction direction() {
        return direction;
    }

    public long asOfTimestamp() {
        return asOfTimestamp;
    }

    public int limit() {
        return limit;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ScanContext)) {
            return false;
        }
        ScanContext other = (ScanContext) o;
        Object thisBucket = bucket();
        Object otherBucket = other.bucket();
        // Two nulls count as equal, and null against non-null does not; otherwise the field's own
        // equals decides. The same pattern repeats for each object field, and the two primitives
        // are then compared by value.
        if (thisBucket == null ? otherBucket != null : !thisBucket.equals(otherBucket)) {
            return false;
        }
        Object thisEqualsOnly = equalsOnly();
        Object otherEqualsOnly = other.equalsOnly();
        if (thisEqualsOnly == null ? otherEqualsOnly != null : !thisEqualsOnly.equals(otherEqualsOnly)) {
            return false;
        }
        Object thisStartKey = startKey();
        Object otherStartKey = other.startKey();
        if (thisStartKey == null ? otherStartKey != null : !thisStartKey.equals(otherStartKey)) {
            return false;
        }
        Object thisIndex = index();
        Object otherIndex = other.index();
        if (thisIndex == null ? otherIndex != null : !thisIndex.equals(otherIndex)) {
            return false;
        }
        Object thisBounding = bounding();
        Object otherBounding = other.bounding();
        if (thisBounding == null ? otherBounding != null : !thisBounding.equals(otherBounding)) {
            return false;
        }
        Object thisDirection = direction();
        Object otherDirection = other.direction();
        if (thisDirection == null ? otherDirection != null : !thisDirection.equals(otherDirection)) {
            return false;
        }
        if (asOfTimestamp() != other.asOfTimestamp()) {
            return false;
        }
        if (limit() != other.limit()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field, multiplies by 59 and adds that field's hash, using 43
        // for a null field. Contexts that are equal by equals() therefore get the same hash.
        int result = 1;
        Object bucketValue = bucket();
        result = result * 59 + (bucketValue == null ? 43 : bucketValue.hashCode());
        Object equalsOnlyValue = equalsOnly();
        result = result * 59 + (equalsOnlyValue == null ? 43 : equalsOnlyValue.hashCode());
        Object startKeyValue = startKey();
        result = result * 59 + (startKeyValue == null ? 43 : startKeyValue.hashCode());
        Object indexValue = index();
        result = result * 59 + (indexValue == null ? 43 : indexValue.hashCode());
        Object boundingValue = bounding();
        result = result * 59 + (boundingValue == null ? 43 : boundingValue.hashCode());
        Object directionValue = direction();
        result = result * 59 + (directionValue == null ? 43 : directionValue.hashCode());
        long asOfTimestampValue = asOfTimestamp();
        // Folds the 64-bit timestamp into 32 bits by XORing its high half into its low half. For
        // 4,294,967,301 (2^32 + 5), the high half 1 XOR the low half 5 gives 4.
        result = result * 59 + (int) (asOfTimestampValue >>> 32 ^ asOfTimestampValue);
        result = result * 59 + limit();
        return result;
    }

    @Override
    public String toString() {
        return "ScanContext(bucket=" + bucket() + ", equalsOnly=" + equalsOnly() + ", startKey=" + startKey()
                + ", index=" + index() + ", bounding=" + bounding() + ", direction=" + direction() + ", asOfTimestamp="
                + asOfTimestamp() + ", limit=" + limit() + ")";
    }

    public static class Builder {
        private OracleBucket bucket;
        private ColumnValueSet equalsOnly;
        private ColumnValueSet startKey;
        private ColumnSetDescription index;
        private Bucket.Bounding bounding;
        private Bucket.Direction direction;
        /**
         * -1 marks the value as unset; build() passes it through unchanged, and buildNormal()
         * rejects it.
         */
        private long asOfTimestamp = -1;
        private int limit = -1;

        private Builder() {}

        /**
         * Copies all eight fields, so later setter calls yield a modified copy while the source
         * context is left untouched. A context whose limit or timestamp was left at -1 passes
         * those -1s on as well.
         */
        public Builder copyOf(ScanContext other) {
            return bucket(other.bucket())
                    .equalsOnly(other.equalsOnly())
                    .startKey(other.startKey())
                    .index(other.index())
                    .bounding(other.bounding())
                    .direction(other.direction())
                    .limit(other.limit())
                    .asOfTimestamp(other.asOfTimestamp());
        }

        /**
         * For example, limit 100 with asOfTimestamp still -1 fails the second check with
         * IllegalStateException. When both are 0 or more, the values go on to build(), which still
         * applies the null checks.
         */
        public ScanContext buildNormal() {
            Preconditions.checkState(this.limit >= 0, "limit (%s) must be non-negative.", this.limit);
            Preconditions.checkState(this.asOfTimestamp >= 0, "asOfTimestamp (%s) must be non-negative.", this.asOfTimestamp);
            return this.build();
        }

        public Builder bucket(OracleBucket bucket) {
            this.bucket = bucket;
            return this;
        }

        public Builder equalsOnly(ColumnValueSet equalsOnly) {
            this.equalsOnly = equalsOnly;
            return this;
        }

        public Builder startKey(ColumnValueSet startKey) {
            this.startKey = startKey;
            return this;
        }

        public Builder index(ColumnSetDescription index) {
            this.index = index;
            return this;
        }

        public Builder bounding(Bucket.Bounding bounding) {
            this.bounding = bounding;
            return this;
        }

        public Builder direction(Bucket.Direction direction) {
            this.direction = direction;
            return this;
        }

        public Builder asOfTimestamp(long asOfTimestamp) {
            this.asOfTimestamp = asOfTimestamp;
            return this;
        }

        public Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        /**
         * No range checks are made here, so an unset limit or timestamp reaches the context as -1.
         * The same builder can build repeatedly, and each call makes a new instance from the
         * current settings.
         */
        public ScanContext build() {
            return new ScanContext(bucket, equalsOnly, startKey, index, bounding, direction, asOfTimestamp, limit);
        }

        /**
         * Shows the raw builder state, including -1 for numbers not yet set.
         */
        @Override
        public String toString() {
            return "ScanContext.Builder(bucket=" + bucket + ", equalsOnly=" + equalsOnly + ", startKey=" + startKey
                    + ", index=" + index + ", bounding=" + bounding + ", direction=" + direction + ", asOfTimestamp="
                    + asOfTimestamp + ", limit=" + limit + ")";
        }
    }
}
