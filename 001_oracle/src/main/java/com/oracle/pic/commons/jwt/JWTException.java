/*
 * Unchecked, so token code can throw it without declaring it; subclasses narrow the cause.
 */
package com.oracle.pic.commons.jwt;

/**
 * A token could not be built, signed or verified.
 */
public class JWTException extends RuntimeException {

    public JWTException(String message) {
        super(message);
    }

    public JWTException(String message, Throwable cause) {
        super(message, cause);
    }
}
