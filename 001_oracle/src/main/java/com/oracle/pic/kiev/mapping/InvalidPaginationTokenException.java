/*
 * Unchecked exception for pagination tokens judged invalid; its constructors take a message, a
 * cause, or both.
 */
package com.oracle.pic.kiev.mapping;

public class InvalidPaginationTokenException extends RuntimeException {

    public InvalidPaginationTokenException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidPaginationTokenException(String message) {
        super(message);
    }

    public InvalidPaginationTokenException(Throwable cause) {
        super(cause);
    }
}
