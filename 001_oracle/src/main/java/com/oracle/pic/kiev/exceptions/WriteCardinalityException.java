package com.oracle.pic.kiev.exceptions;

/**
 * A custom unchecked exception for signaling a write cardinality violation to indicate usage violation
 * that should be revealed as a bug by callers.
 */
public class WriteCardinalityException extends CardinalityException {
    /**
     * Catchable on its own, or as CardinalityException together with the read variant.
     */
    public WriteCardinalityException(String message) {
        super(message);
    }
}
