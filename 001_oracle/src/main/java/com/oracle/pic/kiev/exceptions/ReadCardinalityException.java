package com.oracle.pic.kiev.exceptions;

/**
 * A custom unchecked exception for signaling a read cardinality violation to indicate usage violation
 * that should be revealed as a bug by callers.
 */
public class ReadCardinalityException extends CardinalityException {
    /**
     * Catchable on its own, or as CardinalityException together with the write variant.
     */
    public ReadCardinalityException(String message) {
        super(message);
    }
}
