/*
 * Identifies one entry of one index in a bucket: the bucket and index IDs plus the values of the
 * indexed columns. The static factories copy just those columns out of a full row's
 * ColumnValueSet. Keys of unique indexes carry nothing more. For non-unique indexes, a row-index
 * key also copies the hash range key, and an only-index key sets a flag instead. Equality and
 * hashing work on IDs and values, while names appear only in toString and the getters.
 * comparatorFor orders keys belonging to a single bucket index.
 */
package com.oracle.pic.kiev.tx;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.BucketMetadata;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;

import java.util.Comparator;
import java.util.Objects;

public class BucketKey {
    private final long bucketID;                // Friendly id for bucket
    private final long indexID;
    private final String bucketName;
    private final String indexName;             // "HashRangeIndex" for the hash range key index
    private final ColumnValueSet key;           // Values of the indexed columns of this key's index
    /**
     * Non-null only when newForRowIndex builds the key for a non-unique index.
     */
    private final ColumnValueSet hashRangeKey;
    /**
     * Set true only by newForOnlyIndex for a non-unique index, and that key has no hash range key.
     */
    private final boolean anyHashRangeKeyMatches;

    private BucketKey(String bucketName, long bucketID, String indexName, long indexID, ColumnValueSet key, ColumnValueSet hashRangeKey, boolean anyHashRangeKeyMatches) {
        this.bucketName = bucketName;
        this.bucketID = bucketID;
        this.indexName = indexName;
        this.indexID = indexID;
        this.key = key;
        this.hashRangeKey = hashRangeKey;
        this.anyHashRangeKeyMatches = anyHashRangeKeyMatches;
    }

    /**
     * Treats the bucket's hash range key descriptions as the index, so newForUniqueIndex throws
     * IllegalArgumentException if they are not marked unique.
     */
    public static BucketKey newForHashRangeKey(BucketMetadata bucket, ColumnValueSet allValues) {
        ColumnSetDescription hrkIndex = bucket.getDescription().getRowDescription().getHashRangeKeyDescriptions();
        return newForUniqueIndex(bucket, hrkIndex, allValues);
    }

    /**
     * A non-unique index fails checkArgument with IllegalArgumentException. Otherwise the key
     * keeps only the columns named by index, with a null hash range key and the flag false.
     */
    public static BucketKey newForUniqueIndex(BucketMetadata bucket, ColumnSetDescription index, ColumnValueSet allValues) {
        Preconditions.checkArgument(index.isUnique(), "only use this constructor for unique indexes");

        ColumnValueSet indexedColumns = allValues.copy(index);
        return new BucketKey(bucket.getDescription().getName(), bucket.getID(), index.getName(), index.getIndexID(), indexedColumns, null, false);
    }

    /**
     * Unique indexes delegate to newForUniqueIndex. Non-unique ones get the index values, no hash
     * range key and the flag true.
     */
    public static BucketKey newForOnlyIndex(BucketMetadata bucket, ColumnSetDescription index, ColumnValueSet allValues) {
        if (index.isUnique()) {
            return newForUniqueIndex(bucket, index, allValues);
        }

        ColumnValueSet indexedColumns = allValues.copy(index);
        return new BucketKey(bucket.getDescription().getName(), bucket.getID(), index.getName(), index.getIndexID(), indexedColumns, null, true);
    }

    /**
     * For a non-unique index, the hash range key columns are copied too, so two rows with equal
     * index values still give unequal keys.
     */
    public static BucketKey newForRowIndex(BucketMetadata bucket, ColumnSetDescription index, ColumnValueSet allValues) {
        if (index.isUnique()) {
            return newForUniqueIndex(bucket, index, allValues);
        }

        ColumnValueSet indexedColumns = allValues.copy(index);
        ColumnValueSet hrk = allValues.copy(bucket.getDescription().getRowDescription().getHashRangeKeyDescriptions());
        return new BucketKey(bucket.getDescription().getName(), bucket.getID(), index.getName(), index.getIndexID(), indexedColumns, hrk, false);
    }

    /**
     * Decided by a case-insensitive match of the index name only, not by the index ID.
     */
    public boolean isHashRangeKey() {
        return indexName.equalsIgnoreCase("HashRangeIndex");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        BucketKey bucketKey = (BucketKey) obj;

        // Bucket and index names are not compared, so keys with equal IDs and values are equal
        // even if the names differ.
        if (bucketID != bucketKey.bucketID)
            return false;
        if (indexID != bucketKey.indexID)
            return false;
        if(key == null && bucketKey.key != null) {
            return false;
        }
        if(key != null && !key.equals(bucketKey.key)) {
            return false;
        }
        if(!Objects.equals(hashRangeKey, bucketKey.hashRangeKey)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit ID into an int by XORing its high and low halves, then combines the
        // parts with the usual multiplier 31.
        int result = (int) (bucketID ^ (bucketID >>> 32));

        result = 31 * result + (int) (indexID ^ (indexID >>> 32));
        result = 31 * result + (key == null ? 0 : key.hashCode());

        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result *= (anyHashRangeKeyMatches ? 1231 : 1237);

        if (hashRangeKey != null) {
            result = 31 * result + (hashRangeKey.hashCode());
        }

        return result;
    }

    @Override
    public String toString() {
        String str = String.format("{ Bucket: %d ('%s'); Index: %d ('%s'); Key: %s; hashRangeKey: %s, anyHashRangeKeyMatches: %s }",
                bucketID, bucketName, indexID, indexName, key.toString(), hashRangeKey, anyHashRangeKeyMatches  );
        return str;
    }

    /*
   Returns a comparator which compares BucketKeys on the index key; if equal it compares the hash range key.
    */
    public static Comparator<BucketKey> comparatorFor(BucketMetadata bucket, ColumnSetDescription bucketIndex) {
        // Both keys must have the given bucket's ID and the given index's ID, or checkArgument
        // throws IllegalArgumentException. Keys are ordered first by the index columns.
        return new Comparator<BucketKey>() {
            private final BucketMetadata ownerBucket = bucket;
            private final ColumnSetDescription index = bucketIndex;

            @Override
            public int compare(BucketKey left, BucketKey right) {
                Preconditions.checkArgument(left.bucketID == bucket.getID() && right.bucketID == bucket.getID() );
                Preconditions.checkArgument(left.indexID == index.getIndexID() && right.indexID == index.getIndexID());
                int ret = left.key.compareColumns(index, right.key);

                if (ret == 0) {
                    // On equal index values, a key without a hash range key sorts first. For
                    // example, if left has one and right does not, ret is 1 and left comes after
                    // right. If both lack it, the flag decides, with false before true.
                    if(right.hashRangeKey == null) {
                        if(left.hashRangeKey == null) {
                            ret = Boolean.compare(left.anyHashRangeKeyMatches, right.anyHashRangeKeyMatches);
                        }else {
                            ret = 1; // right null
                        }
                    }else if (left.hashRangeKey == null) {
                        ret = -1; // left null
                    } else {
                        // Compared on the bucket's hash range key descriptions, then on the flag, with
                        // false first.
                        ret = left.hashRangeKey.compareColumns(ownerBucket.getDescription().getRowDescription().getHashRangeKeyDescriptions(), right.hashRangeKey);
                        if(ret == 0) {
                            ret = Boolean.compare(left.anyHashRangeKeyMatches, right.anyHashRangeKeyMatches);
                        }
                    }
                }
                return ret;
            }
        };
     }

    public long getBucketID() {
        return bucketID;
    }

    public long getIndexID() {
        return indexID;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getIndexName() {
        return indexName;
    }

    public ColumnValueSet getKey() {
        return key;
    }

    public ColumnValueSet getHashRangeKey() {
        return hashRangeKey;
    }

    public boolean isAnyHashRangeKeyMatches() {
        return anyHashRangeKeyMatches;
    }
}
