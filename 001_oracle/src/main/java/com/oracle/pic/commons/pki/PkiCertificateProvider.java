package com.oracle.pic.commons.pki;

/**
 * Interface to facilitate Certificate rotation
 */
public interface PkiCertificateProvider {
    /**
     * Callers fetch through this on each use so a rotated certificate is picked up.
     */
    PkiCertificate getPkiCertificate();
}
