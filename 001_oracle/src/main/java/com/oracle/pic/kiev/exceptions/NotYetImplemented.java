/*
 * Unchecked exception for a feature that is not implemented, carrying a message.
 */
package com.oracle.pic.kiev.exceptions;

public class NotYetImplemented extends RuntimeException {
    public NotYetImplemented(String message) {
        super(message);
    }
}
