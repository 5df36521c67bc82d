package com.oracle.pic.identity.authentication.key;

/**
 * Reloads a certificate chain whose files may have been replaced.
 */
public interface X509CertificateChainReloader {

    /**
     * Reloads the chain if it is due; true when a new chain was loaded.
     */
    boolean checkForUpdatedCertificates();
}
