/*
 * Chooses the value mapper for a column kind: the UUID, UUID-string and boolean kinds get
 * dedicated singletons, the JSON kinds are refused with an exception, and every other kind shares
 * DefaultColumnMapper.
 */
package com.oracle.pic.kiev.mapping.impl;

import com.oracle.pic.kiev.mapping.annotations.ColumnType;

import java.lang.reflect.Type;

class ColumnTypeMappers {

    /**
     * The Type argument is not read; the unchecked casts rely on the caller asking for the T that
     * matches the column kind.
     */
    @SuppressWarnings("unchecked")
    public static final <T> ColumnTypeMapper<T> forType(ColumnType columnType, Type type) {
        switch (columnType) {
            case JAVA_UUID:
                return (ColumnTypeMapper<T>) UUIDMapper.instance();
            case UUID_STRING:
                return (ColumnTypeMapper<T>) UUIDStringMapper.instance();
            case BOOLEAN:
                return (ColumnTypeMapper<T>) JsonBooleanMapper.instance();
            case JSON_STRING:
            case JSON_CLOB:
                throw new IllegalArgumentException("ColumnTypeMapper for column type " + columnType +
                        " cannot be statically constructed");
            default:
                return DefaultColumnMapper.instance();

        }
    }

}
