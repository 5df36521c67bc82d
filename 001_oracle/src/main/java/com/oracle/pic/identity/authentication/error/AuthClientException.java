/*
 * Unchecked base for refusals caused by what the client sent, so callers are not forced to catch
 * it, unlike the checked server exceptions.
 */
package com.oracle.pic.identity.authentication.error;

/**
 * A request to the identity (auth) service was refused because of what the client sent.
 */
public class AuthClientException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AuthClientException(String message) {
        super(message);
    }

    public AuthClientException(Throwable cause) {
        super(cause);
    }

    public AuthClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
