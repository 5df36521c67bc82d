package com.oracle.pic.kiev.exceptions;

/**
 * A custom unchecked exception for signaling a cardinality violation to indicate usage violation
 * that should be revealed as a bug by callers.
 */
public class CardinalityException extends RuntimeException {
    /**
     * Base of the read and write variants, so catching it catches both.
     */
    public CardinalityException(String message) {
        super(message);
    }
}
