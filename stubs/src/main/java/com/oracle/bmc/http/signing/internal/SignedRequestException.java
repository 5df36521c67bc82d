// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.signing.internal.SignedRequestException: a request could not be signed.
package com.oracle.bmc.http.signing.internal;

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
