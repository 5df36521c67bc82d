/*
 * Checked server exception for unusable answers, kept apart from the unavailable case, the one
 * marked as retriable.
 */
package com.oracle.pic.identity.authentication.error;

/**
 * The identity (auth) service answered with data that cannot be used.
 */
public class AuthServerBadDataException extends AuthServerException {

    private static final long serialVersionUID = 1L;

    public AuthServerBadDataException(String message) {
        super(message);
    }

    public AuthServerBadDataException(Throwable cause) {
        super(cause);
    }

    public AuthServerBadDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
