/*
 * Fetches and lists secrets through an InternalVaultClient and keeps fetched secrets in a cache.
 * Construction clamps the cache settings and chooses an in-memory or no-op cache. getSecret serves
 * a cached copy while it is younger than the refresh interval and otherwise fetches and re-caches
 * the secret. If the fetch fails, it falls back to the stale copy, except on 401, 403 or 404
 * responses, which evict the entry.
 */
package com.oracle.pic.vault;

import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.pic.commons.client.exceptions.RestClientException;
import com.oracle.pic.commons.client.http.auth.TlsConfig;
import com.oracle.pic.vault.model.GetSecretResponse;
import com.oracle.pic.vault.model.ListSecretsResponse;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A client for talking to Vault
 */
public class VaultClient implements VaultClientDefinition {

    private static final Logger log = LoggerFactory.getLogger(VaultClient.class);

    private static long MS_PER_SEC = 1000L;

    private final InternalVaultClient internalVaultClient;

    private SecretServiceConfig secretServiceConfig;

    private Cache cache;

    /**
     * Floors used by sanitizeCacheParameters for in-memory caches only.
     */
    protected static long MIN_CACHE_REFRESH_SECONDS = 60L;
    protected static long MIN_CACHE_EXPIRY_SECONDS = 300L;

    /**
     * Defaults used only by the deprecated constructors: five retries with delays of 200 to 1000
     * ms, and an in-memory cache that expires entries after 900 s and refreshes after 60 s.
     */
    private static RetryConfig DEFAULT_RETRY_CONFIG =
            RetryConfig.builder().maxRetries(5).minRetryDelayInMs(200L).maxRetryDelayInMs(1000L).build();

    private static CacheConfig DEFAULT_CACHE_CONFIG = CacheConfig.builder().
            cacheType(CacheConfig.CacheType.IN_MEMORY_CACHE).
            cacheExpiryInSeconds(900L).
            cacheRefreshIntervalInSeconds(60L).
            build();

    public VaultClient(@NonNull SecretServiceConfig secretServiceConfig) {
        this.secretServiceConfig = secretServiceConfig;
        this.internalVaultClient = new InternalVaultClient(secretServiceConfig);
        // Must run after the config is set, because it replaces that field with a sanitized copy
        // and builds the cache from it.
        initializeCache();
    }

    public VaultClient(@NonNull SecretServiceConfig secretServiceConfig, @NonNull BasicAuthenticationDetailsProvider basicAuthenticationDetailsProvider) {
        this.secretServiceConfig = secretServiceConfig;
        this.internalVaultClient = new InternalVaultClient(secretServiceConfig, basicAuthenticationDetailsProvider);
        initializeCache();
    }

    @Deprecated
    public VaultClient(String endpoint, TlsConfig tlsConfig) {
        this(SecretServiceConfig.builder().
                cacheConfig(DEFAULT_CACHE_CONFIG).
                endpoint(endpoint).
                tlsConfig(tlsConfig).
                retryConfig(DEFAULT_RETRY_CONFIG).
                build());
    }

    @Deprecated
    public VaultClient(String endpoint, BasicAuthenticationDetailsProvider basicAuthenticationDetailsProvider, TlsConfig tlsConfig) {
        this(SecretServiceConfig.builder().
                cacheConfig(DEFAULT_CACHE_CONFIG).
                endpoint(endpoint).
                tlsConfig(tlsConfig).
                retryConfig(DEFAULT_RETRY_CONFIG).
                build(), basicAuthenticationDetailsProvider);
    }

    /**
     * Only in-memory caches are adjusted. Refresh is raised to at least 60 s, expiry to at least
     * 300 s, and then expiry to at least the refresh interval. For example, refresh 30 and expiry
     * 100 become 60 and 300, while refresh 600 and expiry 300 become 600 and 600. The with-methods
     * return copies, so the caller's object is left unchanged.
     */
    protected static CacheConfig sanitizeCacheParameters(CacheConfig cacheConfig) {
        if (!cacheConfig.getCacheType().equals(CacheConfig.CacheType.IN_MEMORY_CACHE)) {
            return cacheConfig;
        }
        if (cacheConfig.getCacheRefreshIntervalInSeconds() < MIN_CACHE_REFRESH_SECONDS) {
            log.error("VaultJavaSdk: resetting CacheRefreshIntervalInSeconds to MIN_CACHE_REFRESH_SECONDS {}", MIN_CACHE_REFRESH_SECONDS);
            cacheConfig = cacheConfig.withCacheRefreshIntervalInSeconds(MIN_CACHE_REFRESH_SECONDS);
        }
        if (cacheConfig.getCacheExpiryInSeconds() < MIN_CACHE_EXPIRY_SECONDS) {
            log.error("VaultJavaSdk: resetting CacheExpiryInSeconds to MIN_CACHE_EXPIRY_SECONDS {}", MIN_CACHE_EXPIRY_SECONDS);
            cacheConfig = cacheConfig.withCacheExpiryInSeconds(MIN_CACHE_EXPIRY_SECONDS);
        }
        if (cacheConfig.getCacheExpiryInSeconds() < cacheConfig.getCacheRefreshIntervalInSeconds()) {
            log.error("VaultJavaSdk: resetting CacheExpiryInSeconds to CacheRefreshIntervalInSeconds {}",
                    cacheConfig.getCacheRefreshIntervalInSeconds());
            cacheConfig = cacheConfig.withCacheExpiryInSeconds(cacheConfig.getCacheRefreshIntervalInSeconds());
        }
        return cacheConfig;
    }

    private void initializeCache() {
        // Storing the sanitized config means requiresRefresh later reads the clamped refresh
        // interval.
        secretServiceConfig = secretServiceConfig.
                withCacheConfig(VaultClient.sanitizeCacheParameters(secretServiceConfig.getCacheConfig()));
        if (secretServiceConfig.getCacheConfig().getCacheType().equals(CacheConfig.CacheType.IN_MEMORY_CACHE)) {
            try {
                log.info("VaultJavaSdk: using IN_MEMORY_CACHE");
                cache = new InMemoryCache(secretServiceConfig.getCacheConfig().getCacheExpiryInSeconds());
            } catch (Exception ex) {
                log.error("VaultJavaSdk: exception occurred creating IN_MEMORY_CACHE, using NO_CACHE", ex);
                cache = new NoOpCache();
            }
        } else {
            log.info("VaultJavaSdk: caching is disabled");
            cache = new NoOpCache();
        }
    }

    @Override
    public GetSecretResponse getSecret(String path) {
        // Declared outside the try block so both catch blocks can fall back to an entry read
        // before the failure.
        CacheEntry cacheEntry = null;
        try {
            cacheEntry = cache.getFromCache(path);
            // A false result implies cacheEntry is non-null. If the cached bytes fail to
            // deserialize, control falls through to a fresh fetch.
            if (!requiresRefresh(cacheEntry)) {
                log.info("VaultJavaSdk: deserializing item from cache, path {}", path);
                GetSecretResponse getSecretResponse =
                        SerializationHelper.deserializeSecret(cacheEntry.getCachedItem());
                if (getSecretResponse != null) {
                    log.info("VaultJavaSdk: returning item from cache, path {}", path);
                    return getSecretResponse;
                }
            }
            GetSecretResponse getSecretResponse = internalVaultClient.getSecret(path);
            // Caching failures are swallowed inside storeSecretInCache, so a successful fetch is
            // always returned.
            storeSecretInCache(path, getSecretResponse);
            return getSecretResponse;
        } catch (RestClientException rex) {
            // Without a prior entry there is nothing to fall back on, so the exception is
            // rethrown.
            if (cacheEntry != null) {
                // These codes mean the secret is gone or access was refused, so the stale copy is
                // evicted rather than served.
                if (rex.getHttpCode() == 404 || rex.getHttpCode() == 403 || rex.getHttpCode() == 401) {
                    log.info("VaultJavaSdk: RestClientException occurred with failure http code {}, " +
                            "removing item from cache, path {}", rex.getHttpCode(), path);
                    cache.removeFromCache(path);
                    throw rex;
                } else {
                    log.error("VaultJavaSdk: RestClientException occurred. " +
                            "Trying to return the item from the cache, path {}", path);
                    // Any other HTTP failure serves the stale copy, even when it is past its
                    // refresh time. If deserialization fails, the original exception is rethrown.
                    GetSecretResponse getSecretResponse = SerializationHelper.deserializeSecret(cacheEntry.getCachedItem());
                    if (getSecretResponse != null) {
                        log.info("VaultJavaSdk: returning item from cache, path {}", path);
                        return getSecretResponse;
                    }
                }
            }
            throw rex;
        } catch (Exception ex) {
            log.error("VaultJavaSdk: getSecret Exception occurred, path {} {}", path, ex);
            // Non-HTTP failures get the same stale-copy fallback, with no eviction.
            if (cacheEntry != null) {
                log.error("VaultJavaSdk: Exception, getSecret deserializing item from cache, path {}", path);
                GetSecretResponse getSecretResponse = SerializationHelper.deserializeSecret(cacheEntry.getCachedItem());
                if (getSecretResponse != null) {
                    log.info("VaultJavaSdk: returning item from cache, path {}", path);
                    return getSecretResponse;
                }
            }
            throw ex;
        }
    }

    private void storeSecretInCache(String path, GetSecretResponse getSecretResponse) {
        try {
            // Avoids serializing at all when caching is switched off.
            if (secretServiceConfig.getCacheConfig().getCacheType().equals(CacheConfig.CacheType.NO_CACHE)) {
                return;
            }
            byte[] serializedSecret = SerializationHelper.serializeSecret(getSecretResponse);
            if (serializedSecret != null) {
                cache.storeInCache(path, serializedSecret);
            }
        } catch (Exception ex) {
            log.error("VaultJavaSdk: storeSecretInCache Exception, path {}", path, ex);
        }
    }

    private boolean requiresRefresh(CacheEntry cacheEntry) {
        // A missing entry always forces a fetch.
        if (cacheEntry == null) {
            log.info("VaultJavaSdk: requiresRefresh cacheEntry true");
            return true;
        }
        Long currentTimestamp = System.currentTimeMillis();
        // Refresh time is the stored time plus the interval in ms. For example, an entry stored at
        // 1,000,000 ms with a 60 s interval refreshes after 1,060,000 ms.
        Long refreshAfterTimeStamp = cacheEntry.getLastStoredTimeStamp() + (secretServiceConfig.getCacheConfig().
                getCacheRefreshIntervalInSeconds() * MS_PER_SEC);
        // The comparison is strict, so at exactly the boundary the entry is still served from the
        // cache.
        if (currentTimestamp > refreshAfterTimeStamp) {
            log.info("VaultJavaSdk: requiresRefresh true, path {} currentTimestamp {} refreshAfterTimeStamp {}",
                    cacheEntry.getKey(), currentTimestamp, refreshAfterTimeStamp);
            return true;
        }
        log.info("VaultJavaSdk: requiresRefresh false, path {} currentTimestamp {} refreshAfterTimeStamp {}",
                cacheEntry.getKey(), currentTimestamp, refreshAfterTimeStamp);
        return false;
    }

    @Override
    public ListSecretsResponse listSecrets(String path) {
        // Listing bypasses the cache completely.
        return internalVaultClient.listSecrets(path);
    }
}
