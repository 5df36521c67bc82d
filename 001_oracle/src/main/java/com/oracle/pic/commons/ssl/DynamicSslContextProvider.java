package com.oracle.pic.commons.ssl;

import java.security.KeyStoreException;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.net.ssl.SSLContext;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands out an SSLContext that keeps reloading from a DynamicSslContextProviderConfig. initialize
 * must run before the getters, which otherwise throw IllegalStateException.
 */
public class DynamicSslContextProvider {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(DynamicSslContextProvider.class);

    private Consumer<SSLContext> sslContextChangeConsumer = null;
    private AutoReloadingSslContext reloadingSslContext = null;

    /**
     * provides a user defined loading method for managing SslContext
     *
     * @param sslContextChangeConsumer
     */
    public void setSslContextChangeConsumer(@NonNull Consumer<SSLContext> sslContextChangeConsumer) {
        // The consumer only matters when initialize chooses between a private and the shared
        // instance. Setting it afterwards is refused rather than silently ignored.
        if (reloadingSslContext != null) {
            throw new IllegalStateException(
                    "Cannot set SSL context change lister after provider has been initialized");
        }
        // The consumer can be set only once.
        if (this.sslContextChangeConsumer != null) {
            throw new IllegalStateException(
                    "Cannot replace SSL context change consumer after it's already been set");
        }
        this.sslContextChangeConsumer = sslContextChangeConsumer;
    }

    /**
     * Initializes and begins reloading the SSLContext
     */
    public void initialize(@Nonnull DynamicSslContextProviderConfig config) {
        // A second call is a no-op, even with a different config. The first config stays in
        // effect.
        if (reloadingSslContext != null) {
            LOGGER.info("DynamicSslContextProvider has already been initialized. Skipping initialize.");
            return;
        }
        if (sslContextChangeConsumer != null) {
            // If there's a custom SSL context change consumer then we need a separate instance of the reloadingSslContext
            // for this provider so it can trigger its own consumer.
            LOGGER.info("Custom context change consumer provided, launching a separate AutoReloadingSslContext for config {}", config);
            // The consumer is passed only to this private instance, never to the shared one.
            this.reloadingSslContext = new AutoReloadingSslContext(config, sslContextChangeConsumer);
        } else {
            // In the common case, just use a shared instance.
            this.reloadingSslContext = AutoReloadingSslContextManager.getInstance(config);
        }
    }

    public SSLContext getSslContext() {
        if (reloadingSslContext == null) {
            throw new IllegalStateException("DynamicSSLContextProvider is not initialized. Call initialize().");
        }
        return reloadingSslContext.getSslContext();
    }

    /**
     * Does nothing before initialize.
     */
    public void shutdownNow() {
        if (reloadingSslContext != null) {
            reloadingSslContext.shutdownNow();
        }
    }

    /**
     * @return list of cert expirations
     */
    public List<CertExpiration> getCertExpirationDetails() throws KeyStoreException {
        if (reloadingSslContext == null) {
            throw new IllegalStateException("DynamicSSLContextProvider is not initialized. Call initialize().");
        }
        return reloadingSslContext.getCertExpirations();
    }

    /**
     * @return the leaf cert expiration
     */
    public CertExpiration getLeafCertExpirationDetail() throws KeyStoreException {
        if (reloadingSslContext == null) {
            throw new IllegalStateException("DynamicSSLContextProvider is not initialized. Call initialize().");
        }
        return reloadingSslContext.getLeafCertExpiration();
    }
}
