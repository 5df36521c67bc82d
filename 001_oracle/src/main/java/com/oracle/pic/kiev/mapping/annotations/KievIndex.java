/*
 * Describes one named secondary index on an entity class; it is repeatable, so several can sit on
 * one class inside KievIndexes.
 */
package com.oracle.pic.kiev.mapping.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates a class describing a secondary index.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Repeatable(value = KievIndexes.class)
public @interface KievIndex {
    String name();

    boolean unique();

    String[] columns();
}
