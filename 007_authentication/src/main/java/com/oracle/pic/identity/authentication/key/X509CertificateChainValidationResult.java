package com.oracle.pic.identity.authentication.key;

import com.oracle.pic.identity.authentication.error.X509CertificateException;

import java.security.cert.PKIXCertPathBuilderResult;

/**
 * Holds the outcome of checking an X.509 certificate chain: the success constructor keeps the PKIX
 * builder result and the failure constructor keeps the exception, so exactly one of them is
 * non-null.
 */
public class X509CertificateChainValidationResult {

    private boolean valid;
    private final PKIXCertPathBuilderResult result;
    private final X509CertificateException exception;

    public X509CertificateChainValidationResult(PKIXCertPathBuilderResult result) {
        this.result = result;
        // Validity follows from which constructor ran; there is no setter, so it cannot change
        // afterwards.
        this.valid = true;
        this.exception = null;
    }

    public X509CertificateChainValidationResult(X509CertificateException exception) {
        this.result = null;
        this.valid = false;
        this.exception = exception;
    }

    @Override
    public String toString() {
        // Leaves out the builder result and shows only the validity flag and any exception
        // message.
        return "IsChainValid: " + this.valid + ", Exception "
                + (this.exception == null ? null : this.exception.getMessage());
    }

    public boolean isValid() {
        return valid;
    }

    public PKIXCertPathBuilderResult getResult() {
        return result;
    }

    public X509CertificateException getException() {
        return exception;
    }

}
