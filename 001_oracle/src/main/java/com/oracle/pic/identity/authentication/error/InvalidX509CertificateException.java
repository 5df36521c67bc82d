/*
 * Unchecked subtype of the certificate exception, so a handler of the parent catches this and the
 * chain case alike.
 */
package com.oracle.pic.identity.authentication.error;

/**
 * An X.509 certificate is not valid (expired, not yet valid, missing required names, cannot be encoded).
 */
public class InvalidX509CertificateException extends X509CertificateException {

    private static final long serialVersionUID = 1L;

    public InvalidX509CertificateException(String message) {
        super(message);
    }

    public InvalidX509CertificateException(String message, Throwable cause) {
        super(message, cause);
    }
}
