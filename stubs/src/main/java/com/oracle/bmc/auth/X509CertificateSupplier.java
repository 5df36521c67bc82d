// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.X509CertificateSupplier: supplies an X.509 certificate and its private key.
package com.oracle.bmc.auth;

import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;

public interface X509CertificateSupplier {
    X509Certificate getCertificate();

    RSAPrivateKey getPrivateKey();

    CertificateAndPrivateKeyPair getCertificateAndKeyPair();

    /** A certificate with its private key (null for a certificate without key, such as an intermediate). */
    class CertificateAndPrivateKeyPair {
        private final X509Certificate certificate;
        private final RSAPrivateKey privateKey;

        public CertificateAndPrivateKeyPair(X509Certificate certificate, RSAPrivateKey privateKey) {
            this.certificate = certificate;
            this.privateKey = privateKey;
        }

        public X509Certificate getCertificate() { return certificate; }

        public RSAPrivateKey getPrivateKey() { return privateKey; }
    }
}
