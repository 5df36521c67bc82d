/*
 * Unchecked parse failure; callers catching JWTException also catch it.
 */
package com.oracle.pic.commons.jwt;

/**
 * A text is not a token of the expected form.
 */
public class JWTParseException extends JWTException {

    public JWTParseException(String message) {
        super(message);
    }
}
