/*
 * String labels for realm kinds, kept as constants in a class with no methods.
 */
package com.oracle.pic.commons.util;

public class RealmType {
    public static final String GOVERNMENT = "Government";
    public static final String DEDICATED = "Dedicated";
    public static final String ONSR = "ONSR";
    public static final String DEVELOPMENT = "Development";
    public static final String COMMERCIAL = "Commercial";
}
