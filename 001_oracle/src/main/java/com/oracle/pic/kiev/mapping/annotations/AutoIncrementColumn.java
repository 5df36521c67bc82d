package com.oracle.pic.kiev.mapping.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The column is set to automatically increment whenever data is written to the row.
 * <p>
 * Field type must be a Long
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@Deprecated
public @interface AutoIncrementColumn {
    // An empty name makes ColumnMapping use the field name, with the column prefix in front.
    String name() default "";

    // Integer.MIN_VALUE equals Column.UNSET_INT and means unset. ColumnMapping rejects any other
    // value below one.
    int index() default Integer.MIN_VALUE;

}
