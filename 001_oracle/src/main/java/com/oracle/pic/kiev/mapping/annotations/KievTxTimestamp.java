package com.oracle.pic.kiev.mapping.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This field must contain a Long, a valid Kiev Transaction ID. You may not annotate this field
 * with @Column or @HashKey or @RangeKey as well.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface KievTxTimestamp {
    // An @Column of type KIEV_TXN_ID must leave its name empty and gets this name instead.
    public static final String COLUMN_NAME = "KievTxnID";
}
