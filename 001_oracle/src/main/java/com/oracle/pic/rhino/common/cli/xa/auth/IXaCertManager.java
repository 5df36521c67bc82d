package com.oracle.pic.rhino.common.cli.xa.auth;

/**
 * The TLS certificate of a transfer appliance: its fingerprint, and trusting it locally.
 */
public interface IXaCertManager {
    /**
     * SHA-256 fingerprint of the certificate the appliance presents, as colon-separated hex pairs.
     */
    String getCertFingerprint();

    /**
     * Adds the appliance certificate to the local key store, replacing an older one of the same appliance.
     */
    void importCert();
}
