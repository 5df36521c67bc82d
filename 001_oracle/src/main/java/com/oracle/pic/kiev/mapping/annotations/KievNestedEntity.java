/*
 * Marks a field that holds a nested entity, carrying nullability, an index and a name prefix that
 * defaults to empty.
 */
package com.oracle.pic.kiev.mapping.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This indicates a nested @KievEntity-annotated sub-class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface KievNestedEntity {
    boolean nullable() default false;

    // Same sentinel value as Column.UNSET_INT.
    int index() default Integer.MIN_VALUE;

    String namePrefix() default "";
}
