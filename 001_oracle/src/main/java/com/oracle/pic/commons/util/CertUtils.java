/*
 * Generates RSA key pairs, converts certificates and RSA private keys to and from PEM text,
 * computes certificate thumbprints and builds self-signed certificates. parsePEM takes the first
 * entry of parseChainPEM, and convertCertificatesToPEM joins the output of convertCertificateToPEM
 * for each certificate. generateSelfSignedCert builds and signs a certificate with Bouncy Castle,
 * then passes it through createSignedCertificate, which rewrites the issuer and signs it again
 * using JDK-internal sun.security.x509 classes. Every method is static and the only shared state
 * is a constant.
 */
package com.oracle.pic.commons.util;

import com.google.api.client.util.Strings;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.xml.bind.DatatypeConverter;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX500NameUtil;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

public class CertUtils {

    /**
     * Used both to move notBefore back by one minute and to turn a lifetime in minutes into
     * milliseconds.
     */
    private static final int ONE_MINUTE_MILLIS = 60 * 1000;

    public static KeyPair generateKeyPair() {
        // 2048 is the lower bound that the overload accepts, so this call passes its range check.
        return generateKeyPair(2048);
    }

    public static KeyPair generateKeyPair(int keySize) {
        // The range is inclusive at both ends: 2048 and 4096 are accepted, 1024 or 8192 throw.
        if (keySize < 2048 || keySize > 4096) {
            throw new IllegalArgumentException("keysize must be between 2048 and 4096 bits");
        }
        try {
            final KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            keyGen.initialize(keySize);
            return keyGen.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            // The checked lookup failure is rethrown unchecked, so callers do not declare it.
            throw new RuntimeException(e);
        }
    }

    public static List<X509Certificate> parseChainPEM(String chainPem) throws IOException, CertificateException {
        final List<X509Certificate> list = new ArrayList<>();
        final JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
        try (final PEMParser pemParser = new PEMParser(new StringReader(chainPem))) {
            X509CertificateHolder certificateHolder;
            // readObject returns null once the input is used up, which ends the loop. Empty or
            // non-PEM text gives an empty list. Each PEM block must be a certificate, because any
            // other object type fails this cast with ClassCastException.
            while ((certificateHolder = (X509CertificateHolder) pemParser.readObject()) != null) {
                list.add(converter.getCertificate(certificateHolder));
            }
        }
        return list;
    }

    public static X509Certificate parsePEM(String pem) throws IOException, CertificateException {
        final List<X509Certificate> list = parseChainPEM(pem);
        // An empty parse result becomes a CertificateException. For a chain with several
        // certificates, only the first one is returned.
        if (list.size() == 0) {
            throw new CertificateException("Failed to parse string as X509Certificate");
        }
        return list.get(0);
    }


    public static String convertRSAPrivateKeyToPEM(RSAPrivateKey key) {
        // Get the PKCS8 encoding, then decode it to a PKCS1 encoding.
        final byte[] encoded = key.getEncoded();
        // getEncoded yields a PKCS#8 PrivateKeyInfo. parsePrivateKey unwraps the inner RSA key
        // structure, whose DER is the PKCS#1 form that the "RSA PRIVATE KEY" label denotes.
        final PrivateKeyInfo pkInfo = PrivateKeyInfo.getInstance(encoded);
        ASN1Encodable encodable = null;
        byte[] privateKeyPKCS1 = null;

        try {
            encodable = pkInfo.parsePrivateKey();
            final ASN1Primitive primitive = encodable.toASN1Primitive();
            privateKeyPKCS1 = primitive.getEncoded();
            final PemObject pemObject = new PemObject("RSA PRIVATE KEY", privateKeyPKCS1);
            final StringWriter stringWriter = new StringWriter();
            final PemWriter pemWriter = new PemWriter(stringWriter);
            pemWriter.writeObject(pemObject);
            // Closing flushes PemWriter's buffer into the StringWriter; reading the string before
            // this could return incomplete output.
            pemWriter.close();
            return stringWriter.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    public static String convertCertificatesToPEM(List<X509Certificate> certificates) {
        final StringBuilder sb = new StringBuilder();
        for (X509Certificate c : certificates) {
            sb.append(convertCertificateToPEM(c));
            // Each certificate block is followed by the platform line separator. An empty list
            // yields an empty string.
            sb.append(System.lineSeparator());
        }
        return sb.toString();
    }

    public static String convertCertificateToPEM(X509Certificate certificate) {
        try (final StringWriter writer = new StringWriter();
             final PemWriter pemWriter = new PemWriter(writer)) {
            pemWriter.writeObject(new PemObject("CERTIFICATE", certificate.getEncoded()));
            // Flushing pushes the buffered PEM text into the writer before toString reads it.
            pemWriter.flush();
            pemWriter.close();
            return writer.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (CertificateEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getThumbprint(X509Certificate cert) {
        try {
            // SHA-1 of the DER encoding is 20 bytes, which prints as 40 hex characters, lowercased
            // here.
            return DatatypeConverter.printHexBinary(
                    MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (CertificateEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static X509Certificate createSignedCertificate(
            final X509Certificate certificate,
            final X509Certificate issuerCertificate,
            final PrivateKey issuerPrivateKey) {
        try {
            issuerCertificate.getSubjectDN();
            final String issuerSigAlg = issuerCertificate.getSigAlgName();

            // Re-sign the TBS part with the issuer's subject as issuer
            final byte[] inCertBytes = certificate.getTBSCertificate();
            // X509CertInfo parses the DER of the input's to-be-signed part. That keeps subject,
            // key, validity, serial and extensions, and only the issuer field is replaced with the
            // issuer certificate's subject.
            final X509CertInfo info = new X509CertInfo(inCertBytes);
            info.set("issuer", new X500Name(JcaX500NameUtil.getSubject(issuerCertificate).toString()));

            final X509CertImpl outCert = new X509CertImpl(info);
            // Signing uses the issuer certificate's signature algorithm name, so the key must
            // match that algorithm. Any checked failure from these internal classes is wrapped in
            // RuntimeException.
            outCert.sign(issuerPrivateKey, issuerSigAlg);
            return outCert;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Generate a self-signed certificate for a given subject with a given lifetime.
     *
     * @param pair              a key pair used to generate the cert.
     * @param commonName        subject of the 509 cert
     * @param lifetimeInMinutes lifetime for this cert, from the point the cert is generated.
     * @return the self-signed certificate
     * @throws NoSuchAlgorithmException
     * @throws CertIOException
     * @throws OperatorCreationException
     * @throws CertificateException
     */
    public static X509Certificate generateSelfSignedCert(
            KeyPair pair, String commonName, long lifetimeInMinutes)
            throws NoSuchAlgorithmException, OperatorCreationException, CertificateException, CertIOException {
        // Checks run in order: null pair, then empty name, then lifetime, so the first failing
        // argument decides the exception.
        if (pair == null) {
            throw new IllegalArgumentException("KeyPair cannot be null");
        }
        if (Strings.isNullOrEmpty(commonName)) {
            throw new IllegalArgumentException("commonName cannot be null or empty");
        }

        // Zero or negative lifetimes are rejected; one minute is the smallest accepted value.
        if (lifetimeInMinutes < 1) {
            throw new IllegalArgumentException("cert lifetime should at least be 1 min");
        }
        // A bare name such as "myhost" becomes "CN=myhost"; a value already starting with "CN=" is
        // kept as is.
        if (!commonName.startsWith("CN=")) {
            commonName = "CN=" + commonName;
        }
        // The serial is the current time in milliseconds times ten. notBefore is one minute before
        // now, so the certificate is already valid on a clock up to a minute behind. Expiry for a
        // lifetime of 60 is now plus 60 × 60000 = 3,600,000 ms, computed in long arithmetic.
        // Subject and issuer are the same name.
        final X509v3CertificateBuilder v3CertBldr = new JcaX509v3CertificateBuilder(
                new X500Principal(commonName),
                BigInteger.valueOf(System.currentTimeMillis()).multiply(BigInteger.valueOf(10)), // serial number
                new Date(System.currentTimeMillis() - ONE_MINUTE_MILLIS), // nbf
                new Date(System.currentTimeMillis() + lifetimeInMinutes * ONE_MINUTE_MILLIS), // exp
                new X500Principal(commonName), // issuer
                pair.getPublic()); // publickey

        final JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
        // Both key identifiers come from the same public key, since the certificate is its own
        // authority.
        v3CertBldr.addExtension(Extension.subjectKeyIdentifier, false, extUtils.createSubjectKeyIdentifier(pair.getPublic()));
        v3CertBldr.addExtension(Extension.authorityKeyIdentifier, false, extUtils.createAuthorityKeyIdentifier(pair.getPublic()));
        // Marked critical with CA set to true, so the certificate can act as a certificate
        // authority.
        v3CertBldr.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        // SHA-256 with RSA needs the pair's private key to be an RSA key.
        final JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder("SHA256WithRSAEncryption");
        final X509Certificate certificate = new JcaX509CertificateConverter()
                .getCertificate(v3CertBldr.build(signerBuilder.build(pair.getPrivate())));
        // The certificate is passed as its own issuer, so the issuer is rewritten to its own
        // subject and it is signed again with the same private key and its own algorithm.
        return createSignedCertificate(certificate, certificate, pair.getPrivate());
    }

}
