/*
 * Builds an SSLContext from the configured leaf certificate, key, optional intermediates and root
 * bundle, and rebuilds it on a fixed schedule when those sources change. The constructor loads
 * once on the calling thread, and any failure there becomes SSLContextLoadException. After that, a
 * single daemon thread calls reloadSslContext every configured duration. Each reload compares the
 * leaf file's modification time (or the provider's thumbprint) and the root bundle's modification
 * time with the values from the last successful load. It then validates the chain and builds a
 * fresh context, and only after that publishes the context and the new markers under the lock and
 * notifies the optional listener.
 */
package com.oracle.pic.commons.ssl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.oracle.pic.commons.crypto.KeystoreGenerator;
import com.oracle.pic.commons.exceptions.SSLContextLoadException;
import com.oracle.pic.commons.pki.PkiCertificate;
import com.oracle.pic.commons.util.CertUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Date;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Not thread safe, wrap with {@link AutoReloadingSslContextManager}
 */
class AutoReloadingSslContext {
    private static final Logger log = LoggerFactory.getLogger(AutoReloadingSslContext.class);
    /**
     * Shared by all instances: it is incremented once per constructed instance to number its
     * thread name and decremented by shutdownNow, so it counts instances not yet shut down.
     */
    private static final AtomicInteger RELOADING_CONTEXT_COUNT = new AtomicInteger(0);

    /**
     * Guards the publication of context together with the change markers and the listener call;
     * getSslContext reads context under the same lock.
     */
    private final Object lock = new Object();
    private DynamicSslContextProviderConfig config;
    private final ScheduledExecutorService service;
    private Consumer<SSLContext> sslContextChangeConsumer;
    private SSLContext context = null;
    private final KeystoreGenerator ksg = new KeystoreGenerator();
    private final CertificateValidator validator = new DefaultCertificateValidatorImpl();
    /**
     * The -1 and empty-string starting values mean nothing has loaded yet, so the first comparison
     * in reloadSslContext always sees a change.
     */
    private long leafCertLastModifiedTime = -1;
    private String leafCertThumbPrint = "";
    private long rootBundleLastModifiedTime = -1;
    private KeyStore keystore = null;

    AutoReloadingSslContext(DynamicSslContextProviderConfig config,  @Nullable Consumer<SSLContext> sslContextChangeConsumer) {
        this.config = config;
        this.sslContextChangeConsumer = sslContextChangeConsumer;

        // A single thread means scheduled reloads never overlap; the daemon flag keeps this thread
        // from holding the JVM open.
        service = Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder()
                .setDaemon(true)
                .setNameFormat("auto-reloading-ssl-context-" + RELOADING_CONTEXT_COUNT.incrementAndGet() + "-%d")
                .build());

        // The first load runs synchronously so that a broken configuration fails construction
        // instead of only being logged by the scheduler.
        try {
            reloadSslContext();
        } catch (Exception e) {
            throw new SSLContextLoadException("Failed to initialize SSL context for config : " + config, e);
        }

        log.info("Scheduling cert monitoring every " + this.config.getDuration() + " on " + config.getLeafCertPath());

        //Reload SSL context if cert files changes
        service.scheduleAtFixedRate(() -> {

            // Exceptions must be caught here, because an exception escaping a scheduleAtFixedRate
            // task cancels all later runs; on failure the previously published context stays in
            // use.
            try {
                reloadSslContext();
            } catch (Exception exc) {
                log.error("Failed to reload SSL context for config : " + config, exc);
            }

        }, this.config.getDuration().toMillis(), (this.config.getDuration().toMillis()), TimeUnit.MILLISECONDS);
    }

    /**
     * Compares current markers with the stored ones, and on a change validates and rebuilds.
     * Stored markers change only after a context is built successfully, so a failed attempt is
     * retried on the next tick.
     */
    private void reloadSslContext() throws Exception {
        boolean hasLeafCert = config.hasLeafCert();

        // don't modify these directly, wait until we've done validation
        long currentLeafModifiedTime = leafCertLastModifiedTime;
        String currentLeafCertThumbprint = leafCertThumbPrint;

        // With a certificate provider, only the thumbprint is refreshed and the leaf time keeps
        // its stored value. With a leaf file, only the time is refreshed. With no leaf, both keep
        // their stored values and only the root bundle can trigger a reload.
        if (hasLeafCert) {
            if (config.getPkiCertificateProvider() != null) {
                currentLeafCertThumbprint = config.getPkiCertificateProvider().getPkiCertificate().getLeafCertThumbprint();
            } else {
                currentLeafModifiedTime = config.getLeafCertFile().lastModified();
            }
        }
        // File.lastModified is never negative (it returns 0 for a missing file), so against the
        // initial -1 the first call always reloads.
        final long currentRootModifiedTime = config.getRootCertFile().lastModified();

        // Timestamps must be strictly newer, so a file replaced by one with an older or equal time
        // does not trigger a reload. Any thumbprint difference, in either direction, does trigger
        // one.
        if ((leafCertLastModifiedTime < currentLeafModifiedTime || !currentLeafCertThumbprint.equals(leafCertThumbPrint)) ||
            rootBundleLastModifiedTime < currentRootModifiedTime) {
            log.debug("Reloading SSL context for config {}", config);

            // Validation runs before anything is built, and its exception leaves the stored
            // context and markers untouched.
            if (hasLeafCert) {
                if (config.getPkiCertificateProvider() != null) {
                    final PkiCertificate cert = config.getPkiCertificateProvider().getPkiCertificate();
                    // Provider intermediates are re-encoded as PEM bytes for the validator; null
                    // tells it none were supplied.
                    byte[] intermediate = cert.getIntermediateCerts() != null ? CertUtils.convertCertificatesToPEM(cert.getIntermediateCerts()).getBytes() : null;
                    validator.validate(cert.getLeafCertAsPEM().getBytes(), intermediate, config.getRootCertFile());
                }
                else {
                    validator.validate(config.getLeafCertFile(), config.getIntermediateCertFile(), config.getRootCertFile());
                }
            }

            // Built outside the lock so that getSslContext callers are not blocked while keystores
            // are assembled.
            SSLContext context = createSslContext();
            // The listener runs while the lock is held, so getSslContext blocks until it returns.
            synchronized (lock) {
                this.context = context;

                // only modify these once we've successfully created the SSLContext
                leafCertLastModifiedTime = currentLeafModifiedTime;
                leafCertThumbPrint = currentLeafCertThumbprint;
                rootBundleLastModifiedTime = currentRootModifiedTime;

                if (config.getPkiCertificateProvider() != null) {
                    log.info("SSLContext loaded with leaf cert thumbprint: {}, root CA bundle modified time: {}", leafCertThumbPrint, Date.from(Instant.ofEpochMilli(rootBundleLastModifiedTime)));
                }
                else {
                    log.info("SSLContext loaded with leaf cert modified time: {}, root CA bundle modified time: {}", Date.from(Instant.ofEpochMilli(leafCertLastModifiedTime)),  Date.from(Instant.ofEpochMilli(rootBundleLastModifiedTime)));
                }

                // Listener failures are logged and swallowed, so the newly published context and
                // markers remain in place.
                if (sslContextChangeConsumer != null) {
                    log.info("Attempting to call registered context change listener");
                    try {
                        sslContextChangeConsumer.accept(context);
                    } catch (Exception e) {
                        log.error("Failed to call SSL context change listener", e);
                    }
                }
            }
        } else {
            log.info("No change to certs, Skipping reloading SSL context for config {}", config);
        }
    }

    private SSLContext createSslContext() throws KeyManagementException, NoSuchAlgorithmException, CertificateException,
            KeyStoreException, IOException, UnrecoverableKeyException, NoSuchProviderException {
        final SSLContext context = SSLContext.getInstance(config.getSslAlgorithm());
        KeyManager[] keyManagers;

        // A random per-build password protects the in-memory keystore and is only needed to unlock
        // it for the KeyManagerFactory a few lines below.
        final String keystorePassword = UUID.randomUUID().toString();
        if (config.hasLeafCert()) {
            final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            if (config.getPkiCertificateProvider() != null) {
                final PkiCertificate cert = config.getPkiCertificateProvider().getPkiCertificate();
                byte[] intermediate = cert.getIntermediateCerts() != null ? CertUtils.convertCertificatesToPEM(cert.getIntermediateCerts()).getBytes() : null;
                keystore = ksg.createKeyStoreWithCertChainAndPrivateKey(
                        cert.getLeafCertAsPEM().getBytes(),
                        intermediate,
                        cert.getKeyAsPEM().getBytes(),
                        null,
                        keystorePassword);
            }
            else {
                // A blank intermediate path becomes null, meaning no intermediates, while blank
                // leaf and key paths become empty strings.
                keystore = ksg.createKeyStoreWithCertChainAndPrivateKey(
                        StringUtils.trimToEmpty(config.getLeafCertPath()),
                        StringUtils.trimToNull(config.getIntermediateCertPath()),
                        StringUtils.trimToEmpty(config.getLeafCertKeyPath()),
                        config.getLeafCertKeyPassphraseAsCharArray(),
                        keystorePassword);
            }
            kmf.init(keystore, keystorePassword.toCharArray());
            keyManagers = kmf.getKeyManagers();
        } else {
            // Without a leaf certificate the context offers no client or server certificate and
            // only verifies peers against the root bundle.
            keyManagers = new KeyManager[0];
        }

        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        final KeyStore trustStore = ksg.createTrustStoreWithServerCa(config.getRootCertPath());
        tmf.init(trustStore);
        // Randomness comes from the BCFIPS provider's DEFAULT algorithm; if that provider is not
        // registered, this throws NoSuchProviderException.
        context.init(keyManagers, tmf.getTrustManagers(), SecureRandom.getInstance("DEFAULT", "BCFIPS"));

        return context;
    }

    /**
     * Returns the most recently published context. A successful constructor has already loaded
     * one, so the result is never the initial null.
     */
    public SSLContext getSslContext() {
        synchronized (lock) {
            if (config == null) {
                throw new IllegalStateException("DynamicSSLContextProvider is not initialized. Call initialize().");
            }

            return context;
        }
    }

    /**
     * Stops the scheduled reloading of the SSL context and decrements the count of reloading contexts.
     * This method does not wait for actively executing tasks to terminate.
     */
    public void shutdownNow() {
        // Interrupts a running reload and cancels future runs; the last published context stays
        // readable through getSslContext.
        service.shutdownNow();
        RELOADING_CONTEXT_COUNT.decrementAndGet();
    }

    @VisibleForTesting
    static Integer getReloadingContextCount() {
        return RELOADING_CONTEXT_COUNT.get();
    }

    /**
     * Lists the subject and expiry of each certificate in the chain stored under the alias
     * server-cert-chain, in chain order; the list is empty until a keystore has been built.
     */
    List<CertExpiration> getCertExpirations() throws KeyStoreException {
        final List<CertExpiration> certExpirationList = new ArrayList<>();

        if (keystore != null) {
            Certificate[] certs = keystore.getCertificateChain("server-cert-chain");
            Arrays.asList(certs).stream().forEach(cert -> {
                X509Certificate certificate = (X509Certificate) cert;
                certificate.getSubjectDN().getName();
                certExpirationList.add(new CertExpiration(certificate.getSubjectDN().getName(), certificate.getNotAfter().toInstant()));
            });
        }

        return certExpirationList;
    }

    /**
     * Returns null when no keystore exists or the configuration has no leaf. For a key entry,
     * getCertificate yields the first certificate of the chain, which is the leaf.
     */
    CertExpiration getLeafCertExpiration() throws KeyStoreException {
        if (keystore != null && config.hasLeafCert()) {
            X509Certificate cert = (X509Certificate) keystore.getCertificate("server-cert-chain");
            return new CertExpiration(cert.getSubjectDN().getName(), cert.getNotAfter().toInstant());
        }

        return null;
    }
}
