package com.oracle.pic.identity.authentication.http;

import com.oracle.pic.commons.ssl.DynamicSslContextProviderConfig;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is just a simple manager which creates one {@link AutoReloadingNetHttpTransport} instance per {@link DynamicSslContextProviderConfig} instance. This manager
 * is thread safe.
 */
class AutoReloadingNetHttpTransportManager {
    private static final Logger log = LoggerFactory.getLogger(AutoReloadingNetHttpTransportManager.class);
    /**
     * Keyed by the config's equals and hashCode. Entries are never removed, so each distinct
     * config keeps its instance and reloading thread for the life of the class.
     */
    private static final Map<DynamicSslContextProviderConfig, AutoReloadingNetHttpTransport> INSTANCES =
            new HashMap<DynamicSslContextProviderConfig, AutoReloadingNetHttpTransport>();

    /**
     * returns an {@link AutoReloadingNetHttpTransport} instance with the given configuration. Repeating calls with the
     * Same config returns the same {AutoReloadingNetHttpTransport} instance.
     *
     * @param config the configuration for the SSL context.
     * @return an {@link AutoReloadingNetHttpTransport} instance with the given configuration.
     */
    static synchronized AutoReloadingNetHttpTransport getInstance(DynamicSslContextProviderConfig config) {
        // The static lock makes lookup and creation one step, so concurrent callers with the same
        // config get one instance and start one thread.
        AutoReloadingNetHttpTransport instance = INSTANCES.get(config);
        if (instance == null) {
            log.info("AutoReloadingNetHttpTransportManager does not exist for config {}. Creating a new instance.", config);
            // Construction loads the bundle; if it throws, nothing is stored and the next call
            // tries again.
            instance = new AutoReloadingNetHttpTransport(config);
            INSTANCES.put(config, instance);
        }
        return instance;
    }
}
