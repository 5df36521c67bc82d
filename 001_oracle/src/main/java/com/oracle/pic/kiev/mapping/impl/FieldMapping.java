/*
 * Marks a reflected field's role in an entity mapping through static tests on its annotations or
 * its mapping subtype, and orders mappings by index. Version fields (@KievTxTimestamp) are kept
 * out of plain columns, and value fields exclude hash and range keys.
 */
package com.oracle.pic.kiev.mapping.impl;

import com.oracle.pic.kiev.mapping.annotations.AutoIncrementColumn;
import com.oracle.pic.kiev.mapping.annotations.HashKey;
import com.oracle.pic.kiev.mapping.annotations.IncrementOnWrite;
import com.oracle.pic.kiev.mapping.annotations.KievTxTimestamp;
import com.oracle.pic.kiev.mapping.annotations.RangeKey;
import com.oracle.pic.kiev.mapping.annotations.SequenceColumn;

import java.lang.reflect.Field;
import java.util.Comparator;

public interface FieldMapping {

    Comparator<FieldMapping> INDEX_ORDER = new Comparator<FieldMapping>() {
        @Override
        public int compare(FieldMapping f1, FieldMapping f2) {
            // Integer.compare avoids the overflow that subtraction would hit with UNSET_INDEX;
            // unset indices sort first.
            return Integer.compare(f1.index(), f2.index());
        }
    };

    /**
     * Integer.MIN_VALUE marks a mapping with no assigned index.
     */
    int UNSET_INDEX = Integer.MIN_VALUE;

    Field field();

    int index();

    static <T extends FieldMapping> boolean isVersionField(T t) {
        return t.field().getAnnotation(KievTxTimestamp.class) != null;
    }
    static boolean isIncrementOnWriteField(ColumnMapping t) {
        return t.field().getAnnotation(IncrementOnWrite.class) != null;
    }
    static boolean isSequenceColumnField(ColumnMapping t) {
        return t.field().getAnnotation(SequenceColumn.class) != null;
    }
    static <T extends FieldMapping> boolean isColumnField(T t) {
        // Version fields are not counted as columns, even when they are ColumnMappings.
        return t instanceof ColumnMapping && !isVersionField(t);
    }
    static <T extends FieldMapping> boolean isNestedEntityField(T t) {
        return t instanceof NestedEntityMapping;
    }
    static <T extends FieldMapping> boolean isValueField(T t) {
        // True for non-version columns and nested entities, unless the field is also a hash or
        // range key.
        return (isColumnField(t) || isNestedEntityField(t)) && !isHashKeyField(t) && !isRangeKeyField(t);
    }
    static <T extends FieldMapping> boolean isHashKeyField(T t) {
        return t.field().getAnnotation(HashKey.class) != null;
    }
    static <T extends FieldMapping> boolean isRangeKeyField(T t) {
        return t.field().getAnnotation(RangeKey.class) != null;
    }
    static boolean isAutoIncrementColumn(ColumnMapping t) {
        return t.field().getAnnotation(AutoIncrementColumn.class) != null;
    }
}
