/*
 * Unchecked exception for a user that already exists, carrying a message and a cause.
 */
package com.oracle.pic.kiev.exceptions;

public class UserAlreadyExistsException extends RuntimeException {
    public UserAlreadyExistsException(String message, Exception cause) {
        super(message, cause);
    }
}
