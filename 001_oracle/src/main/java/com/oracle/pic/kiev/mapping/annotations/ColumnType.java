/*
 * Lists the column kinds an entity field may declare, each bound to the storage DataType it is
 * written as; several kinds share one DataType and differ only in the Java field types
 * ColumnMapping accepts.
 */
package com.oracle.pic.kiev.mapping.annotations;

import com.oracle.pic.kiev.DataType;

/**
 * Maps to a column {@link com.oracle.pic.kiev.DataType}
 */
public enum ColumnType {
    STRING(DataType.STRING),
    ENUM_STRING(DataType.STRING),
    RAW(DataType.RAW),
    INT(DataType.INT4),
    LONG(DataType.INT8),
    FLOAT(DataType.FLOAT),
    DOUBLE(DataType.DOUBLE),
    TIMESTAMP(DataType.TIMESTAMP),
    DATE(DataType.TIMESTAMP),
    JSON_STRING(DataType.STRING),
    /**
     * ColumnMapping stores this as a one-character string.
     */
    BOOLEAN(DataType.STRING),
    JSON_CLOB(DataType.CLOB),
    CLOB(DataType.CLOB),
    BLOB(DataType.BLOB),
    JAVA_UUID(DataType.RAW),
    UUID_STRING(DataType.RAW),
    KIEV_TXN_ID(DataType.INT8);

    private DataType<?> dataType;

    private ColumnType(DataType<?> dataType) {
        this.dataType = dataType;
    }

    public DataType<?> dataType() {
        return dataType;
    }

}
