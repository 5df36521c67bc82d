package com.oracle.pic.kiev.mapping.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class that should be treated as a KIEV Entity.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface KievEntity {
    /**
     * The class to use for a builder. Its methods use the naming given by builderPrefix() to
     * update the values and the method named by builderMethodName() returns the entity.
     */
    Class<?> builderClass() default Void.class;

    // Both names only have meaning together with builderClass, whose default is Void.class.
    String builderMethodName() default "build";

    String builderPrefix() default "with";
}
