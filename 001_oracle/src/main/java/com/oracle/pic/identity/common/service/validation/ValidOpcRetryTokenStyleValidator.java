package com.oracle.pic.identity.common.service.validation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * This class is used for null and length check for OpcRetryToken
 */
public class ValidOpcRetryTokenStyleValidator implements ConstraintValidator<ValidOpcRetryTokenStyle, String> {
    @Override
    public void initialize(ValidOpcRetryTokenStyle constraintAnnotation) { }

    /**
     * Null tokens are accepted; tokens longer than 64 characters are rejected.
     */
    @Override
    public boolean isValid(String opcRetryToken, ConstraintValidatorContext constraintValidatorContext) {
        // Null is accepted, and so is an empty string.
        if (opcRetryToken == null) {
            return true;
        }
        // Exactly 64 characters still passes; 65 or more fails.
        if (opcRetryToken.length() > 64) {
            return false;
        }
        return true;
    }
}
