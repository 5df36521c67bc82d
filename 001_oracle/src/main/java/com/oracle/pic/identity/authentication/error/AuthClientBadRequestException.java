/*
 * Unchecked subtype of the client exception for a malformed request; catch it before its parent
 * when the two cases must be told apart.
 */
package com.oracle.pic.identity.authentication.error;

/**
 * The identity (auth) service rejected the request as malformed (400).
 */
public class AuthClientBadRequestException extends AuthClientException {

    private static final long serialVersionUID = 1L;

    public AuthClientBadRequestException(String message) {
        super(message);
    }

    public AuthClientBadRequestException(Throwable cause) {
        super(cause);
    }

    public AuthClientBadRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
