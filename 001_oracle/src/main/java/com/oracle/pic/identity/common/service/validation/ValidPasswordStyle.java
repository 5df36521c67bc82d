/*
 * Declares a runtime-retained Bean Validation constraint for fields, parameters and other
 * annotations, checked by ValidPasswordStyleValidator, which accepts null and otherwise passes the
 * value to RequestValidationHelper.isValidPassword.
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
 * Annotation validator to check password style.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidPasswordStyleValidator.class)
@Documented
public @interface ValidPasswordStyle {
    // This text is only the reported message; the rules it states are enforced by
    // RequestValidationHelper, so change both together.
    String message() default
            "Must be at least 12 characters long and include at least one lowercase character, " +
                    "uppercase character, number, and symbol. Cannot be same as the user name.";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
