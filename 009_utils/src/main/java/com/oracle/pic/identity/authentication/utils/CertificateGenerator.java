/*
 * Builds X.509 v3 certificates with BouncyCastle, either as certificate authorities or as end
 * certificates signed by a given key. The short overloads fill in defaults (validity from now to
 * one day later, a random serial, digital-signature key usage) and delegate to the full
 * createCACert or createCert. Both full methods add a subject key identifier and the same three
 * extended key usages, then pass the builder to signCertificate. signCertificate signs with
 * SHA-256 and RSA and turns the result into a JCA X509Certificate.
 */
package com.oracle.pic.identity.authentication.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Random;

import org.apache.commons.lang3.time.DateUtils;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509ExtensionUtils;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class CertificateGenerator {

    /**
     * Used both to find the signature algorithm identifier and to build the JCA signer, so the
     * signing private key must be an RSA key.
     */
    private static final String SHA256WithRSAEncryption="SHA256WithRSAEncryption";

    /**
     * Self-signed: with no signer key or DN, the issuer is the subject and the pair's own private
     * key signs. Valid from now until one day later.
     */
    public static X509Certificate createCACert(KeyPair keyPair, String subject) {
        return createCACert(null, null, keyPair, subject, new Date(), DateUtils.addDays(new Date(), 1));
    }

    /**
     * Signed by singerKey with issuer signerDN; either may be null, and each null falls back to
     * the subject's own DN or private key.
     */
    public static X509Certificate createCACert(PrivateKey singerKey, String signerDN, KeyPair keyPair, String subject) {
        return createCACert(singerKey, signerDN, keyPair, subject, new Date(), DateUtils.addDays(new Date(), 1));
    }

    public static X509Certificate createCACert(PrivateKey singerKey, String signerDN, KeyPair keyPair, String subjectDN,
                                               Date start, Date end) {
        try {
            // When signerDN is null the issuer equals the subject, which makes a self-signed
            // certificate's issuer and subject match.
            X500Name issuerName = new X500Name(signerDN == null ? subjectDN : signerDN);
            X500Name subjectName = new X500Name(subjectDN);
            // The serial comes from the full int range, so it can be negative or zero.
            BigInteger serial = BigInteger.valueOf(new Random().nextInt());
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName, serial,
                    start, end, subjectName, keyPair.getPublic());

            builder.addExtension(Extension.subjectKeyIdentifier, false, createSubjectKeyIdentifier(keyPair.getPublic()));
            // Marked critical, with cA set to true and no path length limit.
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            // The usage flags are bit constants, OR'd into one bitmask.
            KeyUsage usage = new KeyUsage(KeyUsage.cRLSign | KeyUsage.keyCertSign | KeyUsage.digitalSignature | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment);
            builder.addExtension(Extension.keyUsage, false, usage);

            ASN1EncodableVector purposes = new ASN1EncodableVector();
            purposes.add(KeyPurposeId.id_kp_serverAuth);
            purposes.add(KeyPurposeId.id_kp_clientAuth);
            purposes.add(KeyPurposeId.anyExtendedKeyUsage);
            // The three purpose identifiers are encoded as one DER sequence; the extension is not
            // critical.
            builder.addExtension(Extension.extendedKeyUsage, false, new DERSequence(purposes));

            // Self-signed when no signer key is given
            if (singerKey == null) {
                return signCertificate(builder, keyPair.getPrivate());
            } else {
                return signCertificate(builder, singerKey);
            }
        } catch (Exception e) {
            // Checked exceptions from DN parsing, extension encoding or signing are rethrown
            // unchecked, so callers of this overload need not declare them.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the identifier from a SHA-1 digest, computed by X509ExtensionUtils over the key's
     * SubjectPublicKeyInfo.
     */
    private static SubjectKeyIdentifier createSubjectKeyIdentifier(PublicKey publicKey) throws Exception {
        final DigestCalculator digCalc = new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1 ));
        final X509ExtensionUtils utils = new X509ExtensionUtils(digCalc);
        // getEncoded gives the DER SubjectPublicKeyInfo for keys with X.509 encoding, which is
        // what getInstance parses here.
        final SubjectPublicKeyInfo publicKeyInfo = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());
        return utils.createSubjectKeyIdentifier(publicKeyInfo);
    }

    public static X509Certificate createCert(PrivateKey signerKey, String issuerDN, KeyPair keyPair, String subjectDN) throws Exception {
        // Defaults to digital-signature key usage and one day of validity.
        return createCert(signerKey, issuerDN, keyPair, subjectDN, new KeyUsage(KeyUsage.digitalSignature), new Date(), DateUtils.addDays(new Date(), 1));
    }

    public static X509Certificate createCert(PrivateKey signerKey, String issuerDN, KeyPair keyPair, String subjectDN, KeyUsage keyUsage) throws Exception {
        return createCert(signerKey, issuerDN, keyPair, subjectDN, keyUsage, new Date(), DateUtils.addDays(new Date(), 1));
    }

    public static X509Certificate createCert(PrivateKey signerKey, String issuerDN, KeyPair keyPair, String subjectDN, KeyUsage keyUsage, Date start, Date end) throws Exception {
        // The random int is widened to long and has the same range as the CA serial.
        return createCert(signerKey, issuerDN, keyPair, subjectDN, keyUsage, start, end, new Random().nextInt());
    }

    /**
     * Unlike createCACert, the issuer DN is not replaced by the subject and no basic constraints
     * are added. Checked exceptions from building propagate to the caller.
     */
    public static X509Certificate createCert(PrivateKey signerKey, String issuerDN, KeyPair keyPair, String subjectDN, KeyUsage keyUsage, Date start, Date end, long serialNumber) throws Exception {

        X500Name issuerName = new X500Name (issuerDN);
        X500Name subjectName = new X500Name (subjectDN);
        BigInteger serial = BigInteger.valueOf(serialNumber);
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName, serial,
                start, end, subjectName,keyPair.getPublic());

        builder.addExtension(Extension.subjectKeyIdentifier, false, createSubjectKeyIdentifier(keyPair.getPublic()));
        // The caller's KeyUsage is added unchanged and is not critical.
        builder.addExtension(Extension.keyUsage, false, keyUsage);

        ASN1EncodableVector purposes = new ASN1EncodableVector();
        purposes.add(KeyPurposeId.id_kp_serverAuth);
        purposes.add(KeyPurposeId.id_kp_clientAuth);
        purposes.add(KeyPurposeId.anyExtendedKeyUsage);
        builder.addExtension(Extension.extendedKeyUsage, false, new DERSequence(purposes));

        return signCertificate(builder, signerKey);
    }

    private static X509Certificate signCertificate(X509v3CertificateBuilder builder, PrivateKey privateKey) {


        try {
            AlgorithmIdentifier signatureAlgorithm = new DefaultSignatureAlgorithmIdentifierFinder().find(SHA256WithRSAEncryption);
            new DefaultDigestAlgorithmIdentifierFinder().find(signatureAlgorithm);

            final ContentSigner signer = new JcaContentSignerBuilder(SHA256WithRSAEncryption).build(privateKey);
            // Encodes the to-be-signed structure and signs it with the SHA-256/RSA signer, so the
            // key type must match that algorithm.
            final X509CertificateHolder holder = builder.build(signer);

            Certificate eeX509CertificateStructure = holder.toASN1Structure();
            // Re-parses the DER bytes through the BCFIPS provider to return a standard
            // X509Certificate. If that provider is not registered, getInstance throws, and the
            // error is wrapped below.
            final CertificateFactory certificateFactory=CertificateFactory.getInstance("X.509","BCFIPS");
            InputStream is1 = new ByteArrayInputStream(eeX509CertificateStructure.getEncoded());
            final X509Certificate singedCertificate=(X509Certificate)certificateFactory.generateCertificate(is1);
            is1.close();
            return singedCertificate;
        } catch (Exception e) {
            // Exceptions from algorithm lookup, signing or parsing all surface as
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
