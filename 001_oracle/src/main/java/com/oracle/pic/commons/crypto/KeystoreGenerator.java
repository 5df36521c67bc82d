package com.oracle.pic.commons.crypto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds in-memory trust stores and key stores from PEM certificates and keys. The key store type
 * follows the FIPS approved-only property unless a type is passed in.
 */
public class KeystoreGenerator {

    private static final Logger log = LoggerFactory.getLogger(KeystoreGenerator.class);

    public static final String KEY_STORE_ALIAS = "server-cert-chain";

    private static String determineKeystoreType() {
        // This reads only the system property. It is true only after JCEProviders.load() has run
        // in this JVM, or after the property was set some other way.
        final boolean fipsApprovedOnly = JCEProviders.isInFipsApprovedOnlyMode();

        final String keystoreType = fipsApprovedOnly ?
            JCEProviders.BC_FIPS_KEYSTORE_TYPE : KeyStore.getDefaultType();

        log.info("FIPS Approved only mode: {}, Using keystore type: {}", fipsApprovedOnly, keystoreType);

        return keystoreType;
    }


    /**
     * Create a trust store with the supplied server ca cert.
     *
     * @param serverCaPemPath  the ca crt used to sign the server certs
     * @throws KeyStoreException        if the key/certs can not be created/loaded
     * @throws IOException              if the pem file can not be read
     * @throws NoSuchAlgorithmException if the algorithm can not be found
     * @throws CertificateException     if the certificate can not be loaded/created
     */
    public KeyStore createTrustStoreWithServerCa(@NonNull String serverCaPemPath) throws KeyStoreException,
        IOException, NoSuchAlgorithmException, CertificateException {
        // the trust store always uses the default keystore type
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // A KeyStore must be loaded before entries can be added. Loading with null creates an
        // empty store.
        trustStore.load(null, null);

        final Collection<? extends Certificate> serverCaCerts = getCertificateFromPem(serverCaPemPath);

        // Each certificate in the file gets its own alias: "trust-server-ca-1",
        // "trust-server-ca-2", and so on. A file with no certificates yields an empty trust store.
        int i = 1;
        // we'll trust all the certs that are in this file
        for (Certificate serverCaCert : serverCaCerts) {
            trustStore.setCertificateEntry("trust-server-ca-" + i++, serverCaCert);
        }
        return trustStore;
    }


    /**
     * Create a key store with the supplied cert and key, both of which is expected in x509 PEM form
     * with optional passphrase for the key.
     *
     * @param certificatePemPath            the server certificate in PEM format
     * @param intermediateCertificatePemPath the intermediate certificate in PEM format
     * @param certificateKeyPemPath         the certificate private key in PEM format
     * @param certificateKeyPassphrase      the private key passphrase
     * @param keyStorePassword              the keyStore password.
     * @throws KeyStoreException        if the key store can not be created
     * @throws IOException              if the cert operations fail
     * @throws NoSuchAlgorithmException if the algorithm can not be found
     * @throws CertificateException     if the certificates fail
     */
    public KeyStore createKeyStoreWithCertChainAndPrivateKey(
        @NonNull String certificatePemPath,
        String intermediateCertificatePemPath,
        @NonNull String certificateKeyPemPath,
        char[] certificateKeyPassphrase,
        String keyStorePassword)
        throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        // This gives BCFKS in FIPS approved-only mode, otherwise the JVM default keystore type.
        final String keystoreType = determineKeystoreType();
        return createKeyStoreWithCertChainAndPrivateKey(certificatePemPath, intermediateCertificatePemPath, certificateKeyPemPath, certificateKeyPassphrase,
            keystoreType, keyStorePassword);

    }

    /**
     * Create a key store with the supplied cert and key, both of which is expected in x509 PEM form
     * with optional passphrase for the key.
     *
     * @param certificatePemPath            the server certificate in PEM format
     * @param intermediateCertificatePemPath the intermediate certificate in PEM format
     * @param certificateKeyPemPath         the certificate private key in PEM format
     * @param certificateKeyPassphrase      the private key passphrase
     * @param keyStoreType                  the keystore type, such as PKCS12
     * @param keyStorePassword              the keyStore password.
     * @throws KeyStoreException        if the key store can not be created
     * @throws IOException              if the cert operations fail
     * @throws NoSuchAlgorithmException if the algorithm can not be found
     * @throws CertificateException     if the certificates fail
     */
    public KeyStore createKeyStoreWithCertChainAndPrivateKey(
        @NonNull String certificatePemPath,
        String intermediateCertificatePemPath,
        @NonNull String certificateKeyPemPath,
        char[] certificateKeyPassphrase,
        final String keyStoreType,
        String keyStorePassword)
        throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {

        // only logs the FIPS mode; the supplied keystore type is used
        determineKeystoreType();

        // Each PEM file is read fully into memory. A null intermediate path becomes null bytes,
        // which getCertificateChain skips.
        return createKeyStoreWithCertChainAndPrivateKey(
            Files.readAllBytes(Paths.get(certificatePemPath)),
            intermediateCertificatePemPath != null ? Files.readAllBytes(Paths.get(intermediateCertificatePemPath)) : null,
            Files.readAllBytes(Paths.get(certificateKeyPemPath)),
            certificateKeyPassphrase,
            keyStoreType,
            keyStorePassword);
    }

    /**
     * Create a key store with the supplied cert and key, both of which is expected in x509 PEM form
     * with optional passphrase for the key.
     *
     * @param certificatePemBytes            the server certificate in PEM form
     * @param intermediateCertificatePemBytes the intermediate certificates in PEM form or null if none
     * @param certificateKeyPemBytes         the certificate private key in PEM form
     * @param certificateKeyPassphrase       the private key passphrase, or null if none is needed
     * @param keyStorePassword               the keyStore password.
     * @throws KeyStoreException        if the key store can not be created
     * @throws IOException              if the cert operations fail
     * @throws NoSuchAlgorithmException if the algorithm can not be found
     * @throws CertificateException     if the certificates fail
     */
    public KeyStore createKeyStoreWithCertChainAndPrivateKey(
        @NonNull byte[] certificatePemBytes,
        byte[] intermediateCertificatePemBytes,
        @NonNull byte[] certificateKeyPemBytes,
        char[] certificateKeyPassphrase,
        final String keyStorePassword)
        throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {

        // The type is chosen when the method is called, so a FIPS property set later changes it.
        final String keystoreType = determineKeystoreType();

        return createKeyStoreWithCertChainAndPrivateKey(
            certificatePemBytes,
            intermediateCertificatePemBytes,
            certificateKeyPemBytes,
            certificateKeyPassphrase,
            keystoreType,
            keyStorePassword);
    }

    /**
     * Create a key store with the supplied cert and key, both of which is expected in x509 PEM form
     * with optional passphrase for the key.
     *
     * @param certificatePemBytes            the server certificate in PEM form
     * @param intermediateCertificatePemBytes the intermediate certificates in PEM form or null if none
     * @param certificateKeyPemBytes         the certificate private key in PEM form
     * @param certificateKeyPassphrase       the private key passphrase, or null if none is needed
     * @param keyStoreType                   the keyStore type (such as PKCS12)
     * @param keyStorePassword               the keyStore password.
     * @throws KeyStoreException        if the key store can not be created
     * @throws IOException              if the cert operations fail
     * @throws NoSuchAlgorithmException if the algorithm can not be found
     * @throws CertificateException     if the certificates fail
     */
    public KeyStore createKeyStoreWithCertChainAndPrivateKey(
        @NonNull byte[] certificatePemBytes,
        byte[] intermediateCertificatePemBytes,
        @NonNull byte[] certificateKeyPemBytes,
        char[] certificateKeyPassphrase,
        final String keyStoreType,
        String keyStorePassword)
        throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {

        // keyStoreType must be a type that some installed provider offers, or getInstance throws
        // KeyStoreException.
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        keyStore.load(null, null);

        final Certificate[] certChain = getCertificateChain(
            certificatePemBytes,
            intermediateCertificatePemBytes);

        // A null passphrase selects the supplier that reads an unencrypted key.
        final String passphrase = certificateKeyPassphrase != null ? new String(certificateKeyPassphrase) : null;
        PrivateKey privateKey = null;
        if (passphrase != null) {
            // Optional.get() throws NoSuchElementException if the supplier finds no key.
            privateKey = (PrivateKey) PEMFileRSAPrivateKeySupplier.newInstance(certificateKeyPemBytes, passphrase)
                .getKey("doesNotMatter")
                .get();
        } else {
            privateKey = (PrivateKey) PEMFileRSAPrivateKeySupplier.newInstance(certificateKeyPemBytes)
                .getKey("doesNotMatter")
                .get();
        }

        // keyStorePassword must be non-null. The chain must start with the certificate that
        // matches privateKey. All entries go under the single alias KEY_STORE_ALIAS.
        keyStore.setKeyEntry(KEY_STORE_ALIAS, privateKey, keyStorePassword.toCharArray(), certChain);
        return keyStore;
    }

    /**
     * Reads every X.509 certificate in the file, in file order. A missing file becomes
     * IllegalArgumentException with the absolute path, while other read errors propagate as
     * IOException.
     */
    private Collection<? extends Certificate> getCertificateFromPem(String pemPath) throws IOException, CertificateException {
        File pemFile = new File(pemPath);
        try (InputStream inputStream = new FileInputStream(pemFile)) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return cf.generateCertificates(inputStream);
        } catch (FileNotFoundException ex) {
            throw new IllegalArgumentException("Unable to read certificate from path '" + pemFile.getAbsolutePath() + "'", ex);
        }
    }

    /**
     * The order is the server certificates first, then the intermediates, each in PEM order. A
     * null or empty intermediate array adds nothing.
     */
    private Certificate[] getCertificateChain(final byte[] certificatePemBytes,
                                              final byte[] intermediateCertificatePemBytes) throws IOException, CertificateException {
        final List<Certificate> certificateChain = new LinkedList<>();
        certificateChain.addAll(getCertificateFromBytes(certificatePemBytes));
        if (intermediateCertificatePemBytes != null && intermediateCertificatePemBytes.length != 0) {
            certificateChain.addAll(getCertificateFromBytes(intermediateCertificatePemBytes));
        }
        return certificateChain.toArray(new Certificate[certificateChain.size()]);
    }

    /**
     * Parses every X.509 certificate in the bytes. Parse failures surface as CertificateException.
     */
    private Collection<? extends Certificate> getCertificateFromBytes(final byte[] certBytes) throws IOException, CertificateException {
        try (InputStream inputStream = new ByteArrayInputStream(certBytes)) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return cf.generateCertificates(inputStream);
        } catch (FileNotFoundException ex) {
            throw new IllegalArgumentException("Unable to convert certificate bytes to X.509", ex);
        }
    }
}
