package com.oracle.pic.commons.pki;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.oracle.pic.commons.util.CertUtils;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * The all-args constructor is package-private, so outside code builds instances through the
 * builder or newInstance.
 */
@Builder
@Getter
@AllArgsConstructor(access = AccessLevel.PACKAGE,
        onConstructor = @__(@ConstructorProperties({"privateKey", "intermediateCerts", "leafCertificate"})))
@JsonSerialize(using = PkiCertificateSerializer.class)
@JsonDeserialize(using = PkiCertificateDeserializer.class)
public class PkiCertificate {
    private RSAPrivateKey privateKey;
    private List<X509Certificate> intermediateCerts;
    private X509Certificate leafCertificate;

    /**
     * Creates a new instance from a {@link RSAPrivateKey} and a base64-encoded, PEM-formatted certificate chain.
     *
     * @param key                The {@link RSAPrivateKey} corresponding to {@code certChain}
     * @param certChainPEMString base64 encoded PEM-formatted certificate chain
     * @throws IOException
     * @throws CertificateException
     */
    public static PkiCertificate newInstance(RSAPrivateKey key, String certChainPEMString)
            throws IOException, CertificateException {

        Objects.requireNonNull(key);
        Objects.requireNonNull(certChainPEMString);

        List<X509Certificate> chainList = CertUtils.parseChainPEM(certChainPEMString);

        // An input with no parsable certificates is rejected here rather than failing on
        // remove(0).
        if (chainList.size() == 0) {
            throw new CertificateException("Failed to parse certChain to create X509Certificate");
        }

        // The first certificate in the chain is the leaf; the rest keep their order as
        // intermediates.
        X509Certificate leaf = chainList.remove(0);

        return PkiCertificate.builder()
                .privateKey(key)
                .leafCertificate(leaf)
                .intermediateCerts(chainList)
                .build();

    }

    /**
     * Creates a new instance from a JSON blob.  The {@code key} field should contain
     * a string of unencrypted, PEM encoded private key.  The {@code cert} field should
     * contain the PEM encoded leaf certificate.  The {@code intermediates} field should
     * contain a PEM encoded list of intermediate certificates.
     * <p>
     * The {@link PkiCertificateSerializer#serialize} function is used as reference.
     * <p>
     *
     * @param blob JSON formatted blob of the private key and signing certificate.
     */
    public static PkiCertificate newInstance(String blob) throws Exception {
        // Goes through PkiCertificateDeserializer via the class annotation, so "key", "cert" and
        // "intermediates" must all be present.
        return new ObjectMapper().readValue(blob, PkiCertificate.class);
    }

    public Date getLeafCertNotBefore() {
        return leafCertificate.getNotBefore();
    }

    public Date getLeafCertNotAfter() {
        return leafCertificate.getNotAfter();
    }

    public String getLeafCertSubject() {
        return leafCertificate.getSubjectDN().toString();
    }

    public String getLeafCertThumbprint() {
        return CertUtils.getThumbprint(leafCertificate);
    }

    public String getKeyAsPEM() {
        return CertUtils.convertRSAPrivateKeyToPEM(privateKey);
    }

    public String getLeafCertAsPEM() {
        return CertUtils.convertCertificateToPEM(leafCertificate);
    }

    public String getIntermediateCertsAsPEM() {
        return CertUtils.convertCertificatesToPEM(intermediateCerts);
    }

    // Leaf first, then the intermediates, the same order newInstance(key, certChainPEMString)
    // expects when reading a chain back.
    public String getCertChainAsPEM() {
        StringBuilder sb = new StringBuilder();
        sb.append(getLeafCertAsPEM());
        sb.append(System.lineSeparator());
        sb.append(getIntermediateCertsAsPEM());
        return sb.toString();
    }

    public String getIssuer() {
        return leafCertificate.getIssuerDN().toString();
    }

}
