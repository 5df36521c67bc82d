package com.oracle.pic.identity.authentication.signedRequest;

/**
 * A request could not be signed.
 */
public class SignedRequestException extends RuntimeException {

    public SignedRequestException(String message) {
        super(message);
    }

    public SignedRequestException(Throwable cause) {
        super(cause);
    }

    public SignedRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
