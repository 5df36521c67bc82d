package com.oracle.pic.vault;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

/**
 * InMemoryCache is the default local cache implementation used for caching items in memory
 */
@Slf4j
public class InMemoryCache implements Cache {
    /**
     * cacheMap containing cacheKey and the CacheEntry stored in cache
     */
    private ConcurrentHashMap<String, CacheEntry> cacheMap = new ConcurrentHashMap<>();
    private long cacheExpiryInSeconds;
    private static long MS_PER_SEC = 1000;
    private static long EXPIRED_THREAD_INTERVAL_MS = 60 * MS_PER_SEC;

    /**
     * Constructor for InMemoryCache
     * @param cacheExpiryInSeconds the cache expiry in seconds
     */
    public InMemoryCache(long cacheExpiryInSeconds) {
        this.cacheExpiryInSeconds = cacheExpiryInSeconds;
        // Each instance starts its own daemon scheduler thread, which is never shut down; being a
        // daemon, it does not keep the JVM running.
        startExpiredItemCleanupThread();
    }

    /**
     * Returns the cacheEntry pointed by key
     * @param key the key in cacheMap which needs to be fetched
     *
     * @return CacheEntry the entry stored in cache, null if not found
     */
    @Override
    public CacheEntry getFromCache(String key) {
        try {
            // A null key makes ConcurrentHashMap throw; that is caught here, so it reads as a
            // miss.
            CacheEntry cacheEntry = cacheMap.get(key);
            if (cacheEntry == null) {
                log.info("VaultJavaSdk: getFromCache item not found in cache, key {}", key);
                return null;
            }

            log.info("VaultJavaSdk: getFromCache item found in cache, key {}", key);
            return cacheEntry;
        } catch (Exception ex) {
            log.error("VaultJavaSdk: getFromCache exception", ex);
            return null;
        }
    }

    /**
     * Stores the byte[] to cacheMap for the key
     * @param key the key which can be used to fetch a cacheEntry from cache
     * @param item byte[] to be stored in cacheMap
     *
     * @return CacheEntry the CacheEntry which was overwritten, null otherwise
     */
    @Override
    public CacheEntry storeInCache(String key, byte[] item) {
        try {
            log.info("VaultJavaSdk: storing in cache key {}", key);
            Long currentTimestamp = System.currentTimeMillis();
            CacheEntry cacheEntry = CacheEntry.builder()
                    .key(key)
                    .cachedItem(item)
                    .lastStoredTimeStamp(currentTimestamp)
                    .build();
            // A null key or item throws and returns null, the same result as storing a new key.
            // Storing again resets the timestamp and so the expiry.
            return cacheMap.put(key, cacheEntry);
        } catch (Exception ex) {
            log.error("VaultJavaSdk: storeInCache exception", ex);
            return null;
        }
    }

    /**
     * Removes the item cached key
     * @param key key used to store in cache
     *
     * @return returns true unless an exception occurred while removing
     *         the item from the cache, otherwise false
     */
    @Override
    public boolean removeFromCache(String key) {
        try {
            log.info("VaultJavaSdk: removing from cache key {}", key);
            // Returns true whether or not the key was present.
            cacheMap.remove(key);
            return true;
        } catch (Exception ex) {
            log.error("VaultJavaSdk: removeFromCache exception", ex);
            return false;
        }
    }

    private void startExpiredItemCleanupThread() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                expiredItemCleanup();
            }
        };

        ScheduledExecutorService service = Executors
                .newSingleThreadScheduledExecutor(new DaemonThreadFactory());
        // The first sweep runs 60 s after construction, then every 60 s. getFromCache does not
        // check age, so expired entries are still returned until a sweep removes them.
        service.scheduleAtFixedRate(runnable, EXPIRED_THREAD_INTERVAL_MS, EXPIRED_THREAD_INTERVAL_MS,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Thread Factory for all daemon threads used in the local cache implementation.  Since these
     * threads should not prevent shutdown, we are going to set the daemon flag.
     */
    static class DaemonThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            final Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    }

    /**
     * Expired Item Cleanup runs every 60s to query the cacheMap
     * and remove all eligible items which are expired
     */
    public synchronized void expiredItemCleanup() {
        try {
            log.debug("VaultJavaSdk: starting expiredItemCleanup");
            // The map's iterator is weakly consistent, so removing entries inside this loop does
            // not throw.
            for (CacheEntry cacheEntry: cacheMap.values()) {
                Long currentTimestamp = System.currentTimeMillis();
                // With an expiry of 300 s and a store at 1,000,000 ms, the entry goes on the first
                // sweep after 1,300,000 ms. With one sweep per minute, an entry can linger about
                // 60 s past expiry.
                Long expiryTimeStamp = cacheEntry.getLastStoredTimeStamp() +
                        (cacheExpiryInSeconds * MS_PER_SEC);
                if (currentTimestamp > expiryTimeStamp) {
                    log.info("VaultJavaSdk: expiredItemCleanup, expired, currentTimestamp {} " +
                            "lastStoredTimeStamp {} expiryTimeStamp {} key {}",
                            currentTimestamp, cacheEntry.getLastStoredTimeStamp(), expiryTimeStamp,
                            cacheEntry.getKey());
                    cacheMap.remove(cacheEntry.getKey());
                }
            }
            log.debug("VaultJavaSdk: done with expiredItemCleanup");
        } catch (Exception ex) {
            // Catching here keeps the schedule alive, since scheduleAtFixedRate cancels later runs
            // once a run throws.
            log.error("VaultJavaSdk: expiredItemCleanup exception", ex);
        }
    }
}
