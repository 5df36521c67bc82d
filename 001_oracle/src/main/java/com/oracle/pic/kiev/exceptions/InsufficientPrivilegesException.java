/*
 * Unchecked exception for insufficient privileges, carrying a message and a cause.
 */
package com.oracle.pic.kiev.exceptions;

public class InsufficientPrivilegesException extends RuntimeException {
    public InsufficientPrivilegesException(String message, Exception cause) {
        super(message, cause);
    }
}
