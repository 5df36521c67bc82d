/*
 * Defines a closed set of named column data types, each with its Java class, whether it needs a
 * length, and whether it can be indexed. Every constant registers itself by name in a shared
 * static map when it is built, and forName reads that map back.
 */
package com.oracle.pic.kiev;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Enumeration type for supported data types in data store
 */
public abstract class DataType<T> {

    private final String name;

    private final boolean requiresLength;

    private final boolean isIndexable;

    private final Class<T> javaType;

    /**
     * Must stay declared above the constants, because static fields initialize in textual order;
     * if it came after them, each constructor would call put on a null map.
     */
    private static final Map<String, DataType> values = new HashMap<>();

    private DataType(String name, boolean requiresLength, boolean isIndexable, Class<T> javaType) {
        this.name = name;
        this.requiresLength = requiresLength;
        this.isIndexable = isIndexable;
        this.javaType = javaType;
        // Names act as keys, so a second type with the same name would replace the first in the
        // lookup.
        values.put(name, this);
    }

    /**
     * Matching is exact and case-sensitive: "INT8" finds INT8, while "int8", null or an unknown
     * name all yield an empty Optional.
     */
    public static Optional<DataType> forName(String name) {
        return Optional.ofNullable(values.get(name));
    }

    /**
     * The empty braces create anonymous subclasses, which the abstract class and private
     * constructor require. Only STRING and RAW need a length, and only CLOB and BLOB are not
     * indexable.
     */
    public static final DataType<String> STRING = new DataType<String>("STRING", true, true, String.class){};
    public static final DataType<byte[]>  RAW = new DataType<byte[]>("RAW", true, true, byte[].class) {};
    public static final DataType<Double>  DOUBLE = new DataType<Double>("DOUBLE", false, true, Double.class) {};
    public static final DataType<Float>   FLOAT = new DataType<Float>("FLOAT", false, true, Float.class) {};
    public static final DataType<Timestamp> TIMESTAMP = new DataType<Timestamp>("TIMESTAMP", false, true, Timestamp.class) {};
    public static final DataType<Integer> INT4  = new DataType<Integer>("INT4", false, true, Integer.class) {};
    public static final DataType<Long>    INT8  = new DataType<Long>("INT8", false, true, Long.class) {};
    public static final DataType<String>  CLOB = new DataType<String>("CLOB", false, false, String.class) {};
    public static final DataType<byte[]>  BLOB = new DataType<byte[]>("BLOB", false, false, byte[].class) {};

    /**
     * Returns the {@code name} of the DataType
     */
    public String name() {
        return this.name;
    }

    /**
     * Returns {@code true} if this DataType requires a length as parameter
     */
    public boolean requiresLength() {
        return this.requiresLength;
    }

    /**
     * Returns {@code true} if this DataType is indexable
     */
    public boolean isIndexable() {
        return isIndexable;
    }

    /**
     * Returns mapping in java classes
     */
    public  Class<T> javaType() {
        return javaType;
    }

    @Override
    public String toString() {
        return name;
    }
}
