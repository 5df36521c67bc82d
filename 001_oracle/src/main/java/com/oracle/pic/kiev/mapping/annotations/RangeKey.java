package com.oracle.pic.kiev.mapping.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Range key column in a Kiev Database table.
 * <p>
 * Users can specify the order of composite range keys through the index parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface RangeKey {
    // This defaults to 0, whereas the other annotations use Integer.MIN_VALUE as their unset
    // index.
    int index() default 0;
}
