/*
 * Holds an index key as column values ordered like the index description's columns, possibly only
 * a leading prefix of them. Ordering compares the values position by position, and when one is a
 * prefix of the other, the shorter one ranks first. equals is defined through that ordering, so
 * values that compare as 0 are equal. fillTailWithNull pads a prefix to full length with typed
 * nulls from a shared table, and toColumnValueSet turns the present values back into named
 * columns.
 */
package com.oracle.pic.kiev.cache;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.DataType;
import com.oracle.pic.kiev.exceptions.KievInternalException;

import java.sql.Timestamp;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.Value;

@Value
public final class IndexValue implements Comparable<IndexValue> {
    /**
     * One null-valued column value per data type, used for padding. STRING maps to
     * EncodedStringColumnValue so that padded strings still pass the comparator's type check.
     */
    private static final Map<DataType, ColumnValueSet.ColumnValue> NULL_COLUMN_VALUES = ImmutableMap.<DataType, ColumnValueSet.ColumnValue>builder()
            .put(DataType.STRING, new EncodedStringColumnValue(null))
            .put(DataType.RAW, new ColumnValueSet.ColumnValue(DataType.RAW, null))
            .put(DataType.DOUBLE, new ColumnValueSet.ColumnValue(DataType.DOUBLE, null))
            .put(DataType.FLOAT, new ColumnValueSet.ColumnValue(DataType.FLOAT, null))
            .put(DataType.TIMESTAMP, new ColumnValueSet.ColumnValue(DataType.TIMESTAMP, null))
            .put(DataType.INT4, new ColumnValueSet.ColumnValue(DataType.INT4, null))
            .put(DataType.INT8, new ColumnValueSet.ColumnValue(DataType.INT8, null))
            .put(DataType.CLOB, new ColumnValueSet.ColumnValue(DataType.CLOB, null))
            .put(DataType.BLOB, new ColumnValueSet.ColumnValue(DataType.BLOB, null))
            .build();

    private final List<ColumnValueSet.ColumnValue> orderedValues;
    private final ColumnSetDescription indexDescription;

    public IndexValue(List<ColumnValueSet.ColumnValue> orderedValues, ColumnSetDescription indexDescription) {
        // Only an upper bound is checked, because fewer values than index columns is a valid
        // prefix.
        Preconditions.checkArgument(orderedValues.size() <= indexDescription.size(),
                "Value %s has greater size than index %s.", orderedValues, indexDescription);
        this.orderedValues = orderedValues;
        this.indexDescription = indexDescription;
    }

    /**
     * Returns this when the value is already full. Otherwise it appends typed nulls for the
     * missing tail: for index (a INT8, b STRING) and values [5], the result is [5,
     * EncodedStringColumnValue(null)].
     */
    public IndexValue fillTailWithNull() {
        if (orderedValues.size() == indexDescription.size()) {
            return this;
        }
        ImmutableList.Builder<ColumnValueSet.ColumnValue> listBuilder = ImmutableList.builder();
        listBuilder.addAll(orderedValues);
        for (int i = orderedValues.size(); i < indexDescription.size(); i++) {
            listBuilder.add(NULL_COLUMN_VALUES.get(indexDescription.get(i).getDataType()));
        }
        return new IndexValue(listBuilder.build(), indexDescription);
    }

    /**
     * Emits only the values present, each named and typed from the index column at the same
     * position.
     */
    public ColumnValueSet toColumnValueSet() {
        ColumnValueSet cvs = new ColumnValueSet();
        for (int i = 0; i < orderedValues.size(); i++) {
            ColumnDescription cd = indexDescription.get(i);
            ColumnValueSet.ColumnValue value = orderedValues.get(i);
            cvs.setColumnValue(cd.getDataType(), cd.getName(), value.getValue());
        }
        return cvs;
    }

    /**
     * True only when every index column has a value, meaning the value is not a prefix.
     */
    public boolean coversExact() {
        return orderedValues.size() == indexDescription.size();
    }

    @Override
    public int compareTo(IndexValue that) {
        try {
            // Compares only the common prefix. For [1,2] against [1], the first position is equal,
            // the sizes then differ, and the longer one (this) returns 1.
            for (int i = 0; i < Math.min(orderedValues.size(), that.orderedValues.size()); i++) {
                ColumnValueSet.ColumnValue thisValue = orderedValues.get(i);
                ColumnValueSet.ColumnValue thatValue = that.orderedValues.get(i);
                int ret = ColumnValueComparator.INSTANCE.compare(thisValue, thatValue);
                if (ret != 0) {
                    return ret;
                }
            }
            if (orderedValues.size() != that.orderedValues.size()) {
                boolean greater = orderedValues.size() > that.orderedValues.size();
                return greater ? 1 : -1;
            }
        } catch (Exception e) {
            String msg = String.format("Failed to compare %s with %s.",
                    orderedValues.stream()
                            .map(c -> c.getClass() + ":" + c.toString())
                            .collect(Collectors.joining(",")),
                    that.orderedValues.stream()
                            .map(c -> c.getClass() + ":" + c.toString())
                            .collect(Collectors.joining(",")));
            throw new RuntimeException(msg, e);
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if (null == that) {
            return false;
        }
        // Exact class match is required, so a subclass instance is never equal to an IndexValue.
        if (!this.getClass().equals(that.getClass())) {
            return false;
        }
        return this.compareTo((IndexValue) that) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the description's hash with 13 times the list's hash.
        int hash = indexDescription.hashCode();
        if (orderedValues != null) {
            hash += 13 * orderedValues.hashCode();
        }
        return hash;
    }

    /**
     * Dispatches on the first value's type. getValue throws IllegalArgumentException when the
     * second value's type differs, and null values are handled by ColumnValueSet.checkCompareNull.
     */
    private static class ColumnValueComparator implements Comparator<ColumnValueSet.ColumnValue> {
        public static ColumnValueComparator INSTANCE = new ColumnValueComparator();

        static <T> T getValue(@NonNull ColumnValueSet.ColumnValue val, DataType<T> dataType) {
            if (dataType != val.getType()) {
                throw new IllegalArgumentException("Asked for column of type " + dataType + " but found type " + val.getType());
            }
            return dataType.javaType().cast(val.getValue());
        }

        @Override
        public int compare(ColumnValueSet.ColumnValue o1, ColumnValueSet.ColumnValue o2) {
            DataType<?> dataType = o1.getType();
            if (dataType == DataType.INT8) {
                Long thisLong = getValue(o1, DataType.INT8);
                Long thatLong = getValue(o2, DataType.INT8);
                return ColumnValueSet.checkCompareNull(thisLong, thatLong);
            } else if (dataType == DataType.INT4) {
                Integer thisInt = getValue(o1, DataType.INT4);
                Integer thatInt = getValue(o2, DataType.INT4);
                return ColumnValueSet.checkCompareNull(thisInt, thatInt);
            } else if (dataType == DataType.STRING) {
                // STRING values must be EncodedStringColumnValue, which extractUniqueIndexValue
                // and NULL_COLUMN_VALUES both produce. They are compared as whole objects.
                Preconditions.checkState(o1 instanceof EncodedStringColumnValue, "%s is not EncodedStringColumnValue.", o1);
                Preconditions.checkState(o2 instanceof EncodedStringColumnValue, "%s is not EncodedStringColumnValue.", o2);
                return ColumnValueSet.checkCompareNull(
                        (EncodedStringColumnValue) o1,
                        (EncodedStringColumnValue) o2);
            } else if (dataType == DataType.TIMESTAMP) {
                Timestamp thisTimestamp = getValue(o1, DataType.TIMESTAMP);
                Timestamp thatTimestamp = getValue(o2, DataType.TIMESTAMP);
                return ColumnValueSet.checkCompareNull(thisTimestamp, thatTimestamp);
            } else if (dataType == DataType.FLOAT) {
                Float thisFloat = getValue(o1, DataType.FLOAT);
                Float thatFloat = getValue(o2, DataType.FLOAT);
                return ColumnValueSet.checkCompareNull(thisFloat, thatFloat);
            } else if (dataType == DataType.DOUBLE) {
                Double thisDouble = getValue(o1, DataType.DOUBLE);
                Double thatDouble = getValue(o2, DataType.DOUBLE);
                return (ColumnValueSet.checkCompareNull(thisDouble, thatDouble));
            } else if (dataType == DataType.RAW) {
                // Byte arrays use ColumnValueSet.RAW_BYTES_COMPARATOR.
                byte[] thisRaw = getValue(o1, DataType.RAW);
                byte[] thatRaw = getValue(o2, DataType.RAW);
                return (ColumnValueSet.checkCompareNull(thisRaw, thatRaw, ColumnValueSet.RAW_BYTES_COMPARATOR));
            } else {
                // Any other type, including CLOB and BLOB, throws KievInternalException.
                throw new KievInternalException("Invalid datatype: " + dataType);
            }
        }
    }
}
