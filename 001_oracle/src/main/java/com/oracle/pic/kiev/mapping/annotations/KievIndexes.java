/*
 * Holds the repeated KievIndex annotations on one type; Java wraps multiple KievIndex uses in this
 * container automatically.
 */
package com.oracle.pic.kiev.mapping.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Container annotation for {@link KievIndex}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface KievIndexes {

    KievIndex[] value();
}
