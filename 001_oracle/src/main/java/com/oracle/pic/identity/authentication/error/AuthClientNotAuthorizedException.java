/*
 * Unchecked client exception for authorization refusals and unknown keys; a catch of the parent
 * client exception also takes it.
 */
package com.oracle.pic.identity.authentication.error;

/**
 * The identity (auth) service did not authorize the request (401, 403) or does not know the key (404).
 */
public class AuthClientNotAuthorizedException extends AuthClientException {

    private static final long serialVersionUID = 1L;

    public AuthClientNotAuthorizedException(String message) {
        super(message);
    }

    public AuthClientNotAuthorizedException(Throwable cause) {
        super(cause);
    }

    public AuthClientNotAuthorizedException(String message, Throwable cause) {
        super(message, cause);
    }
}
