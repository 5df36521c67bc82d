package com.oracle.pic.identity.authentication.http;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.oracle.pic.commons.crypto.KeystoreGenerator;
import com.oracle.pic.commons.exceptions.SSLContextLoadException;
import com.oracle.pic.commons.ssl.DynamicSslContextProviderConfig;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.sql.Date;
import java.time.Instant;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A NetHttpTransport reloading component which is bound to a DynamicSslContextProviderConfig. This component is
 * instantiated and managed by the AutoReloadingNetHttpTransportManager. This component manages its own scheduled thread
 * responsible for checking the root CA bundle and loading up a new NetHttpTransport.
 * <p>
 * This component is thread safe.
 */
class AutoReloadingNetHttpTransport {
    private static final Logger log = LoggerFactory.getLogger(AutoReloadingNetHttpTransport.class);

    /**
     * Counts instances so each reloading thread gets its own name, e.g. the second instance's
     * thread is "auto-reloading-net-http-transport-2-0"; shutdownNow counts it back down.
     */
    private static final AtomicInteger RELOADING_CONTEXT_COUNT = new AtomicInteger(0);

    /**
     * Guards netHttpTransport and rootBundleLastModifiedTime so a reader sees a transport together
     * with the bundle time it was built from.
     */
    private final Object lock = new Object();

    private DynamicSslContextProviderConfig config;

    private final ScheduledExecutorService service;

    private NetHttpTransport netHttpTransport = null;

    private final KeystoreGenerator ksg = new KeystoreGenerator();

    /**
     * This is the last seen last modified time for the client's root CA bundle file.
     */
    private long rootBundleLastModifiedTime = -1;

    /**
     * Create a new AutoReloadingNetHttpTransport instance and start the reloading thread. This call is thread
     * safe.
     */
    AutoReloadingNetHttpTransport(DynamicSslContextProviderConfig config) {
        this.config = config;
        // Daemon thread, so the reload schedule never keeps the JVM alive.
        this.service = Executors.newSingleThreadScheduledExecutor(
                new ThreadFactoryBuilder()
                .setDaemon(true)
                .setNameFormat("auto-reloading-net-http-transport-" + RELOADING_CONTEXT_COUNT.incrementAndGet() + "-%d")
                .build());
        // The first load runs synchronously, so a bad bundle fails construction and a constructed
        // instance always holds a transport.
        try {
            reloadNetHttpTransport();
        } catch (Exception e) {
            throw new SSLContextLoadException("Failed to initialize NetHttpTransport for config : " + config, e);
        }
        log.info("Scheduling cert monitoring every " + this.config.getDuration() + " on " + config.getRootCertPath());
        // The catch is required because scheduleAtFixedRate stops all later runs once a task
        // throws. A failed reload keeps the previous transport and time, so the next tick retries.
        // The duration is both the initial delay and the period, e.g. 10 minutes puts the first
        // check 600000 ms after construction.
        service.scheduleAtFixedRate(() -> {
            try {
                reloadNetHttpTransport();
            } catch (Exception exc) {
                log.error("Failed to reload NetHttpTransport for config : " + config, exc);
            }
        }, this.config.getDuration().toMillis(), this.config.getDuration().toMillis(), TimeUnit.MILLISECONDS);
    }

    /**
     * Reloads a new netHttpTransport if the underlying root ca trust bundle is more recent then what is
     * present. This call is thread safe.
     */
    private void reloadNetHttpTransport() throws Exception {
        long currentRootModifiedTime = config.getRootCertFile().lastModified();
        // Only a strictly newer modification time triggers a rebuild; the initial -1 lets the
        // first call load.
        if (rootBundleLastModifiedTime < currentRootModifiedTime) {
            log.debug("Reloading NetHttpTransport for config {}", config);
            synchronized (lock) {
                // Built inside the lock, so reloads do not overlap, and the field and time change
                // only after creation succeeds.
                NetHttpTransport netHttpTransport = createNetHttpTransport();
                this.netHttpTransport = netHttpTransport;
                this.rootBundleLastModifiedTime = currentRootModifiedTime;
                log.info("NetHttpTransport loaded with root CA bundle modified time: {}",
                        Date.from(Instant.ofEpochMilli(rootBundleLastModifiedTime)));
            }
        } else {
            log.debug("No change to certs, Skipping reloading NetHttpTransport for config {}", config);
        }
    }

    /* Creates a NetHttpTransport with the given trust bundles */
    private NetHttpTransport createNetHttpTransport() throws GeneralSecurityException, IOException {
        // Trust comes only from the root cert path; no client key store is set.
        KeyStore trustStore = ksg.createTrustStoreWithServerCa(config.getRootCertPath());
        return new NetHttpTransport.Builder().trustCertificates(trustStore).build();
    }

    /**
     * Get acquired NetHttpTransport that is most up to date.
     * This call is thread safe.
     *
     * @return the most up to date {@link NetHttpTransport}.
     */
    public NetHttpTransport getNetHttpTransport() {
        synchronized (lock) {
            if (config == null) {
                throw new IllegalStateException("DynamicSSLContextProvider is not initialized. Call initialize().");
            }
            return this.netHttpTransport;
        }
    }

    /**
     * Attempts to shut down the reloading thread. This method does not wait for running tasks to finish.
     */
    public void shutdownNow() {
        service.shutdownNow();
        RELOADING_CONTEXT_COUNT.decrementAndGet();
    }

    @VisibleForTesting
    static Integer getReloadingContextCount() {
        return RELOADING_CONTEXT_COUNT.get();
    }
}
