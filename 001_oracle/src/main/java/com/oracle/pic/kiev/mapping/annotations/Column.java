/*
 * Declares the runtime field annotation from which ColumnMapping takes a regular column's name,
 * kind, length, index and nullability.
 */
package com.oracle.pic.kiev.mapping.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This indicates that a field is a regular column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Column {
    // Sentinel for an unset length or index; ColumnMapping accepts it or a positive index.
    int UNSET_INT = Integer.MIN_VALUE;

    String name() default "";

    int length() default UNSET_INT;

    ColumnType type();

    int index() default UNSET_INT;
    boolean nullable() default false;

}
