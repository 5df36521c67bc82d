package com.oracle.pic.identity.authentication.key;

import com.google.common.base.Verify;
import com.oracle.pic.identity.authentication.AuthUtils;
import com.oracle.pic.identity.authentication.error.InvalidX509CertificateChainException;
import com.oracle.pic.identity.authentication.error.InvalidX509CertificateException;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to do common X509 certificate chain validation tasks.
 */
public class X509CertificateVerifier {

    private static final Logger log = LoggerFactory.getLogger(X509CertificateVerifier.class);

    /**
     * Build and verify a complete certificate chain for a leaf certificate and all of its CA
     * certificates has been built before being used to validate the leaf certificate.
     * All the certificates are assumed to be X509 certificates
     *
     * @param CACertificates the CA certificates that would be used to build the chain for the leaf X509 certificate.
     *                       The root CA certificate has to be present and it needs to be self-signed.
     * @param leafCertificate a certificate(to be validated) whos root certificate we want to verify
     * @return {@link X509CertificateChainValidationResult}
     */
    public static X509CertificateChainValidationResult verifyCertificateChain(
            Set<X509Certificate> CACertificates,
            X509Certificate leafCertificate) {
        // A null set throws VerifyException rather than returning an invalid result. An empty set
        // falls through to the no-root result below.
        Verify.verify(CACertificates != null, "CA Certificate set cannot be null");

        // find the root CA certificate.
        X509Certificate rootCertificate = null;
        Set<X509Certificate> intermediateCertificates = new HashSet<>();
        // Certificates are split by self-signature alone. A self-signed certificate is the root
        // and every other one is passed on as an intermediate.
        for (X509Certificate certificate : CACertificates) {
            if (AuthUtils.isSelfSignedCertificate(certificate)) {
                if (rootCertificate == null) {
                    rootCertificate = certificate;
                } else {
                    // A second self-signed certificate makes the input ambiguous, so it is
                    // rejected rather than choosing one.
                    return new X509CertificateChainValidationResult(
                            new InvalidX509CertificateChainException("Only one root CA certificate is allowed."));
                }
            } else {
                intermediateCertificates.add(certificate);
            }
        }
        if (rootCertificate == null) {
            return new X509CertificateChainValidationResult(
                    new InvalidX509CertificateChainException("No root CA certificate was found. " +
                            "Root CA certificate has to be self-signed."));
        }
        return verifyCertificateChain(rootCertificate, intermediateCertificates, leafCertificate);
    }

    public static X509CertificateChainValidationResult verifyCertificateChain(
            final X509Certificate rootCACertificate,
            X509Certificate leafCertificate) {
        // The cast selects the single-intermediate overload. The null it passes is dropped from
        // the set before the chain is built.
        return verifyCertificateChain(rootCACertificate, (X509Certificate) null, leafCertificate);
    }

    public static X509CertificateChainValidationResult verifyCertificateChain(
            final X509Certificate rootCACertificate,
            final X509Certificate intermediate,
            X509Certificate leafCertificate) {
        // With a null intermediate this set holds one null element, which the main overload
        // removes.
        final Set<X509Certificate> intermediates = new HashSet<>(Arrays.asList(intermediate));
        return verifyCertificateChain(rootCACertificate, intermediates, leafCertificate);
    }

    /**
     * Build and verify a complete certificate chain for the intermediate certificates. Each intermediate
     * certificate is tried in turn as the leaf certificate, with the others as its intermediates; the first
     * valid chain is returned.
     *
     * @param rootCACertificate root CA certificate
     * @param intermediates intermediate certificate set to build the chain
     * @return {@link X509CertificateChainValidationResult}
     */
    public static X509CertificateChainValidationResult verifyCertificateChain(
            final X509Certificate rootCACertificate,
            final Set<X509Certificate> intermediates) {

        // Each intermediate is tried as the leaf, in set iteration order. An empty set skips the
        // loop and returns the failure below.
        for (X509Certificate leaf : intermediates) {
            log.debug("Considering '{}' as the leaf certificate",
                    leaf.getSubjectDN().getName());

            // The others go into a new set, so the main overload's changes to its set never reach
            // the caller's set.
            final X509CertificateChainValidationResult result = verifyCertificateChain(rootCACertificate,
                    intermediates.stream().filter(c -> !c.equals(leaf)).collect(Collectors.toSet()),
                    leaf);

            if (result.isValid()) {
                log.info("Intermediate certificate '{}' works as the leaf certificate.",
                        leaf.getSubjectDN().getName());
                return result;
            }
        }
        return new X509CertificateChainValidationResult(
                new InvalidX509CertificateChainException("Could not find a valid certificate chain that terminates " +
                        "to a leaf certificate from one of the intermediate certificate(s)."));
    }


    /**
     * The main routine to verify an entire certificate chain. By default,
     * the java.security.cert.CertPathBuilder class is used.
     * This is an implementation of the Service Provider Interface. Note that it uses {@link PKIXBuilderParameters}
     * to setup the certificate chain and apply certificate validation rules. All the certificates are assumed to be X509 certificates
     */
    public static X509CertificateChainValidationResult verifyCertificateChain(
            final X509Certificate rootCACertificate, Set<X509Certificate> intermediates,
            X509Certificate leafCertificate) {

        // These checks run outside the try, so a null root or leaf throws instead of producing an
        // invalid result.
        Verify.verify(rootCACertificate != null, "Root certificate cannot be null");
        Verify.verify(leafCertificate != null, "Leaf certificate cannot be null");
        // The caller's set, which must be non-null, is copied, so the leaf added further down
        // stays out of it.
        intermediates = new HashSet<>(intermediates);
        intermediates.remove(null);

        log.debug("Verifying certificate chain. Root '{}', leaf '{}'",
                rootCACertificate.getSubjectDN().getName(),
                leafCertificate.getSubjectDN().getName());

        try {
            // A self-signed leaf would be its own trust anchor candidate, so it is refused before
            // any path building.
            if (AuthUtils.isSelfSignedCertificate(leafCertificate)) {
                return new X509CertificateChainValidationResult(
                        new InvalidX509CertificateChainException(
                                "Leaf certificate is self-signed."));
            }

            // check if the root, the leaf or the intermediate certificates are expired.
            AuthUtils.validateExpiration(rootCACertificate);
            // These checks sit inside the try, so any exception of the caught types becomes an
            // invalid result rather than propagating.
            AuthUtils.validateExpiration(leafCertificate);
            for (X509Certificate intermediate : intermediates) {
                AuthUtils.validateExpiration(intermediate);

                // check that there are no intermediate certificates that are self-signed
                if (AuthUtils.isSelfSignedCertificate(intermediate)) {
                    return new X509CertificateChainValidationResult(
                            new InvalidX509CertificateChainException(
                                    String.format("Intermediate certificate %s is self-signed.",
                                            intermediate.getSubjectDN().getName())));
                }
            }

            // The leaf must be in the store for the builder to find it as the path target.
            intermediates.add(leafCertificate);

            final X509CertSelector selector = new X509CertSelector();
            // The selector pins the path's target to this exact certificate.
            selector.setCertificate(leafCertificate);

            final Set<TrustAnchor> trustAnchors = new HashSet<>();
            // No name constraints are attached to the single trust anchor.
            trustAnchors.add(new TrustAnchor(rootCACertificate, null));

            /**
             * PKIXBuilderParameters implements the CertPathParameters interface. It is used with the PKIX CertPathBuilder implementation to build a PKIX certification path.
             *
             * Certification Path
             * The ordered list of certificates contained in this certification path, In addition,
             *   it can choose a trust anchor CA directly for path verification.
             * Trust Anchor
             *   The most trusted CA in the path (self-signed).
             * Certificate Stores
             * A List of Certificate stores is collected and used by the Certificate Path builder.
             *   It is used to find certificates and CRLs by the builder.
             */
            final PKIXBuilderParameters pkixParams = new PKIXBuilderParameters(trustAnchors, selector);
            // Revocation is not checked. With it enabled, PKIX would need CRLs or OCSP data that
            // the store does not supply.
            pkixParams.setRevocationEnabled(false);

            // add the intermediate and leaf certificates to the certificate store
            final CertStore intermediateCertStore = CertStore.getInstance("Collection",
                    new CollectionCertStoreParameters(intermediates), "BCFIPS");
            // Without a registered BCFIPS provider, getInstance throws a GeneralSecurityException,
            // which becomes an invalid result.
            pkixParams.addCertStore(intermediateCertStore);

            // build and verify the certificate chain
            final CertPathBuilder builder = CertPathBuilder.getInstance("PKIX", "BCFIPS");

            /**
             * If the CertPathBuilder.build method is successful, the result contains the CertPath constructed from the CertPathParameters implementation.
             * If there is more than one candidate CertPath, only the first one is returned.
             * The CertPathBuilderException is thrown when there is a problem in building the CertPath.
             */
            final PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) builder.build(pkixParams);

            // The trust anchor of the built chain must be the given root certificate
            if (!result.getTrustAnchor().getTrustedCert().getSerialNumber().equals(rootCACertificate.getSerialNumber())) {
                String message = String.format("Root certificate %s is not the trusted anchor", rootCACertificate.getSubjectDN());
                log.info(message);
                return new X509CertificateChainValidationResult(
                        new InvalidX509CertificateChainException(message));
            }

            // Chain contains the leaf certificate
            if (!result.getCertPath().getCertificates().contains(leafCertificate)) {
                String message = String.format("Leaf certificate %s is not in the chain path", leafCertificate.getSubjectDN());
                log.info(message);
                return new X509CertificateChainValidationResult(
                        new InvalidX509CertificateChainException(message));
            }

            // Chain contains the intermediate certificate(s)
            if (!intermediates.isEmpty()) {
                // Every supplied certificate, including the leaf added above, must appear in the
                // built path. One unused intermediate fails the whole chain.
                for (X509Certificate intermediate : intermediates) {
                    if (!result.getCertPath().getCertificates().contains(intermediate)) {
                        String message = String.format("Intermediate certificate %s is not in the chain path", intermediate.getSubjectDN());
                        log.info(message);
                        return new X509CertificateChainValidationResult(
                                new InvalidX509CertificateChainException(message));
                    }
                }
            }

            // The valid result carries the builder's result, including the path and the trust
            // anchor.
            return new X509CertificateChainValidationResult(result);

        } catch (GeneralSecurityException | InvalidX509CertificateException e) {
            // Builder and provider failures, as well as exceptions from the expiration checks, are
            // reported here with the leaf's subject and serial number.
            String message = String.format("Chain validation failed for leaf certificate '%s, serial#%s'. %s", leafCertificate.getSubjectDN(),
                    leafCertificate.getSerialNumber(), e.getMessage());
            log.debug(message);
            return new X509CertificateChainValidationResult(
                    new InvalidX509CertificateChainException(message, e));
        }
    }

    /**
     * Does the key in the certificate have the capability to be used as a Certificate Authority.
     * For example, the certificate can be used to verify the signature of other certificates.
     * @param certificate the certificate to check, must not be null
     * @return true if the certificate has basic constraints and is allowed to sign certificates, false otherwise
     */
    public static boolean isCACertificate(X509Certificate certificate) {
        Verify.verify(certificate != null, "Certificate cannot be null");
        // getBasicConstraints returns -1 for non-CA certificates. getKeyUsage returns null when
        // the extension is absent, so both cases give false.
        return certificate.getBasicConstraints() != -1 &&
                certificate.getKeyUsage() != null &&
                certificate.getKeyUsage()[5]; // keyCertSign
    }

    /**
     * This check is for the leaf certificate. It verifies that the certificate's key usage allows
     * digital signature.
     *
     * @param certificate a certificate to check to make sure that it can be used as a leaf certificate in the chain pki validation.
     * @return true if the leaf certificate is allowed to sign digital signatures, false if don't
     */
    public static boolean isAcceptableLeafCertificate(X509Certificate certificate) {
        Verify.verify(certificate != null, "Certificate cannot be null");
        // Index 0 is digitalSignature. A certificate with no key usage extension is not accepted
        // as a leaf.
        return certificate.getKeyUsage() != null &&
                certificate.getKeyUsage()[0]; // digitalSignature
    }
}
