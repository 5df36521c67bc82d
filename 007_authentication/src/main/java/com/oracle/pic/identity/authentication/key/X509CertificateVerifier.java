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
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A util class to verify the validity of X509 certificates and certificate chains.
 */
public class X509CertificateVerifier {

    private static final Logger log = LoggerFactory.getLogger(X509CertificateVerifier.class);

    /**
     * Validate a certificate chain consisting of a single Root CA certificate and
     * any number of intermediate CA certificates.
     *
     * @param chain a set of X509 certificates with exactly one Root CA certificate
     * @param endEntityCertificatetoValidate the end entity whose certificate chain needs to be validated
     * @return a X509CertificateChainValidationResult object that represents the result of the validation
     */
    public static X509CertificateChainValidationResult verifyCertificateChain(Set<X509Certificate> chain,
                                                                              X509Certificate endEntityCertificatetoValidate) {
        // A null set fails fast with Guava's VerifyException instead of returning an invalid
        // result, so callers see an unchecked exception here and never a result object.
        if (chain == null) {
            Verify.verify(false, "CA Certificate set cannot be null");
        }
        X509Certificate rootCertificate = null;
        Set<X509Certificate> intermediateCertificates = new HashSet<>();
        // Each certificate is sorted by whether it is self-signed. The first self-signed one
        // becomes the root and a second one rejects the whole set, so the root must be unique and
        // every other certificate is treated as an intermediate.
        for (X509Certificate certificate : chain) {
            if (AuthUtils.isSelfSignedCertificate(certificate)) {
                if (rootCertificate != null) {
                    return new X509CertificateChainValidationResult(new InvalidX509CertificateChainException(
                        "Only one root CA certificate is allowed."));
                }
                rootCertificate = certificate;
            } else {
                intermediateCertificates.add(certificate);
            }
        }
        // An empty set also ends here, because no self-signed certificate was seen.
        if (rootCertificate == null) {
            return new X509CertificateChainValidationResult(new InvalidX509CertificateChainException(
                "No root CA certificate was found. Root CA certificate has to be self-signed."));
        }
        return X509CertificateVerifier.verifyCertificateChain(rootCertificate, intermediateCertificates,
            endEntityCertificatetoValidate);
    }

    /**
     * Validate a certificate chain consisting of a single root CA certificate and a
     * leaf certificate.
     *
     * @param rootCa the root CA certificate
     * @param leafCertificate the leaf certificate
     *
     * @return a X509CertificateChainValidationResult object that represents the result of the validation
     */
    public static X509CertificateChainValidationResult verifyCertificateChain(X509Certificate rootCa,
                                                                              X509Certificate leafCertificate) {
        // The cast picks the single-intermediate overload instead of the Set one. The null it
        // passes is dropped later, so the chain is built from the root and leaf alone.
        return X509CertificateVerifier.verifyCertificateChain(rootCa, (X509Certificate) null, leafCertificate);
    }

    /**
     * Validate a certificate chain consisting of a single root CA certificate, a single intermediate certificate
     * and a leaf certificate.
     *
     * @param rootCertificate - the CA certificate
     * @param intermediateCertificate - the intermediate X509 certificate
     * @param leafCertificate - the leaf X509 certificate
     *
     * @return a X509CertificateChainValidationResult object that represents the result of the validation
     */
    public static X509CertificateChainValidationResult verifyCertificateChain(X509Certificate rootCertificate,
                                                                              X509Certificate intermediateCertificate,
                                                                              X509Certificate leafCertificate) {
        // With a null intermediate this set holds one null entry. The three-argument Set overload
        // strips it, leaving an empty intermediate set.
        Set<X509Certificate> intermediateCertificates = new HashSet<>(Arrays.asList(intermediateCertificate));
        return X509CertificateVerifier.verifyCertificateChain(rootCertificate, intermediateCertificates,
            leafCertificate);
    }

    /**
     * Verify a certificate chain based on a root certificate and a list of intermediate certificate.
     * Each intermediate certificate is considered as a leaf candidate and the whole chain consisting of
     * all certificates is verified.
     *
     * @param rootCertificate - the root CA certificate
     * @param intermediateCertificates - a list of intermediate certificates to validate
     *
     * @return a X509CertificateChainValidationResult object that represents the result of the validation
     */
    public static X509CertificateChainValidationResult verifyCertificateChain(X509Certificate rootCertificate,
                                                                              Set<X509Certificate>
                                                                                  intermediateCertificates) {
        X509CertificateChainValidationResult result;
        // Each intermediate is tried in turn as the leaf, and the first candidate that validates
        // wins. With an empty set the loop is skipped and the failure below is returned. When
        // several candidates would validate, which one is returned follows the set's iteration
        // order.
        for (X509Certificate leafCertificate : intermediateCertificates) {
            log.debug("Considering '{}' as the leaf certificate", leafCertificate.getSubjectDN().getName());
            // The filter builds a fresh set that excludes the candidate, so the leaf added to it
            // later does not touch the caller's set between iterations.
            result = X509CertificateVerifier.verifyCertificateChain(rootCertificate,
                intermediateCertificates.stream().filter(c -> !c.equals(leafCertificate))
                    .collect(Collectors.toSet()), leafCertificate);
            if (result.isValid()) {
                log.info("Intermediate certificate '{}' works as the leaf certificate.",
                    leafCertificate.getSubjectDN().getName());
                return result;
            }
        }
        return new X509CertificateChainValidationResult(new InvalidX509CertificateChainException(
            "Could not find a valid certificate chain that terminates to a leaf certificate "
                + "from one of the intermediate certificate(s)."));
    }

    /**
     * Verify a certificate chain against a root certificate and a set of intermediate certificates.
     * Return a result object.
     *
     * @param rootCertificate the root CA certificate
     * @param intermediateCertificates set of intermediate certificates that make up the chain except the leafCertificate
     * @param leafCertificate the leaf certificate at the terminal/end of the chain
     * @return a X509CertificateChainValidationResult object that represents the result of the validation
     */
    public static X509CertificateChainValidationResult verifyCertificateChain(X509Certificate rootCertificate,
                                                                              Set<X509Certificate> intermediateCertificates,
                                                                              X509Certificate leafCertificate) {
        // These checks sit outside the try block, so a null root or leaf throws VerifyException
        // rather than producing an invalid result.
        Verify.verify(rootCertificate != null, "Root certificate cannot be null");
        Verify.verify(leafCertificate != null, "Leaf certificate cannot be null");

        // remove all null entries from the intermediate certificate list
        intermediateCertificates = new HashSet<>(intermediateCertificates);
        intermediateCertificates.remove(null);
        log.debug("Verifying certificate chain. Root '{}', leaf '{}'", rootCertificate.getSubjectDN().getName(),
            leafCertificate.getSubjectDN().getName());
        try {
            // A self-signed leaf could act as its own anchor, so it is rejected before any path
            // building.
            if (AuthUtils.isSelfSignedCertificate(leafCertificate)) {
                return new X509CertificateChainValidationResult(new InvalidX509CertificateChainException(
                    "Leaf certificate is self-signed."));
            }

            // Any expired or not-yet-valid certificate aborts with
            // InvalidX509CertificateException, which the catch below turns into a failed result.
            AuthUtils.validateExpiration(rootCertificate);
            AuthUtils.validateExpiration(leafCertificate);
            for (X509Certificate intermediate : intermediateCertificates) {
                AuthUtils.validateExpiration(intermediate);
                // Intermediates must not be self-signed. Only the root may be, and that keeps the
                // trust anchor unambiguous.
                if (AuthUtils.isSelfSignedCertificate(intermediate)) {
                    return new X509CertificateChainValidationResult(new InvalidX509CertificateChainException(
                        "Intermediate certificate " + intermediate.getSubjectDN().getName() + " is " +
                            "self-signed."));
                }
            }

            // add the leaf certificate to the set
            intermediateCertificates.add(leafCertificate);
            // The selector makes the builder search for a path that ends at this exact leaf. The
            // leaf was just added to the certificate store so the builder can find it there.
            X509CertSelector selector = new X509CertSelector();
            selector.setCertificate(leafCertificate);

            Set<TrustAnchor> trustAnchors = new HashSet<>();
            // The root is the only trust anchor, and it has no name constraints (null).
            trustAnchors.add(new TrustAnchor(rootCertificate, null));

            PKIXBuilderParameters pkixParams = new PKIXBuilderParameters(trustAnchors, selector);
            // No CRL or OCSP check is made. Only signatures, validity and path constraints decide
            // the outcome.
            pkixParams.setRevocationEnabled(false);

            // Both the store and the builder are requested from the BCFIPS provider by name. If
            // that provider is not registered, a GeneralSecurityException is raised and reported
            // as a failed chain.
            CertStore intermediateCertStore = CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(intermediateCertificates),
                "BCFIPS");
            pkixParams.addCertStore(intermediateCertStore);

            CertPathBuilder builder = CertPathBuilder.getInstance("PKIX",
                "BCFIPS");
            // Function build() attempts to build a certificate chain using the provided parameters.
            // throws an exception if it cannot build the chain
            PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) builder.build(pkixParams);

            // The anchor is matched to the given root by serial number only.
            if (!result.getTrustAnchor().getTrustedCert().getSerialNumber()
                .equals(rootCertificate.getSerialNumber())) {
                String message = "Root certificate " + rootCertificate.getSubjectDN() +
                    " is not the trusted anchor";
                log.info(message);
                return new X509CertificateChainValidationResult(
                    new InvalidX509CertificateChainException(message));
            }

            // certificate chain does not contain the leaf certificate
            if (!result.getCertPath().getCertificates().contains(leafCertificate)) {
                String message = "Leaf certificate " + leafCertificate.getSubjectDN() +
                    " is not in the chain path";
                log.info(message);
                return new X509CertificateChainValidationResult(
                    new InvalidX509CertificateChainException(message));
            }

            // Every certificate supplied must take part in the path, including the leaf added
            // above. Any unrelated extra certificate makes the chain invalid even when a valid
            // path exists without it.
            if (!intermediateCertificates.isEmpty()) {
                for (X509Certificate extraIntermediate : intermediateCertificates) {
                    if (!result.getCertPath().getCertificates().contains(extraIntermediate)) {
                        String message = "Intermediate certificate " + extraIntermediate.getSubjectDN() +
                            " is not in the chain path";
                        log.info(message);
                        return new X509CertificateChainValidationResult(
                            new InvalidX509CertificateChainException(message));
                    }
                }
            }

            // A valid result wraps the PKIX builder result so callers can read the path and the
            // anchor.
            return new X509CertificateChainValidationResult(result);
        } catch (GeneralSecurityException | InvalidX509CertificateException e) {
            String message = "Chain validation failed for leaf certificate '" + leafCertificate.getSubjectDN() +
                ", serial#"
                + leafCertificate.getSerialNumber() + "'. " + e.getMessage();
            log.debug(message);
            return new X509CertificateChainValidationResult(new InvalidX509CertificateChainException(message, e));
        }
    }

    /**
     * Check if the {@code certificate} is a certificate that has a basic constraint and key usage
     * details to be a CA certificate.
     *
     * @param certificate the {@link X509Certificate} object to validate
     * @return false if {@code certificate} does not have a basic constraint (basic constraint extension
     *         is supported for only X509 v3 certs) or if it does not have keyUsage attribute defined,
     *         or if it has key usage but the Key Cert Sign bit is not set. Else returns true
     *         (i.e., if it has a valid basic constraint and Key Cert Sign bit as part of keyUsage)
     */

    public static boolean isCACertificate(X509Certificate certificate) {
        // A null certificate throws VerifyException rather than returning false.
        Verify.verify(certificate != null, "Certificate cannot be null");
        // Basic constraints return -1 when the extension is absent. Key usage index 5 is the
        // keyCertSign bit in the X.509 KeyUsage ordering, and a missing key usage extension yields
        // false.
        return certificate.getBasicConstraints() != -1 &&
            certificate.getKeyUsage() != null ? certificate.getKeyUsage()[5] : false;
    }

    /**
     * Check if the {@code certificate} is a certificate that contains key usage with digital signature bit set.
     *
     * @param certificate the {@link X509Certificate} object to validate
     * @return false if {@code certificate} does not have a keyUsage extension
     *         or if its key usage does not have the Digital Signature Bit
     */

    public static boolean isAcceptableLeafCertificate(X509Certificate certificate) {
        // A null certificate throws VerifyException rather than returning false.
        Verify.verify(certificate != null, "Certificate cannot be null");
        // Key usage index 0 is the digitalSignature bit. A certificate with no key usage extension
        // is not accepted as a leaf.
        return certificate.getKeyUsage() != null ? certificate.getKeyUsage()[0] : false;
    }
}
