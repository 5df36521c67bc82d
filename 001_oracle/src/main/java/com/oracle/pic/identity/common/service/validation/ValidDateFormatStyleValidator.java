package com.oracle.pic.identity.common.service.validation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

/**
 * ValidDateFormatStyle validator, does simple check on the date format and construct a SimpleDateFormat object
 * for further verification of the date string.
 * SimpleDateFormat is not thread-safe, so each check works on its own copy of the configured formatter.
 */
public class ValidDateFormatStyleValidator implements ConstraintValidator<ValidDateFormatStyle, String> {
    /**
     * Set once in initialize and reused for every value checked by this validator instance.
     */
    String dateFormat;
    SimpleDateFormat simpleDateFormat;

    @Override
    public void initialize(ValidDateFormatStyle constraintAnnotation) {
        this.dateFormat = constraintAnnotation.value();
        // Built once from the annotation's pattern; a malformed pattern makes SimpleDateFormat
        // throw IllegalArgumentException here.
        this.simpleDateFormat = new SimpleDateFormat(this.dateFormat);
    }

    @Override
    public boolean isValid(String s, ConstraintValidatorContext constraintValidatorContext) {
        // Null and empty strings pass; presence is left to other constraints.
        if (StringUtils.isEmpty(s)) {
            return true;
        }
        // Only when the annotation's message is empty is the default replaced by one naming the
        // expected format.
        if (StringUtils.isEmpty(constraintValidatorContext.getDefaultConstraintMessageTemplate())) {
            constraintValidatorContext.disableDefaultConstraintViolation();
            constraintValidatorContext.buildConstraintViolationWithTemplate(String.format("Invalid date or incorrect date format, use '%s' format.", dateFormat)).addConstraintViolation();
        }
        return isValidFormat(s);
    }

    /**
     * Validates the given date format string.
     * @param value the datetime in string representation in UTC
     * @return true if the given datetime string features the format of 'dateFormat'; false when it cannot be
     *         parsed or does not format back to the same string, for example, 2017-02-30.
     */
    private boolean isValidFormat(String value) {
        try {
            SimpleDateFormat format = (SimpleDateFormat) simpleDateFormat.clone();
            Date date = format.parse(value);
            // SimpleDateFormat is lenient by default, so "2017-02-30" parses to March 2;
            // formatting it back gives a different string, and that round-trip mismatch is what
            // rejects it.
            if (!value.equals(format.format(date))) {
                return false;
            }
        } catch (ParseException ex) {
            return false;
        }
        return true;
    }
}
