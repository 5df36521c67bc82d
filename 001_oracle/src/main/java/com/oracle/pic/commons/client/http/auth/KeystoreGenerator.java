package com.oracle.pic.commons.client.http.auth;

import com.oracle.pic.commons.client.https.X509CertReader;
import com.oracle.pic.identity.authentication.key.PEMFileRSAPrivateKeySupplier;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import lombok.NonNull;

/**
 * Generates a trust store and key store using the given certificates and returns them in memory.
 * Only supports X.509 and RSA private keys.
 *
 * Assumed format: Certificates in pem format that can be chained up to a CA. Private key also in pem format.
 */
public class KeystoreGenerator {

    /**
     * One reader shared by all generator instances.
     */
    private static final X509CertReader certReader = new X509CertReader();

    /**
     * Create a trust store that uses the provided PEM file(s) to trust CA certificates.
     * @param serverCaPemPath Path to a PEM file containing CA certificates.
     */
    public KeyStore createTrustStoreWithServerCa(@NonNull String serverCaPemPath)
            throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        final KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream creates an empty store; setting entries before any load
        // throws KeyStoreException.
        trustStore.load(null, null);
        final Collection<? extends Certificate> serverCaCerts = certReader.readCertificatesFromPem(serverCaPemPath);
        // Aliases run server-ca-1, server-ca-2, and so on. Each certificate needs its own alias
        // because setting an entry under an existing alias replaces it.
        int i = 1;
        for (Certificate serverCaCert : serverCaCerts) {
            trustStore.setCertificateEntry("server-ca-" + i++, serverCaCert);
        }
        return trustStore;
    }

    /**
     * Create a key store that provides the given certificate chain and private key.
     * @param clientCertificatePemPath Path to a PEM file containing the client certificate
     * @param intermediateCertificatePemPath Path to a PEM file containing the intermediate certificate (if provided)
     * @param clientCertificateKeyPemPath Path to a PEM file containing the private key.
     * @param clientCertificateKeyPassphrase Optional char array containing passphrase to encrypted private key.
     * @param keyStorePassword password to be set on the keystore entry holding the private key
     */
    public KeyStore createKeyStoreWithClientCertChainAndPrivateKey(
            @NonNull String clientCertificatePemPath,
            String intermediateCertificatePemPath,
            @NonNull String clientCertificateKeyPemPath,
            char[] clientCertificateKeyPassphrase,
            String keyStorePassword
    )
            throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        // Unreadable certificate files surface as RuntimeException from getPemString, not as the
        // declared IOException. An unreadable key file throws IOException when it is opened.
        String clientCertificatePem = getPemString(clientCertificatePemPath);
        String intermediateCertificatePem = null;
        if (intermediateCertificatePemPath != null) {
            intermediateCertificatePem = getPemString(intermediateCertificatePemPath);
        }

        // Builds the chain before the key file is opened, so bad certificates fail without
        // touching the key.
        final Certificate[] clientCertChain = getClientCertificate(clientCertificatePem, intermediateCertificatePem);

        try (InputStream keyFileStream = new FileInputStream(clientCertificateKeyPemPath)) {
            return create(keyFileStream, clientCertificateKeyPassphrase, keyStorePassword, clientCertChain);
        }
    }

    /**
     * Wraps IOException as unchecked and names the path in the message.
     */
    private String getPemString(@NonNull String pemPath) {
        try {
            return new String(Files.readAllBytes(Paths.get(pemPath)), StandardCharsets.UTF_8);
        } catch (final IOException e) {
            throw new RuntimeException("Could not read certificate(s) at " + pemPath, e);
        }
    }

    /**
     * Create a key store that provides the given certificate chain and private key.
     *
     * @param clientCertificatePem Client certificate in PEM format
     * @param intermediateCertificatePem Intermediate certificate in PEM format (optional)
     * @param clientCertificateKeyPem Client certificate key in PEM format
     * @param clientCertificateKeyPassphrase Optional passphrase to the encrypted private key
     * @param keyStorePassword key store password
     * @return Newly created KeyStore
     */
    public KeyStore createClientCertKeystoreFromString(@NonNull String clientCertificatePem,
                                                       String intermediateCertificatePem,
                                                       @NonNull String clientCertificateKeyPem,
                                                       char[] clientCertificateKeyPassphrase,
                                                       String keyStorePassword)
        throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {

        final Certificate[] clientCertChain = getClientCertificate(clientCertificatePem, intermediateCertificatePem);

        try (InputStream keyStream = new ByteArrayInputStream(clientCertificateKeyPem.getBytes(StandardCharsets.UTF_8))) {
            return create(keyStream, clientCertificateKeyPassphrase, keyStorePassword, clientCertChain);
        }
    }

    private KeyStore create(@NonNull InputStream keyFileStream, char[] clientCertificateKeyPassphrase,
                                   String keyStorePassword, Certificate[] clientCertChain)
        throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {

        // A null passphrase is passed through as null, for an unencrypted key.
        final String passphrase = clientCertificateKeyPassphrase != null ? new String(clientCertificateKeyPassphrase) : null;
        final PrivateKey privateKey = (PrivateKey) PEMFileRSAPrivateKeySupplier.newInstance(keyFileStream, passphrase).getKey("doesNotMatter").get();
        final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        // keyStorePassword must not be null. The same password has to be given to whatever later
        // reads this key entry. Only one entry is held, under the alias client-cert-chain.
        keyStore.setKeyEntry("client-cert-chain", privateKey, keyStorePassword.toCharArray(), clientCertChain);

        return keyStore;
    }

    /**
     * Client certificates come first and intermediates follow. A key entry's chain must start with
     * the certificate that matches the private key, so this order matters. Each file contributes
     * every certificate that fromPem returns, in that order.
     */
    private Certificate[] getClientCertificate(String clientCertificatePem, String intermediateCertificatePem)
        throws CertificateException {

        final List<Certificate> certificateChain = new LinkedList<>();
        certificateChain.addAll(certReader.fromPem(clientCertificatePem));

        if (intermediateCertificatePem != null) {
            certificateChain.addAll(certReader.fromPem(intermediateCertificatePem));
        }

        return certificateChain.toArray(new Certificate[0]);
    }
}
