/*
 * Checked exception for an expired token, with a default message or a custom one.
 */
package com.oracle.pic.kiev.exceptions;

public class ExpiredTokenException extends Exception {
    public ExpiredTokenException() {
        super("The token used has expired. Please get a new one.");
    }

    public ExpiredTokenException(String message) {
        super(message);
    }
}
