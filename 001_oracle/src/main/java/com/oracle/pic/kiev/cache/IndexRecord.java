/*
 * Immutable entry in an index's version list: either a tombstone with no row data or a live record
 * holding the cached row, each stamped with its transaction ID and index value. The private
 * constructor forces use of the two factories, which keep the flag and row consistent.
 */
package com.oracle.pic.kiev.cache;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Slf4j
public class IndexRecord {
    private final long kievTxnId;
    private final boolean tombStoned;
    private final ImmutableCachedRow rowData;
    private final IndexValue indexValue;

    public static IndexRecord newTombstone(long kievTxnId, @NonNull IndexValue indexValue) {
        return new IndexRecord(kievTxnId, true, null, indexValue);
    }

    public static IndexRecord newRecord(long kievTxnId, @NonNull ImmutableCachedRow row, @NonNull IndexValue indexValue) {
        return new IndexRecord(kievTxnId, false, row, indexValue);
    }
}
