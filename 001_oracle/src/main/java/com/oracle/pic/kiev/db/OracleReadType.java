/*
 * Two read modes, each holding a label string that validate compares against both modes' labels.
 */
package com.oracle.pic.kiev.db;

public enum OracleReadType {
    READ_DEFAULT("Read_Default"), READ_OPTIMIZED("Read_Optimized");

    private final String type;

    OracleReadType(String type) {
        this.type = type;
    }

    /**
     * Throws NullPointerException when given null.
     */
    public static boolean validate(OracleReadType object) {
        return (object.type.equals(READ_DEFAULT.type)) || object.type.equals(READ_OPTIMIZED.type);
    }
}
