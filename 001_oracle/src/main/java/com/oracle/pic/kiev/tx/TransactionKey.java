package com.oracle.pic.kiev.tx;

import com.google.common.base.Preconditions;
import com.oracle.pic.kiev.ColumnValueSet;

import java.util.Optional;

public class TransactionKey {
    private final String bucketName;
    private final Long bucketID;
    private final Long indexID;
    private final Integer keyHash;
    private final Type type;
    private final Boolean isUnique;
    private final Optional<Integer> uniqueHash;

    public enum Type {
        READ,
        WRITE,
    }

    public TransactionKey(String bucketName, Long bucketID, Long indexID, Type type,
                          Integer keyHash, Optional<Integer> uniqueHash, Boolean isUnique) {

        // Unique keys must not carry a hash-range hash; non-unique keys may or may not. isUnique
        // is unboxed here, so a null isUnique throws NullPointerException before the null checks
        // below.
        Preconditions.checkArgument(!isUnique || !uniqueHash.isPresent(),
                "uniqueHash must not be present when key is unique");
        this.bucketName = bucketName;
        this.bucketID = Preconditions.checkNotNull(bucketID);
        this.indexID = Preconditions.checkNotNull(indexID);
        this.type = Preconditions.checkNotNull(type);
        this.keyHash = Preconditions.checkNotNull(keyHash);
        this.uniqueHash = Preconditions.checkNotNull(uniqueHash);
        this.isUnique = Preconditions.checkNotNull(isUnique);
    }

    public static TransactionKey writeFromBucketKey(BucketKey bk) {
        // Keys are compared only by hashCode, so two different keys with equal hashes are treated
        // as the same key. isUnique is true only when the key neither matches any hash-range key
        // nor has one.
        return new TransactionKey(
                bk.getBucketName(),
                bk.getBucketID(),
                bk.getIndexID(),
                Type.WRITE,
                bk.getKey().hashCode(),
                Optional.ofNullable(bk.getHashRangeKey()).map(ColumnValueSet::hashCode),
                !bk.isAnyHashRangeKeyMatches() && bk.getHashRangeKey() == null
        );
    }

    public static TransactionKey readFromBucketKey(BucketKey bk) {
        // Identical to writeFromBucketKey except that the type is READ.
        return new TransactionKey(
                bk.getBucketName(),
                bk.getBucketID(),
                bk.getIndexID(),
                Type.READ,
                bk.getKey().hashCode(),
                Optional.ofNullable(bk.getHashRangeKey()).map(ColumnValueSet::hashCode),
                !bk.isAnyHashRangeKeyMatches() && bk.getHashRangeKey() == null
        );
    }

    @SuppressWarnings("checkstyle:LineLengthCheck")
    @Override
    public String toString() {
        return String.format("TxKey(Type=%s, Bucket=%d, Index=%d, keyHash=%d, isUnique=%s, uniqueHash=%s)",
                type, bucketID, indexID, keyHash, isUnique, uniqueHash);
    }

    //For a distinct read vs distinct read, there is no conflict(even though it is the same key).
    public boolean conflicts(TransactionKey that) {
        if (!this.bucketID.equals(that.bucketID)) {
            return false;
        }
        if (!this.indexID.equals(that.indexID)) {
            return false;
        }
        // Checked only after bucket and index match. Keys on the same index with different unique
        // flags throw IllegalStateException.
        Preconditions.checkState(this.isUnique.equals(that.isUnique),
                "TransactionKeys for the same index must be both unique or non-unique");

        if (!this.keyHash.equals(that.keyHash)) {
            return false;
        }

        // hash range key check
        //
        // READ       vs READ       -> No conflict
        // WRITE      vs WRITE      -> Conflict, unless both have a HRK
        // READ       vs WRITE      -> Common cases:
        //      * WRITE has a HRK     -> Conflict if READ has no HRK or has same HRK as WRITE
        //      * WRITE has no HRK    -> Conflict
        if (this.type == that.type) {
            if (this.type == Type.READ) {
                return false; // No conflict between read operations
            }
            // Check for conflicting write items

            // Two WRITEs on the same unique key will conflict
            if (isUnique && that.isUnique) {
                return true;
            }
            // Otherwise, WRITEs conflict unless both have hash range keys
            if (this.uniqueHash.isPresent() == that.uniqueHash.isPresent()) {
                // Two WRITEs that both carry a hash-range hash never conflict, even when the
                // hashes are equal.
                if (this.uniqueHash.isPresent()) {
                    return false;
                }
                return true;
            }
            return true;
        } else {
            // Check for conflicting read/write items
            TransactionKey read = this.type == Type.READ ? this : that;
            // Type has only READ and WRITE, and the types differ here, so exactly one key is each.
            TransactionKey write = this.type == Type.WRITE ? this : that;

            if (read.isUnique && write.isUnique) {
                // Unique read vs unique write conflict on the same key
                // (unique indices: READ and WRITE operations are on the same item)
                return true;
            }

            // A unique READ never has a uniqueHash (see the constructor), so it reaches this point
            // and conflicts with any non-unique WRITE on the same key hash.
            if (!read.getUniqueHash().isPresent()) {
                // Match-all READ can always conflict with a WRITE
                return true;
            }

            if (write.getUniqueHash().isPresent() &&
                    !write.getUniqueHash().get().equals(read.getUniqueHash().get())) {
                // Conflict-avoidance: WRITE and READ have different hash-range keys
                return false;
            }

            // The WRITE has no hash-range key or they have the same hash-range keys
            // so the READ can conflict with it
            return true;
        }
    }

    public String getBucketName() {
        return bucketName;
    }

    public Long getBucketID() {
        return bucketID;
    }

    public Long getIndexID() {
        return indexID;
    }

    public Integer getKeyHash() {
        return keyHash;
    }

    public Type getType() {
        return type;
    }

    public Boolean getIsUnique() {
        return isUnique;
    }

    public Optional<Integer> getUniqueHash() {
        return uniqueHash;
    }
}
