/*
 * Checked base of server-side failures, so every method that lets one escape must declare it or a
 * subtype.
 */
package com.oracle.pic.identity.authentication.error;

/**
 * A call to the identity (auth) service failed on the server side or did not get through.
 */
public class AuthServerException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthServerException(String message) {
        super(message);
    }

    public AuthServerException(Throwable cause) {
        super(cause);
    }

    public AuthServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
