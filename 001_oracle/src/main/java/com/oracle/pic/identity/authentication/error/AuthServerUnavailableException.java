/*
 * Checked subtype declared by key loading and by the service client's signing and on-behalf-of
 * token calls, so their callers must handle it.
 */
package com.oracle.pic.identity.authentication.error;

/**
 * The identity (auth) service could not be reached or answered with a server error; the call may be retried.
 */
public class AuthServerUnavailableException extends AuthServerException {

    private static final long serialVersionUID = 1L;

    public AuthServerUnavailableException(String message) {
        super(message);
    }

    public AuthServerUnavailableException(Throwable cause) {
        super(cause);
    }

    public AuthServerUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
