package com.oracle.pic.commons.metrics.validators;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verifies that a string follows the specified format:
 * Leading character must be a word character (a-z, A-Z, 0-9, or _)
 * Following characters can include:
 * word characters (a-z, A-Z, 0-9, or _)
 * dashes (-)
 * periods (.)
 */
public class DefaultNameValidator implements NameValidator {
    private static final Logger log = LoggerFactory.getLogger(DefaultNameValidator.class);

    /**
     * "a.b-c_1" matches; "-a" and "" fail because the first character must be a word character.
     */
    private Pattern NAME_PATTERN = Pattern.compile("^\\w[-\\w.]*$");

    @Override
    public boolean validate(String name) {
        // A null name throws NullPointerException from matcher instead of returning false.
        if (!NAME_PATTERN.matcher(name).matches()) {
            // SLF4J treats a trailing Throwable as the stack trace, not as a placeholder argument.
            log.error("Name {} is not a valid format", name, new RuntimeException("Invalid format"));
            return false;
        }

        return true;
    }
}
