/*
 * Caches the dynamic transactor configuration per KievId. It loads the configuration through
 * OracleTransactorUtils and reloads it in the background on a small thread pool shared by all
 * instances.
 */
package com.oracle.pic.kiev.db.transactor;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.db.OracleDataStore;
import com.oracle.pic.kiev.db.OracleTransactorConfiguration;
import com.oracle.pic.kiev.db.OracleTransactorUtils;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A wrapper around {@link OracleTransactorConfiguration}.
 */
public class TransactorConfigProvider {
    private static final int NUM_THREADS = 2;
    private static final int MAX_QUEUE_SIZE = 200;

    /**
     * After 15 seconds, a read starts a background reload and still gets the old value. After 30
     * seconds without a successful reload the entry is dropped, and the next read loads it
     * synchronously.
     */
    private static final Duration REFRESH_INTERVAL = Duration.ofSeconds(15);
    private static final Duration EXPIRE_INTERVAL = Duration.ofSeconds(30);

    private final LoadingCache<KievId, OracleTransactorConfiguration> configCache;
    /**
     * Static, so every provider shares these two threads and the queue of up to 200 pending
     * reloads.
     */
    private static final ExecutorService threadPoolExecutor = new ThreadPoolExecutor(NUM_THREADS, NUM_THREADS,
        0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(MAX_QUEUE_SIZE));

    public TransactorConfigProvider(OracleDataStore ods) {
        this.configCache = CacheBuilder.newBuilder().refreshAfterWrite(
            REFRESH_INTERVAL.toMillis(), TimeUnit.MILLISECONDS).expireAfterWrite(
                EXPIRE_INTERVAL.toMillis(), TimeUnit.MILLISECONDS).build(
                    CacheLoader.asyncReloading(new CacheLoader<KievId, OracleTransactorConfiguration>() {
                        @Override
                        public OracleTransactorConfiguration load(KievId kievId) throws IOException, SqlSessionException {
                            // The key is ignored: every KievId loads the same configuration from
                            // the data store passed to the constructor.
                            return OracleTransactorUtils.loadOrCreateDynamicConfig(ods);
                        }
                    }, threadPoolExecutor));
    }

    /**
     * @return the cached dynamic transactor configuration. May be marginally out of date.
     * @throws ExecutionException if backend configuration loading resulted in error.
     */
    public OracleTransactorConfiguration getTransactorConfig(KievId kievId) throws ExecutionException {
        // Blocks the caller on a first or expired load; an IOException or SqlSessionException from
        // the loader arrives wrapped in ExecutionException.
        return configCache.get(kievId);
    }
}
