/*
 * Collects stateless static checks used during authentication. It turns HTTP error answers from
 * the identity service into the library's exceptions, and it inspects X.509 certificates:
 * fingerprints, self-signature, validity window, name attributes and PEM parsing. It also compares
 * a signed Host header with a request URI. Certificate failures surface as
 * InvalidX509CertificateException, which wraps the underlying security exception.
 */
package com.oracle.pic.identity.authentication;

import com.google.api.client.http.HttpResponseException;
import com.oracle.pic.identity.authentication.error.AuthClientBadRequestException;
import com.oracle.pic.identity.authentication.error.AuthClientNotAuthorizedException;
import com.oracle.pic.identity.authentication.error.AuthServerUnavailableException;
import com.oracle.pic.identity.authentication.error.InvalidX509CertificateException;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Helpers of authentication: error mapping of identity-service calls and X.509 certificate checks.
 */
public final class AuthUtils {

    private AuthUtils() {
    }

    /**
     * Maps an error answer of the identity service to the exception callers handle: 400 a bad
     * request, 401/403/404 not authorized, 429 and 5xx an unavailable server. Other statuses
     * return normally.
     */
    public static void processAuthServerException(HttpResponseException e) throws AuthServerUnavailableException {
        // Any status not listed below, such as 402 or 409, falls through, and the method returns
        // without throwing.
        int status = e.getStatusCode();
        if (status == 400) {
            throw new AuthClientBadRequestException("The auth service rejected the request: " + e.getMessage(), e);
        }
        if (status == 401 || status == 403 || status == 404) {
            throw new AuthClientNotAuthorizedException("The auth service did not authorize the request ("
                    + status + "): " + e.getMessage(), e);
        }
        // Covers throttling and every server error: 429, 500 and 503 all map here, as would any
        // status above 599.
        if (status == 429 || status >= 500) {
            throw new AuthServerUnavailableException("The auth service is unavailable (" + status + ")", e);
        }
    }

    /**
     * The SHA-1 fingerprint of a certificate, as colon-separated lower-case hex.
     */
    public static String getFingerPrint(X509Certificate certificate) {
        return fingerprint(certificate, "SHA-1");
    }

    /**
     * The SHA-256 fingerprint of a certificate, as colon-separated lower-case hex.
     */
    public static String getSHA256FingerPrint(X509Certificate certificate) {
        return fingerprint(certificate, "SHA-256");
    }

    private static String fingerprint(X509Certificate certificate, String digest) {
        try {
            // The digest covers the certificate's full DER encoding, so two certificates with the
            // same key but different fields have different fingerprints.
            byte[] hash = MessageDigest.getInstance(digest).digest(certificate.getEncoded());
            List<String> parts = new ArrayList<>();
            for (byte b : hash) {
                // Formatting a byte with %02x yields its unsigned two-digit value, so -1 becomes
                // "ff"; a 20-byte SHA-1 hash gives 20 pairs joined by 19 colons.
                parts.add(String.format("%02x", b));
            }
            return String.join(":", parts);
        } catch (GeneralSecurityException e) {
            throw new InvalidX509CertificateException("Cannot compute fingerprint: " + e.getMessage(), e);
        }
    }

    /**
     * True when the certificate is issued by itself and its signature verifies with its own key.
     */
    public static boolean isSelfSignedCertificate(X509Certificate certificate) {
        // The cheap name comparison runs first, so verify is attempted only when the subject and
        // issuer names match.
        if (!certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
            return false;
        }
        try {
            certificate.verify(certificate.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * @throws InvalidX509CertificateException when the certificate is expired or not yet valid
     */
    public static void validateExpiration(X509Certificate certificate) {
        try {
            // Checks against the current system time.
            certificate.checkValidity();
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            throw new InvalidX509CertificateException("Certificate " + certificate.getSubjectX500Principal().getName()
                    + " is not valid now: " + e.getMessage(), e);
        }
    }

    /**
     * The values of one attribute (e.g. CN, OU) of a distinguished name, in order.
     */
    public static List<String> getX509CertificateValues(X500Name name, ASN1ObjectIdentifier attribute) {
        List<String> values = new ArrayList<>();
        // getRDNs returns the RDNs that contain the attribute, but a multi-valued RDN may hold
        // other types too, which the inner check skips; an absent attribute gives an empty list.
        for (RDN rdn : name.getRDNs(attribute)) {
            for (AttributeTypeAndValue tv : rdn.getTypesAndValues()) {
                if (tv.getType().equals(attribute)) {
                    values.add(IETFUtils.valueToString(tv.getValue()));
                }
            }
        }
        return values;
    }

    /**
     * Parses a PEM certificate.
     */
    public static X509Certificate loadCertificateFromString(String pem) {
        try {
            // generateCertificate reads a single certificate from the UTF-8 bytes of the text.
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
        } catch (CertificateException e) {
            throw new InvalidX509CertificateException("Cannot parse certificate: " + e.getMessage(), e);
        }
    }

    /**
     * True when a signed host header names the host (and port, if it gives one) of the URI.
     */
    public static boolean doesHostHeaderMatchUriHost(String hostHeader, URI uri) {
        // Returns false instead of throwing for a missing header or for a URI without a host, such
        // as a relative URI.
        if (hostHeader == null || uri.getHost() == null) {
            return false;
        }
        String host = hostHeader.trim().toLowerCase(Locale.ROOT);
        String uriHost = uri.getHost().toLowerCase(Locale.ROOT);
        // The last colon marks a port only when it lies after any closing bracket. In "[::1]:8443"
        // the ']' is at index 4 and the colon at 5, so the port is split off. In "[::1]" the last
        // colon sits inside the brackets, so the whole text is compared. URI.getHost keeps IPv6
        // brackets, so both sides match in that form.
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(']') < colon) {
            int port = uri.getPort() != -1 ? uri.getPort() : ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);
            return host.substring(0, colon).equals(uriHost) && host.substring(colon + 1).equals(String.valueOf(port));
        }
        // A header without a port matches on the host alone, whatever port the URI names.
        return host.equals(uriHost);
    }
}
