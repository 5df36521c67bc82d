package com.oracle.pic.vault;

/**
 * A {@link Cache} that does not effectively cache anything.
 */
public class NoOpCache implements Cache {

    /**
     * Every lookup misses and store and remove never keep or find anything.
     */
    @Override
    public CacheEntry getFromCache(String key) {
        return null;
    }

    @Override
    public CacheEntry storeInCache(String key, byte[] item) {
        return null;
    }

    @Override
    public boolean removeFromCache(String key) {
        return false;
    }
}
