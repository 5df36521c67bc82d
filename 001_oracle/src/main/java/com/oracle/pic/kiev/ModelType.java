/*
 * Fixed set of ten value type constants, STRING through BLOB.
 */
package com.oracle.pic.kiev;

public enum ModelType {
    STRING,
    RAW,
    NUMBER,
    DOUBLE,
    FLOAT,
    TIMESTAMP,
    INT4,
    INT8,
    CLOB,
    BLOB
}
