/*
 * Checks that a PEM leaf certificate chains up to a CA in a root bundle file. The File overload
 * reads the files into bytes and delegates to the byte overload. That overload rejects a
 * self-signed leaf, makes every certificate in the root file a trust anchor, puts the
 * intermediates plus the leaf into a collection CertStore, and asks a PKIX CertPathBuilder for a
 * path with revocation checking off. Success returns normally; any failure surfaces as an
 * exception.
 */
package com.oracle.pic.commons.ssl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCertificateValidatorImpl implements CertificateValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCertificateValidatorImpl.class);

    @Override
    public void validate(@Nonnull File leafCertPath, @Nullable File intermediateCertPath, @Nonnull File rootCertPath) throws Exception {
        validate(Files.readAllBytes(leafCertPath.toPath()),
                 intermediateCertPath != null ? Files.readAllBytes(intermediateCertPath.toPath()) : null,
                 rootCertPath);
    }

    @Override
    public void validate(byte[] leafCert, byte[] intermediateCert, File rootCertPath)
            throws Exception {
        try (InputStream isLeaf = new ByteArrayInputStream(leafCert)) {
            // generateCertificate reads only the first certificate, so any further certificates in
            // the leaf bytes are ignored.
            X509Certificate cert = getCertificateFromPem(isLeaf);

            // Verifying the leaf with its own public key detects self-signing; such a leaf is
            // rejected even if it also appears in the root bundle.
            if (isSelfSigned(cert)) {
                throw new Exception("The leaf certificate is self-signed.");
            }

            X509CertSelector selector = new X509CertSelector();
            // Pins the path target to exactly this leaf, so the builder must end its path at it.
            selector.setCertificate(cert);

            Set<TrustAnchor> trustAnchors = new HashSet<>();

            try (InputStream isRoot = new FileInputStream(rootCertPath)) {
                // Every certificate in the bundle becomes an anchor. An empty bundle makes the
                // PKIXBuilderParameters constructor throw InvalidAlgorithmParameterException.
                getAllCertificatesFromPem(isRoot).forEach(c -> trustAnchors.add(new TrustAnchor((X509Certificate) c, null)));
            }

            PKIXBuilderParameters pkixParams = new PKIXBuilderParameters(trustAnchors, selector);
            // Revocation checking is off, so no CRL or OCSP access is needed and revocation status
            // does not affect the result.
            pkixParams.setRevocationEnabled(false);


            final Set<Certificate> intermediateCertsList = new HashSet<>();
            if (intermediateCert != null) {
                try (InputStream isIntermediate = new ByteArrayInputStream(intermediateCert)) {
                    if (intermediateCert != null) {
                        intermediateCertsList.addAll(getAllCertificatesFromPem(isIntermediate));
                    }
                }
            }
            else {
                LOGGER.info("Intermediate certificate not provided");
            }

            // The leaf must be in a CertStore for the builder to find the target that the selector
            // names.
            intermediateCertsList.add(cert);
            CertStore intermediateCertStore = CertStore.getInstance("Collection",
                    new CollectionCertStoreParameters(intermediateCertsList));
            pkixParams.addCertStore(intermediateCertStore);

            CertPathBuilder builder = CertPathBuilder.getInstance("PKIX");
            // The built path is discarded; only the absence of a CertPathBuilderException matters.
            builder.build(pkixParams);
        }
    }

    /**
     * Returns true when the signature verifies with the certificate's own key and false on a
     * signature or key mismatch; other verification exceptions propagate to the caller.
     */
    private boolean isSelfSigned(X509Certificate cert)
            throws CertificateException, NoSuchAlgorithmException,
            NoSuchProviderException {
        try {
            PublicKey key = cert.getPublicKey();
            cert.verify(key);
            return true;
        } catch (SignatureException sigEx) {
            return false;
        } catch (InvalidKeyException keyEx) {
            return false;
        }
    }

    private X509Certificate getCertificateFromPem(InputStream is) throws CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf.generateCertificate(is);
    }

    private Collection<? extends Certificate> getAllCertificatesFromPem(InputStream pem) throws IOException, CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return cf.generateCertificates(pem);
    }
}
