/*
 * Converts between ColumnValueSet rows and a plain name-to-value map, using a Jackson ObjectMapper
 * and the column set given at construction. Reading passes the row copied with that column set to
 * Jackson to produce a Map. Writing walks those columns, skips any the map lacks, and coerces each
 * value to the column's Java type. Null input gives null output in both directions.
 */
package com.oracle.pic.kiev.mapping;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.pic.kiev.ColumnDescription;
import com.oracle.pic.kiev.ColumnSetDescription;
import com.oracle.pic.kiev.ColumnValueSet;
import com.oracle.pic.kiev.DataType;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Map;

class ColumnValueSetConverter {
    private final ObjectMapper kievMapper;
    /**
     * Only columns in this set are written into a ColumnValueSet; map keys outside it are ignored.
     */
    private final ColumnSetDescription allColumns;

    ColumnValueSetConverter(ObjectMapper kievMapper, ColumnSetDescription allColumns) {
        this.kievMapper = kievMapper;
        this.allColumns = allColumns;
    }

    /**
     * Convert from intermediate format to ColumnValueSet.
     */
    ColumnValueSet toColumns(Map<String, Object> intermediate) {
        if (intermediate == null) {
            return null;
        }
        return writeIntermediateToCVS(intermediate);
    }

    /**
     * Convert from ColumnValueSet to intermediate format.
     */
    Map<String, Object> writeIntermediate(ColumnValueSet cvs) {
        if (cvs == null) {
            return null;
        }
        // copy is given allColumns, so the resulting map is built from the row as seen through
        // this converter's column set.
        return kievMapper.convertValue(cvs.copy(allColumns).getValueMap(), Map.class);
    }

    /**
     * T only exists for the unchecked cast that lets setColumnValue accept the coerced value.
     */
    private <T> ColumnValueSet writeIntermediateToCVS(Map<String, Object> intermediate) {
        ColumnValueSet row = new ColumnValueSet();
        for (ColumnDescription cd : allColumns) {
            // Mask out columns not available.
            String name = cd.getName();
            // A missing key leaves the column unset, while a present key with a null value sets an
            // explicit null. For example, {"a": null} writes null for a nullable "a" but throws
            // IllegalStateException if "a" is not nullable.
            if (!intermediate.containsKey(name)) {
                continue;
            }
            Object value = intermediate.get(name);
            if (value == null) {
                if (cd.isNullable()) {
                    row.withNull(name, cd.getDataType());
                } else {
                    throw new IllegalStateException(String.format("Column %s is not nullable", name));
                }
            } else {
                T t = (T) writeMappedValue(cd.getDataType(), value);
                row.setColumnValue(cd.getDataType(), name, t);
            }
        }
        return row;
    }

    /**
     * Adjusts the forms Jackson produces to the column's type. A String for RAW or BLOB is
     * converted by Jackson to byte[]. Integer 42 for INT8 becomes 42L. BigDecimal becomes double
     * or float. For TIMESTAMP, a Long or Integer is read as epoch milliseconds.
     */
    private Object writeMappedValue(DataType<?> type, Object value) {
        if (value instanceof String && (type == DataType.RAW || type == DataType.BLOB)) {
            return kievMapper.convertValue(value, byte[].class);
        }
        if (value instanceof Integer && type == DataType.INT8) {
            // Integer can be converted to long
            return ((Integer) value).longValue();
        }
        if (value instanceof BigDecimal) {
            if (type == DataType.DOUBLE) {
                return ((BigDecimal) value).doubleValue();
            }
            if (type == DataType.FLOAT) {
                return ((BigDecimal) value).floatValue();
            }
        }

        if (type == DataType.TIMESTAMP) {
            if (value instanceof Long) {
                value = new Timestamp(((Long) value));
            } else if (value instanceof Integer) {
                value = new Timestamp(((Integer) value).longValue());
            }
        }
        // Any value still not assignable after coercion is rejected; for example, a String sent to
        // an INT8 column throws IllegalArgumentException.
        if (!type.javaType().isAssignableFrom(value.getClass())) {
            throw new IllegalArgumentException(
                "Can't assign value " + value + " of " + value.getClass() +
                    " to column of type " + type);
        }
        return value;
    }
}
