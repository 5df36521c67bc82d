/*
 * Wraps one stored row as a snapshot fixed at construction. It copies the column values, reads the
 * KievLive flag and KievTxnId, and precomputes one IndexValue per index ID of the bucket. A
 * tombstone keeps only its hash-range-key value, so getIndexValueOrThrow fails for any other index
 * on it. A live row gets a value for every index in bd.getAllIndexes(). Non-unique indexes are
 * first merged with the hash-range-key description, and then both kinds go through
 * extractUniqueIndexValue.
 */
package com.oracle.pic.kiev.cache;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.DataType;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ImmutableCachedRow {
    /**
     * Private copy of the caller's row. getRawRow returns this instance itself, while the two
     * toColumnValueSet methods return fresh copies.
     */
    private final ColumnValueSet rawRow;
    private final boolean isTombstone;
    private final long kievTxnId;
    private final BucketDescription bd;
    /**
     * Immutable map from index ID to that index's value, built once in the constructor.
     */
    private final Map<Long, IndexValue> indexValues;

    public ImmutableCachedRow(@NonNull ColumnValueSet rawRow, @NonNull BucketDescription bd) {
        this.rawRow = new ColumnValueSet(rawRow);
        // A KievLive value of "N" or "n" marks a tombstone, and any other value means a live row.
        this.isTombstone = rawRow.getString("KievLive").equalsIgnoreCase("N");
        this.kievTxnId = rawRow.getLong("KievTxnId");
        this.bd = bd;
        // Only the hash-range key is extracted for a tombstone, so lookups by any other index ID
        // on this row throw.
        if (isTombstone) {
            indexValues = ImmutableMap.of(bd.getRowDescription().getHashRangeKeyDescriptions().getIndexID(),
                    extractUniqueIndexValue(rawRow, bd.getRowDescription().getHashRangeKeyDescriptions()));
        } else {
            indexValues = extractAllIndexValues(rawRow, bd);
        }
    }

    /**
     * Throws IllegalStateException naming the requested index and the IDs present when this row
     * holds no value for that index.
     */
    public IndexValue getIndexValueOrThrow(ColumnSetDescription indexDescription) {
        Preconditions.checkState(indexValues.containsKey(indexDescription.getIndexID()),
                "%s is not present in index value map %s.", indexDescription, indexValues.keySet());
        return indexValues.get(indexDescription.getIndexID());
    }

    public IndexValue getHashRangeValue() {
        return getIndexValueOrThrow(bd.getRowDescription().getHashRangeKeyDescriptions());
    }

    /**
     * Builds values in the index's column order. Missing columns are allowed only as a trailing
     * run: for index (a,b,c), a row with only a gives the one-value prefix [a], but a row with a
     * and c fails the check at c because b was missing before it. Any failure is logged and
     * rethrown wrapped in a RuntimeException.
     */
    public static IndexValue extractUniqueIndexValue(@NonNull ColumnValueSet row, @NonNull ColumnSetDescription index) {
        try {
            Map<String, ColumnValueSet.ColumnValue> valueMap = row.getTypedValueMap();
            boolean missColumnFound = false;
            List<ColumnValueSet.ColumnValue> values = new LinkedList<>();
            for (ColumnDescription cd: index) {
                ColumnValueSet.ColumnValue value = valueMap.get(cd.getName());
                if (value == null) {
                    // some column is not covered by value
                    missColumnFound = true;
                    continue;
                }
                Preconditions.checkArgument(!missColumnFound, "%s doesn't cover index %s.", row, index);
                // String values, including null ones, are rewrapped as EncodedStringColumnValue
                // because IndexValue's comparator rejects any other STRING value.
                if (value.getType() == DataType.STRING) {
                    // Replace the string with EncodedStringColumnValue
                    String strVal = value.getValue() == null ? null : ((String) value.getValue());
                    value = new EncodedStringColumnValue(strVal);
                }
                values.add(value);
            }
            return new IndexValue(values, index);
        } catch (Throwable t) {
            log.error("Failed to extract unique index value from {} for index {}.", row, index, t);
            throw new RuntimeException(t);
        }
    }

    /**
     * Requires a non-unique index and a hash-range-key description, then extracts against their
     * merged description, so the result follows the merged column order.
     */
    public static IndexValue extractNonUniqueIndexValue(@NonNull ColumnValueSet row,
                                        @NonNull ColumnSetDescription nonUniqueIndex,
                                        @NonNull ColumnSetDescription hrkIndex) {
        Preconditions.checkArgument(!nonUniqueIndex.isUnique());
        Preconditions.checkArgument(hrkIndex.isHRK());
        ColumnSetDescription csd = nonUniqueIndex.mergeWith(hrkIndex);
        return extractUniqueIndexValue(row, csd);
    }

    private static Map<Long, IndexValue> extractAllIndexValues(@NonNull ColumnValueSet row, @NonNull BucketDescription bd) {
        ImmutableMap.Builder<Long, IndexValue> mapBuilder = ImmutableMap.builder();
        for (ColumnSetDescription csd: bd.getAllIndexes()) {
            if (!csd.isUnique()) {
                mapBuilder.put(csd.getIndexID(), extractNonUniqueIndexValue(row,
                        csd, bd.getRowDescription().getHashRangeKeyDescriptions()));
            } else {
                mapBuilder.put(csd.getIndexID(), extractUniqueIndexValue(row, csd));
            }
        }
        // Guava's builder throws on duplicate keys, so two indexes sharing an ID fail construction
        // here.
        return mapBuilder.build();
    }

    public ColumnValueSet toColumnValueSet() {
        return new ColumnValueSet(rawRow);
    }

    /**
     * Works on a copy, so rawRow keeps its KievLive column.
     */
    public ColumnValueSet toColumnValueSetWithoutKievLive() {
        ColumnValueSet row = new ColumnValueSet(rawRow);
        row.remove("KievLive");
        return row;
    }

    public ColumnValueSet getRawRow() {
        return rawRow;
    }

    public boolean isTombstone() {
        return isTombstone;
    }

    public long getKievTxnId() {
        return kievTxnId;
    }

    public BucketDescription getBd() {
        return bd;
    }
}
