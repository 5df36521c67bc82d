package com.oracle.pic.kiev.config;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableSortedMap;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.exceptions.KievInternalException;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Dynamic configuration for Feature service.
 */
@Value
@Builder(builderClassName = "Builder")
@JsonDeserialize(builder = FeatureSettingDynamicConfig.Builder.class)
public class FeatureSettingDynamicConfig {

    /**
     * The Json Object mapper for the config blob.
     * Reuses the default object mapper.
     */
    public static final ObjectMapper CONFIG_OBJECT_MAPPER = Constants.DEFAULT_OBJECT_MAPPER;

    /**
     * The KievId for this dynamic configuration.
     */
    @NonNull
    KievId kievId;


    /**
     * The default configuration to use for buckets that do not have a specific
     * configuration in {@link #bucketConfigs}
     */
    BucketConfig defaultBucketConfig;

    /**
     * Per bucket configuration.
     */
    @JsonDeserialize
    Map<String, BucketConfig> bucketConfigs;

    /**
     * Get the bucket configuration based on dynamic configuration
     *
     * @param bucketName the name of the bucket to get configuration for
     * @return Optional<BucketConfig>
     */
    public Optional<BucketConfig> getBucketConfig(@NonNull String bucketName) {
        // With no per-bucket map, every bucket falls back to the default; the result is empty when
        // that default is also unset.
        if (null == bucketConfigs) {
            return Optional.ofNullable(defaultBucketConfig);
        }
        // When built through Builder.bucketConfigs the map compares keys case-insensitively, so
        // "Logs" and "logs" find the same entry.
        final BucketConfig config = bucketConfigs.getOrDefault(bucketName, defaultBucketConfig);
        return Optional.ofNullable(config);
    }

    /**
     * Get the ReadApiConfig for a given bucket and ReadApi
     */
    public Optional<ReadApiConfig> getReadApiConfig(@NonNull String bucketName,
                                                    @NonNull BucketConfig.ReadApi api) {
        // Empty when no bucket config applies; otherwise whatever the bucket config holds for this
        // api.
        return getBucketConfig(bucketName).flatMap(bc -> bc.getReadApiConfig(api));
    }

    /**
     * Return a FeatureSettingDynamicConfig based on serialized json as input
     *
     * @param jsonString the input serialized json
     * @return FeatureSettingDynamicConfig
     */
    public static FeatureSettingDynamicConfig fromJson(@NonNull String jsonString) {
        try {
            // The shared mapper ignores unknown properties, so blobs carrying extra fields still
            // parse. Malformed JSON surfaces as KievInternalException.
            return CONFIG_OBJECT_MAPPER.readValue(jsonString, FeatureSettingDynamicConfig.class);
        } catch (IOException e) {
            throw new KievInternalException("Fail to parse configuration.", e);
        }
    }

    /**
     * Return a json serialized version of the FeatureSettingDynamicConfig
     *
     * @return the serialized json
     */
    public String toJson() {
        try {
            return CONFIG_OBJECT_MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new KievInternalException("Fail to write configuration " + this + " to json.", e);
        }
    }

    /**
     * Return a `pretty` json serialized version of the FeatureSettingDynamicConfig
     *
     * @return the pretty serialized json
     */
    public String toPrettyJson() {
        try {
            return CONFIG_OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new KievInternalException("Fail to write configuration " + this + " to json.", e);
        }
    }

    /**
     * Internal Builder to construct
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        /**
         * Override the default `set` method for the bucketConfigs, storing a copy
         * keyed case-insensitively by bucket name.
         */
        public Builder bucketConfigs(Map<String, BucketConfig> bucketConfigs) {
            // Null stays null so lookups fall back to defaultBucketConfig.
            if (null == bucketConfigs) {
                this.bucketConfigs = null;
            } else {
                // A copy, so later changes to the caller's map are not seen. Two keys differing
                // only in case compare equal here and make the copy fail.
                this.bucketConfigs = ImmutableSortedMap.copyOf(bucketConfigs, String.CASE_INSENSITIVE_ORDER);
            }
            return this;
        }
    }
}
