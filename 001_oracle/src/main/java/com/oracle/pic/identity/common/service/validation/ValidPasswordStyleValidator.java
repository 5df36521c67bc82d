package com.oracle.pic.identity.common.service.validation;

import com.oracle.pic.identity.common.service.core.RequestValidationHelper;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ValidPasswordStyleValidator implements ConstraintValidator<ValidPasswordStyle, String> {
    @Override
    public void initialize(ValidPasswordStyle constraintAnnotation) {

    }

    @Override
    public boolean isValid(String password, ConstraintValidatorContext constraintValidatorContext) {
        if (password == null) {
            // we do not validate null strings, but we want to avoid NPEs in client code
            return true;
        }
        // Every non-null value, including an empty string, is judged solely by the shared helper.
        return RequestValidationHelper.isValidPassword(password);
    }
}
