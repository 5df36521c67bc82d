/*
 * Supplies the public key and identity claims of one X.509 certificate, whatever key id is passed
 * in. Loading the class registers the Bouncy Castle FIPS provider, and an error there is rethrown,
 * so the class fails to initialize. getClaims reads issuer and subject names through Bouncy Castle
 * and adds serial, fingerprint and validity dates; getIssuer is built on getClaims. The
 * fingerprint comes from getFingerprintClaim, which subclasses can override to change the hash.
 */
package com.oracle.pic.identity.authentication.key;

import com.google.common.base.Preconditions;
import com.oracle.pic.commons.crypto.JCEProviders;
import com.oracle.pic.identity.authentication.AuthUtils;
import com.oracle.pic.identity.authentication.ClaimType;
import com.oracle.pic.identity.authentication.DateFormatter;
import com.oracle.pic.identity.authentication.error.InvalidX509CertificateException;

import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;

import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieve public key from x.509 certificate
 */
public class X509CertificateKeySupplier implements KeySupplier<RSAPublicKey> {

    private static final Logger log = LoggerFactory.getLogger(X509CertificateKeySupplier.class);

    private static final Logger LOG = LoggerFactory.getLogger(X509CertificateKeySupplier.class);

    static {
        // Runs once when the class loads and gives the provider a random source from
        // JCEProviders.getSecureRandom().
        try {
            // Register the Bouncy Castle FIPS provider
            Security.addProvider(new BouncyCastleFipsProvider(null, JCEProviders.getSecureRandom()));
        } catch (Throwable t) {
            LOG.error("Failed to load Bouncy Castle FIPS Provider", t);
            // Rethrowing stops the class from loading, so no instance exists without the provider.
            throw t;
        }
    }

    private X509Certificate certificate;

    public X509CertificateKeySupplier(X509Certificate certificate) {
        this.certificate = Preconditions.checkNotNull(certificate);
    }

    @Nonnull
    @Override
    public Optional<RSAPublicKey> getKey(String ignored) {
        // The cast throws ClassCastException when the certificate holds a non-RSA key such as an
        // EC key.
        return Optional.of((RSAPublicKey) certificate.getPublicKey());
    }

    @Override
    public Optional<String> getIssuer(String ignored) {
        Map<String, List<String>> claims = getClaims(ignored);
        // getClaims either throws or returns a map with ISSUER_CN in it, so the get below does not
        // return null.
        if (claims != null && claims.size() > 0) {
           return claims.get(ClaimType.ISSUER_CN.value()).stream().findFirst();
        }
        return Optional.empty();
    }

    @Override
    public Map<String, List<String>> getClaims(String ignored) {
        try {
            // Creating the holder re-encodes the certificate, which is where
            // CertificateEncodingException can arise.
            JcaX509CertificateHolder certificateHolder = new JcaX509CertificateHolder(certificate);
            Map<String, List<String>> claims = new HashMap<>();
            // Issuer CN is required attributed and can't be empty List
            List<String> issuerCNList = AuthUtils.getX509CertificateValues(certificateHolder.getIssuer(),
                    BCStyle.CN);
            if (issuerCNList.size() < 1) {
                throw new InvalidX509CertificateException("Issuer CN must be present");
            }
            // Only the first issuer CN is kept even when several are present.
            claims.put(ClaimType.ISSUER_CN.value(), Arrays.asList(issuerCNList.get(0)));
            // Subject CN is required attributed and can't be empty List
            List<String> subjectCNList = AuthUtils.getX509CertificateValues(certificateHolder.getSubject(),
                    BCStyle.CN);
            if (subjectCNList.size() < 1) {
                throw new InvalidX509CertificateException("Subject CN must be present");
            }
            // Only the first subject CN is kept; missing OU, O and email values are left out of
            // the map, not stored as empty lists.
            claims.put(ClaimType.CN.value(), Arrays.asList(subjectCNList.get(0)));

            List<String> OUList = AuthUtils.getX509CertificateValues(certificateHolder.getSubject(),
                    BCStyle.OU);
            if (OUList.size() > 0) {
                claims.put(ClaimType.ORG_UNIT.value(), OUList);
            }

            List<String> OList = AuthUtils.getX509CertificateValues(certificateHolder.getSubject(),
                    BCStyle.O);
            if (OList.size() > 0) {
                claims.put(ClaimType.ORG.value(), OList);
            }
            // The serial is the decimal form of the BigInteger serial number.
            claims.put(ClaimType.SERIAL.value(), Arrays.asList(certificate.getSerialNumber().toString()));
            // Calls the overridable method, so a subclass's fingerprint algorithm applies here
            // too.
            claims.put(ClaimType.FINGERPRINT.value(), getFingerprintClaim());
            List<String> subjectEmails = AuthUtils.getX509CertificateValues(certificateHolder.getSubject(), BCStyle.EmailAddress);
            if (subjectEmails.size() > 0) {
                claims.put(ClaimType.EMAIL.value(), subjectEmails);
            }
            // Validity dates are turned into strings with DateFormatter, one value per list.
            claims.put(ClaimType.NOT_BEFORE.value(),
                    Arrays.asList(new DateFormatter().stringFromDate(certificate.getNotBefore())));
            claims.put(ClaimType.NOT_AFTER.value(),
                    Arrays.asList(new DateFormatter().stringFromDate(certificate.getNotAfter())));
            return claims;
        } catch (CertificateEncodingException ex) {
            log.info("Failed to encode certificate {}", certificate.getSubjectDN().getName());
            throw new InvalidX509CertificateException(ex.getMessage());
        }
    }

    /**
     * Public and non-final so subclasses can change the fingerprint hash used in getClaims.
     */
    public List<String> getFingerprintClaim() {
        return Arrays.asList(AuthUtils.getFingerPrint(certificate));
    }
}
