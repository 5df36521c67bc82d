package com.oracle.pic.kiev.exceptions;

/**
 * A custom unchecked exception indicating duplicate primary key was already found in database which violates
 * integrity constraint and that request cannot be retried.
 */
public class IntegrityConstraintViolationException extends RuntimeException {
    /**
     * Unchecked; per the class comment, retrying the same request cannot succeed.
     */
    public IntegrityConstraintViolationException(String message) {
        super(message);
    }
}
