package com.oracle.pic.commons.metrics.validators;

/**
 * Validates a String against a set of predefined rules
 */
public interface NameValidator {

    /**
     * @param name string to validate
     * @return true if {@code name} passes validation, false otherwise.
     */
    boolean validate(String name);
}
