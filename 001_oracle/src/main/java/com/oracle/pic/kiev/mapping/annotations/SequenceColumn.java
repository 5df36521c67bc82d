package com.oracle.pic.kiev.mapping.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This column is updated by reading the next value of a sequence.
 * <p>
 * Field type must be a Long
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface SequenceColumn {
    // A blank name falls back to the field name, and the result always gets the column prefix.
    String name() default "";

    String sequence();

    int index() default Integer.MIN_VALUE;

    long startWith() default 1L;

    long incrementBy() default 1L;
}
