/*
 * Stores a non-unique index as a unique one keyed on its columns merged with the hash-range-key
 * columns.
 */
package com.oracle.pic.kiev.cache;

import com.oracle.pic.kiev.ColumnSetDescription;

class CachedNonUniqueIndex extends CachedUniqueIndex {

    public CachedNonUniqueIndex(ColumnSetDescription nonUniqueIndex, ColumnSetDescription hrkIndex) {
        super(nonUniqueIndex.mergeWith(hrkIndex));
    }
}
