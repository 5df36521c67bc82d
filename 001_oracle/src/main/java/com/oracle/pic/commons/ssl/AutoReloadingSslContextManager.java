package com.oracle.pic.commons.ssl;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages instances of {@link AutoReloadingSslContext}. It guarantees only one
 * instance to exist for each distinct configuration.
 */
class AutoReloadingSslContextManager {
    private static final Logger log = LoggerFactory.getLogger(AutoReloadingSslContextManager.class);
    /**
     * Keyed by config equals/hashCode. Entries are never removed, and instances created here have
     * no change listener.
     */
    private static final Map<DynamicSslContextProviderConfig, AutoReloadingSslContext> INSTANCES = new HashMap<>();

    /**
     * Return the instance of {@link AutoReloadingSslContext} for the input {@link DynamicSslContextProviderConfig}.
     *
     * @param config instance of {@link DynamicSslContextProviderConfig}
     * @return an instance of {@link AutoReloadingSslContext}
     */
    static synchronized AutoReloadingSslContext getInstance(final DynamicSslContextProviderConfig config) {
        AutoReloadingSslContext instance = INSTANCES.get(config);
        if (instance != null) {
            log.info("AutoReloadingSslContext exists for config {}. Returning existing instance.", config);
        } else {
            log.info("AutoReloadingSslContext does not exists for config {}. Creating a new instance.", config);
            instance = new AutoReloadingSslContext(config, null);
            INSTANCES.put(config, instance);
        }
        return instance;
    }
}
