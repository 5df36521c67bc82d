/*
 * Unchecked base of certificate rejections, which always takes a message, with or without a cause.
 */
package com.oracle.pic.identity.authentication.error;

/**
 * An X.509 certificate or certificate chain was not accepted.
 */
public class X509CertificateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public X509CertificateException(String message) {
        super(message);
    }

    public X509CertificateException(String message, Throwable cause) {
        super(message, cause);
    }
}
