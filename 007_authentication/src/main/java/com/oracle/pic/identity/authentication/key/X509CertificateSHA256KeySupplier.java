/*
 * Variant of X509CertificateKeySupplier whose fingerprint claim uses the SHA-256 fingerprint; key,
 * issuer and other claims come unchanged from the parent.
 */
package com.oracle.pic.identity.authentication.key;

import com.google.common.base.Preconditions;
import com.oracle.pic.identity.authentication.AuthUtils;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieve public key from x.509 certificate with SHA-256 fingerprint support
 */
public class X509CertificateSHA256KeySupplier extends X509CertificateKeySupplier {

    private static final Logger log = LoggerFactory.getLogger(X509CertificateSHA256KeySupplier.class);

    private X509Certificate certificate;

    public X509CertificateSHA256KeySupplier(X509Certificate certificate) {
        super(certificate);
        // The parent's certificate field is private, so this class keeps its own reference for the
        // override to read.
        this.certificate = Preconditions.checkNotNull(certificate);
    }

    /**
     * Called from the parent's getClaims, so the SHA-256 fingerprint replaces the default one in
     * the claims map.
     */
    @Override
    public List<String> getFingerprintClaim() {
        return Arrays.asList(AuthUtils.getSHA256FingerPrint(certificate));
    }
}
