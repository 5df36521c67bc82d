package com.oracle.pic.vault;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * CacheEntry contains key, cachedItem as byte[] and timestamp when the entry was stored in cache
 */
@Builder
@ToString
public class CacheEntry {

    @Getter
    String key;

    /**
     * Kept out of toString so the cached bytes stay out of log output.
     */
    @ToString.Exclude
    byte[] cachedItem;

    @Getter
    long lastStoredTimeStamp;

    public byte[] getCachedItem() {
        return cachedItem;
    }
}
