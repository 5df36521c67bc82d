package com.oracle.pic.vault;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.With;
import lombok.extern.slf4j.Slf4j;

/**
 * CacheConfig is used to configure cache expiry, refresh interval and the type of cache
 */
@lombok.Builder(builderClassName = "Builder", toBuilder = true, setterPrefix = "")
@JsonDeserialize(builder = CacheConfig.Builder.class)
@Slf4j
public class CacheConfig {

    /**
     * Time in seconds after which cached items expire
     */
    @Getter
    @Setter
    @With
    private long cacheExpiryInSeconds;

    /**
     * Interval to check for items which need to be refreshed in cache
     */
    @Getter
    @Setter
    @With
    private long cacheRefreshIntervalInSeconds;

    /**
     * Cache type specifies what cache implementaion is being used to cache
     */
    @Getter
    @Setter
    @With
    @NonNull
    private CacheType cacheType;

    /**
     * NO_CACHE  no cache is enabled
     * IN_MEMORY_CACHE  in memory cache is enabled
     */
    public enum CacheType {
        NO_CACHE,
        IN_MEMORY_CACHE
    }

    /**
     * Builder filled in by Lombok; the annotation lets Jackson use its unprefixed methods
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
