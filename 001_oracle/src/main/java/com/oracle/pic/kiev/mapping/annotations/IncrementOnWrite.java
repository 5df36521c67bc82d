package com.oracle.pic.kiev.mapping.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The object returned by insert will contain a value for this field equal to what the Kiev
 * database incremented the column to.
 * <p>
 * Field type must be a Long
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@Deprecated
public @interface IncrementOnWrite {
    // A blank name, not only an empty one, falls back to the field name, and the prefix is then
    // added.
    String name() default "";

}
