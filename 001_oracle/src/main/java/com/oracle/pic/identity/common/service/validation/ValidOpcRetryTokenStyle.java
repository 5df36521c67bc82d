/*
 * Declares a Bean Validation constraint for retry-token fields, parameters and other annotations.
 * The check runs in ValidOpcRetryTokenStyleValidator, which @Constraint names, and runtime
 * retention lets the validator find the annotation.
 */
package com.oracle.pic.identity.common.service.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The annotated opc-retry-token must be at most 64 characters.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidOpcRetryTokenStyleValidator.class)
@Documented
public @interface ValidOpcRetryTokenStyle {
    // Reported when the validator rejects a value; a use site may give its own text instead.
    String message() default "opc-retry-token must be at most 64 characters";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
