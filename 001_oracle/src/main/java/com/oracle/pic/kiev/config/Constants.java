package com.oracle.pic.kiev.config;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

/** Constants for dynamic config.
 */
public class Constants {
    /**
     * The table name
     */
    public static final String TABLE_NAME = "KievDynamicConfig";

    /**
     * The config name for Kiev FE
     */
    public static final String FE_CONFIG_NAME = "KievFrontend";

    /**
     * Current config schema version for Kiev FE
     */
    public static final String FE_CONFIG_SCHEMA_VERSION_V1 = "1.0";

    /**
     * The config name for Kiev Tx
     */
    public static final String TXOR_CONFIG_NAME = "KievTransactor";

    /**
     * The config schema version for Kiev Tx
     */
    public static final String TXOR_CONFIG_SCHEMA_VERSION_V1 = "1.0";

    /**
     * The config name for Kiev Feature
     */
    public static final String FEATURE_CONFIG_NAME = "KievFeature";

    /**
     * The config schema version for Kiev Feature
     */
    public static final String FEATURE_CONFIG_SCHEMA_VERSION_V1 = "1.0";

    /**
     * The Json Object mapper
     */
    public static final ObjectMapper DEFAULT_OBJECT_MAPPER = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Map between config name and versions
     */
    public static final Multimap<String, String> KNOWN_CONFIG_SCHEMA_MAP = ImmutableMultimap.of(
            FE_CONFIG_NAME, FE_CONFIG_SCHEMA_VERSION_V1,
            TXOR_CONFIG_NAME, TXOR_CONFIG_SCHEMA_VERSION_V1,
            FEATURE_CONFIG_NAME, FEATURE_CONFIG_SCHEMA_VERSION_V1
    );

    /**
     * Default max age of a bucket to be allowed to eventually be garbage collected
     */
    public static final int DEFAULT_BUCKET_ALLOWED_AGE_TO_COLLECT_SECS = 90 * 60; // 90 minutes

    /**
     * Minimal allowed amount of time for a bucket to be allowed to be garbage collected.
     */
    public static final int MIN_BUCKET_ALLOWED_AGE_TO_COLLECT_SECS = 30 * 60; // 30 minutes

    /**
     * Default max age of a bucket to be allowed to eventually be consumed by resolver worker
     */
    public static final int DEFAULT_BUCKET_ALLOWED_AGE_TO_CONSUME_SECS = 60 * 60; // 60 minutes;
}
