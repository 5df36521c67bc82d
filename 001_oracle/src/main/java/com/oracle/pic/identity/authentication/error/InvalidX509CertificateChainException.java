/*
 * Unchecked, as a subtype of the certificate exception. It has only message constructors, so
 * wrapping a cause also needs a message.
 */
package com.oracle.pic.identity.authentication.error;

/**
 * A certificate chain does not lead from the leaf to the trusted root.
 */
public class InvalidX509CertificateChainException extends X509CertificateException {

    private static final long serialVersionUID = 1L;

    public InvalidX509CertificateChainException(String message) {
        super(message);
    }

    public InvalidX509CertificateChainException(String message, Throwable cause) {
        super(message, cause);
    }
}
