package com.oracle.pic.vault;

/**
 * Interface for cache to be implemented
 */
public interface Cache {
    /**
     * @param key key which can be used to fetch an item from cache
     * @return cacheEntry from cache based on the key
     */
    CacheEntry getFromCache(String key);

    /**
     * @param key key used to store in cache
     * @param item byte[] to store in cache
     * @return CacheEntry overwritten, null if nothing got overwritten
     */
    CacheEntry storeInCache(String key, byte[] item);

    /**
     * @param key key used to remove from cache
     * @return true if the item was removed from cache, false otherwise
     */
    boolean removeFromCache(String key);
}
