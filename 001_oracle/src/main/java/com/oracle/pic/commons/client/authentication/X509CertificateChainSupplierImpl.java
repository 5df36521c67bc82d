/*
 * Loads a leaf certificate, its RSA private key (optionally passphrase-protected) and an
 * intermediate certificate from disk, and serves them as a two-element list with the leaf first.
 * The constructor reads everything eagerly, so a bad path fails construction with
 * IllegalArgumentException. get() returns the current list, and checkForUpdatedCertificates
 * rebuilds it at most once per RELOAD_INTERVAL, and only when a file's modification time differs
 * from the one recorded by the last build. buildCertificateList records those times itself, so
 * each comparison is against the files as they stood when last loaded.
 */
package com.oracle.pic.commons.client.authentication;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.pic.identity.authentication.AuthUtils;
import com.oracle.pic.identity.authentication.key.PEMFileRSAPrivateKeySupplier;
import com.oracle.pic.identity.authentication.key.X509CertificateAndRsaPrivateKey;
import com.oracle.pic.identity.authentication.key.X509CertificateChainReloader;
import com.oracle.pic.identity.authentication.key.X509CertificateChainSupplier;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks for updated certificates on disk, and provides the list of certificate and private key
 * pairs. The first object in the returned list is the primary certificate, followed by the intermediate certificate.
 */
public class X509CertificateChainSupplierImpl implements X509CertificateChainSupplier,
        X509CertificateChainReloader {

    private static final Logger log = LoggerFactory.getLogger(X509CertificateChainSupplierImpl.class);

    /**
     * 60 * 60 * 1000 = 3,600,000 milliseconds; the L suffix makes the product a long.
     */
    private static final long RELOAD_INTERVAL = 60 * 60 * 1000L; // 1 hour

    private final String certificatePath;
    private final String privateKeyPath;
    /**
     * May be null, meaning the key file is loaded without a passphrase; getLastModified reports 0
     * for a null path.
     */
    private final String privateKeyPassphrasePath;
    private final String intermediatePath;

    // Store the last modification date for each file to detect changes
    private long certificateLastModified;
    private long privateKeyLastModified;
    /**
     * Stays 0 when the passphrase path is null, so that comparison never by itself triggers a
     * reload.
     */
    private long privateKeyPassphraseLastModified;
    private long intermediateLastModified;

    /**
     * Replaced by a new list on each rebuild; a list already returned by get() is not changed.
     */
    private List<X509CertificateAndRsaPrivateKey> certificateList;
    private long lastCheckTime;


    public X509CertificateChainSupplierImpl(@NonNull String certificatePath,
                                            @NonNull String privateKeyPath,
                                            String privateKeyPassphrasePath,
                                            @NonNull String intermediatePath) {
        this.certificatePath = certificatePath;
        this.privateKeyPath = privateKeyPath;
        this.privateKeyPassphrasePath = privateKeyPassphrasePath;
        this.intermediatePath = intermediatePath;
        this.certificateList = buildCertificateList();
        this.lastCheckTime = System.currentTimeMillis();
    }

    @Override
    public List<X509CertificateAndRsaPrivateKey> get() {
        return certificateList;
    }

    @Override
    public boolean checkForUpdatedCertificates() {
        boolean certificatesUpdated = false;
        long currentTime = System.currentTimeMillis();
        // Example: with lastCheckTime 1,000 and currentTime 3,600,999 the difference is 3,599,999,
        // below the interval, so the method returns false without touching the disk; at 3,601,000
        // the files are checked.
        if (currentTime - getLastCheckTime() >= RELOAD_INTERVAL) {
            // The lock lets only one thread compare timestamps and rebuild, and the repeated
            // interval test inside stops a second waiting thread from repeating the work.
            synchronized (this) {
                // Check again in case it was modified by another thread while we were obtaining the lock
                if (currentTime - getLastCheckTime() >= RELOAD_INTERVAL) {
                    // Rebuild the list only if any of the files was modified
                    if (getLastModified(certificatePath) != certificateLastModified ||
                        getLastModified(privateKeyPath) != privateKeyLastModified ||
                        getLastModified(privateKeyPassphrasePath) != privateKeyPassphraseLastModified ||
                        getLastModified(intermediatePath) != intermediateLastModified) {
                        // If a read throws here, certificateList keeps its old value and
                        // lastCheckTime is not advanced, so the next call checks the files again
                        // straight away.
                        certificateList = buildCertificateList();
                        certificatesUpdated = true;
                    }
                    // Advanced even when nothing changed, so the next disk check waits a full
                    // interval.
                    lastCheckTime = currentTime;
                }
            }
        }
        return certificatesUpdated;
    }

    private List<X509CertificateAndRsaPrivateKey> buildCertificateList() {
        X509Certificate primaryCertificate = readCertificate(certificatePath);
        RSAPrivateKey privateKey = readPrivateKey(privateKeyPath, privateKeyPassphrasePath);
        X509Certificate intermediateCertificate = readCertificate(intermediatePath);

        // Update modification times
        certificateLastModified = getLastModified(certificatePath);
        privateKeyLastModified = getLastModified(privateKeyPath);
        privateKeyPassphraseLastModified = getLastModified(privateKeyPassphrasePath);
        intermediateLastModified = getLastModified(intermediatePath);

        X509CertificateAndRsaPrivateKey leafCertificateAndRsaPrivateKey =
                new X509CertificateAndRsaPrivateKey(primaryCertificate, privateKey);

        // Pass empty optional as intermediate has no priv key
        X509CertificateAndRsaPrivateKey intCertificateAndRsaPrivateKey =
                new X509CertificateAndRsaPrivateKey(intermediateCertificate, Optional.empty());

        // Callers rely on the order: index 0 is the leaf with its key, index 1 the intermediate.
        return Arrays.asList(leafCertificateAndRsaPrivateKey, intCertificateAndRsaPrivateKey);
    }

    private X509Certificate readCertificate(String certificatePath) {
        log.info("Reading cert at path {}", certificatePath);
        // Try-with-resources closes the stream; the whole file is read as UTF-8 text and handed to
        // AuthUtils for parsing.
        try (FileInputStream inputStream = new FileInputStream(certificatePath)) {
            return AuthUtils.loadCertificateFromString(IOUtils.toString(inputStream, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalArgumentException("Error reading X509 certificate at path " + certificatePath, e);
        }
    }

    private RSAPrivateKey readPrivateKey(String privateKeyPath, String privateKeyPassphrasePath) {
        log.info("Reading private key at path {}", privateKeyPath);

        final RSAPrivateKey privateKey;
        // A null passphrase path gives an empty Optional and an unencrypted load; a non-null path
        // that cannot be read or parsed throws instead of falling back.
        Optional<CredentialSecret> credentials = loadCredentialsFromPath(privateKeyPassphrasePath);
        Optional<RSAPrivateKey> optionalKey;
        if (!credentials.isPresent()) {
            log.info("Loading private key without credentials from '{}'.", privateKeyPath);
            optionalKey = PEMFileRSAPrivateKeySupplier.newInstance(privateKeyPath).getKey("");
        } else {
            log.info("Loading private key with credentials from '{}'.", privateKeyPath);
            // The passphrase may be null when the JSON file has no "password" field, and is passed
            // on as null.
            optionalKey = PEMFileRSAPrivateKeySupplier.newInstance(privateKeyPath,
                    credentials.get().getPassphrase()).getKey("");
        }
        if (optionalKey.isPresent()) {
            privateKey = optionalKey.get();
        } else {
            // An empty result from the key supplier is reported with the same exception type as an
            // unreadable file.
            throw new IllegalArgumentException("Error reading private key at path " + privateKeyPath);
        }
        return privateKey;
    }

    private Optional<CredentialSecret> loadCredentialsFromPath(String path) {
        if (path == null) {
            return Optional.empty();
        } else {
            try {
                // The file must be a JSON object such as {"password":"secret"}; Jackson turns the
                // string into the char[] through setPassword, and with default settings an unknown
                // field fails the read as an IOException.
                ObjectMapper mapper = new ObjectMapper();
                byte[] fileContent = Files.readAllBytes(Paths.get(path));
                return Optional.of(mapper.readValue(fileContent, CredentialSecret.class));
            } catch (IOException e) {
                log.error("Failed to read credentials from '{}'.", path, e);
                throw new IllegalArgumentException("Error reading credentials from file.");
            }
        }
    }

    /**
     * Protected so a subclass can change the time the interval check compares against.
     */
    protected long getLastCheckTime() {
        return lastCheckTime;
    }

    /**
     * File.lastModified returns 0 for a missing file, so deleting a file changes its recorded time
     * and triggers a rebuild, which then fails when reading it.
     */
    protected long getLastModified(String path) {
        if (path == null) {
            // Null path is allowed in some cases, such as the credentials file path.
            return 0;
        }
        return new File(path).lastModified();
    }

    /**
     * Contents of the private key passphrase file.
     */
    private static class CredentialSecret {

        /**
         * Kept as char[] and turned into a String only when getPassphrase is called.
         */
        private char[] password;

        public String getPassphrase() {
            if (password == null) {
                return null;
            } else {
                return new String(password);
            }
        }

        /**
         * Jackson needs this public no-argument constructor to create the object before calling
         * setPassword.
         */
        public CredentialSecret() {
        }

        public void setPassword(char[] password) {
            this.password = password;
        }
    }
}
