/*
 * Accepts any non-null name, including the empty string, and rejects only null.
 */
package com.oracle.pic.commons.metrics.validators;

/**
 * Only null strings are invalid.
 */
public class NullNameValidator implements NameValidator {

    @Override
    public boolean validate(String name) {
        if (name == null) {
            return false;
        }
        return true;
    }
}
