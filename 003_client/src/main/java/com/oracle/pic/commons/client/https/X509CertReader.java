package com.oracle.pic.commons.client.https;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

import sun.security.x509.X509CertImpl;

/**
 * X509CertReader provides helper functions to read X.509 Certificates from a file or
 * a String.
 */
public class X509CertReader {

    private static final String BEGIN_CERT = "-----BEGIN CERTIFICATE-----";
    private static final String END_CERT = "-----END CERTIFICATE-----";

    /**
     * Construct the X509Certificate list from a CA bundle PEM
     * and return a list of X509Certificates.
     *
     * @param pathToPEMBundle complete path to the PEM bundle file
     * @return The collection of X509Certificates in the PEM file
     * @deprecated use {@link X509CertReader#fromPem(File)} instead
     */
    @Deprecated
    public Collection<Certificate> readCertificatesFromPem(String pathToPEMBundle) {
        try {
            String certAuthorityPemContents = new
                    String(Files.readAllBytes(Paths.get(pathToPEMBundle)), StandardCharsets.UTF_8);
            return fromPem(certAuthorityPemContents);
        } catch (IOException | CertificateException e) {
            // Unlike fromPem(File), parse failures are also wrapped unchecked here.
            throw new RuntimeException("Could not read certificate(s) at " + pathToPEMBundle, e);
        }
    }

    /**
     * Construct the X509Certificate list from a CA bundle PEM file
     * and return a list of X509Certificates.
     *
     * @param pem file containing the PEM
     * @return The collection of X509Certificates in the PEM file
     */
    public Collection<Certificate> fromPem(File pem) throws CertificateException {
        // Only read failures are wrapped; CertificateException reaches the caller unchanged.
        String pathToPEMBundle = pem.getPath();
        try {
            String certAuthorityPemContents = new
                    String(Files.readAllBytes(Paths.get(pathToPEMBundle)), StandardCharsets.UTF_8);
            return fromPem(certAuthorityPemContents);
        } catch (IOException e) {
            throw new RuntimeException("Could not read certificate(s) at " + pathToPEMBundle, e);
        }
    }

    /**
     * Construct the X509Certificate list from a CA bundle PEM String
     * and return a list of X509Certificates.
     *
     * @param pem String containing the PEM
     * @return The collection of X509Certificates in the PEM file
     */
    public Collection<Certificate> fromPem(String pem) throws CertificateException {
        List<Certificate> certificates = new ArrayList<>();
        // Removing both markers leaves "\n\n" between consecutive certificates, which is where the
        // split cuts. The "#" pattern drops each comment only up to its line end, because "." does
        // not match a newline. CRLF line endings are first turned into "\n" so they split the same
        // way.
        String pemContents = pem.replace("\r\n", "\n").replace(BEGIN_CERT, "").replace(END_CERT, "")
                .replaceAll("#.*", "");
        String[] derContentObjects = pemContents.split("\n\n");
        for (String derContents : derContentObjects) {
            // Blank pieces, including empty input, add nothing, so the list may be empty.
            if (!StringUtils.isBlank(derContents)) {
                // Base64.decodeBase64 skips characters outside the alphabet, such as line breaks.
                // Malformed DER raises CertificateException here.
                certificates.add(new X509CertImpl(Base64.decodeBase64(
                        derContents.trim().getBytes(StandardCharsets.UTF_8))));
            }
        }
        return certificates;
    }
}
