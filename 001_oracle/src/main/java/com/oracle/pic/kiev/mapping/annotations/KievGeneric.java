package com.oracle.pic.kiev.mapping.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Allows adaptive column type mapping.
 * <p>
 * The nullable, index, and name field work the same as @Column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface KievGeneric {
    boolean nullable() default false;

    // This is the same sentinel as Column.UNSET_INT, so an unset index reads the same on either
    // annotation.
    int index() default Integer.MIN_VALUE;

    String name() default "";
}
