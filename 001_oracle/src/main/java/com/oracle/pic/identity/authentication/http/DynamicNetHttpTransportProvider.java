package com.oracle.pic.identity.authentication.http;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.oracle.pic.commons.ssl.DynamicSslContextProviderConfig;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicNetHttpTransportProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(DynamicNetHttpTransportProvider.class);
    /**
     * Shared with every provider initialized with an equal config, since the manager hands out one
     * instance per config.
     */
    private AutoReloadingNetHttpTransport reloadingNetHttpTransport = null;

    /**
     * Initialize the provider with an SSL trust root configuration. This call is a no-op after first invocation.
     *
     * @param config the configuration for the SSL context.
     */
    public void initialize(@Nonnull DynamicSslContextProviderConfig config) {
        // Later configs are ignored, even if they differ from the first.
        if (reloadingNetHttpTransport != null) {
            LOGGER.info("DynamicSslContextProvider has already been initialized. Skipping initialize.");
            return;
        }

        reloadingNetHttpTransport = AutoReloadingNetHttpTransportManager.getInstance(config);
    }

    /**
     * Returns the most up-to-date netHttpTransport instance.
     */
    public NetHttpTransport getNetHttpTransport() {
        if (reloadingNetHttpTransport == null) {
            throw new IllegalStateException("DynamicSSLContextProvider is not initialized. Call initialize().");
        }
        return reloadingNetHttpTransport.getNetHttpTransport();
    }

    public void shutdownNow() {
        // Stops the shared instance, so reloading ends for every provider holding it;
        // getNetHttpTransport then keeps returning the last loaded transport.
        if (reloadingNetHttpTransport != null) {
            reloadingNetHttpTransport.shutdownNow();
        }
    }
}
