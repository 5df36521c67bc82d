package com.oracle.pic.kiev.config;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.exceptions.KievInternalException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dynamic configuration for Frontend service.
 */
@Value
@Builder(builderClassName = "Builder")
@JsonDeserialize(builder = FrontendDynamicConfig.Builder.class)
public class FrontendDynamicConfig {

    private static final Logger log = LoggerFactory.getLogger(FrontendDynamicConfig.class);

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
     * The map of Kiev API to load shedding limit configuration.
     */
    @NonNull
    Map<String, LoadShedLimit> loadShedLimit;

    /**
     * The map of Kiev API to list of bandwidth configurations.
     */
    @NonNull
    Map<String, List<BandwidthConfiguration>> throttle;

    /**
     * Percent of Reads to be sent to the standby database. Defaults to 0.
     */
    Integer percentOfReadsToStandby;

    /**
     * Controls the behavior with respect to identity policies.
     */
    IdentityPoliciesConfig identityPoliciesConfig;

    /**
     * The maximum number of values to return from a getValues call.
     */
    Integer maxGetValuesLimit;

    /**
     * The maximum number of values to return from a scan call.
     */
    Integer maxScanLimit;

    /**
     * The maximum number of values to return from a prefixScan call.
     */
    Integer maxPrefixScanLimit;

    /**
     * The maximum number of values to return from a batchGetValues call.
     */
    Integer maxBatchGetLimit;

    /**
     * Return a FrontendDynamicConfig based on serialized json as input
     *
     * @param jsonString the input serialized json
     * @return FrontendDynamicConfig
     */
    public static FrontendDynamicConfig fromJson(@NonNull String jsonString) {
        try {
            // Unknown properties are ignored. A blob lacking kievId, loadShedLimit or throttle is
            // rejected when the builder constructs the object, because those fields are @NonNull.
            return CONFIG_OBJECT_MAPPER.readValue(jsonString, FrontendDynamicConfig.class);
        } catch (IOException e) {
            throw new KievInternalException("Fail to parse configuration.", e);
        }
    }

    /**
     * Return a json serialized version of the FrontendDynamicConfig
     *
     * @return the serialized json
     */
    public String toJson() {
        try {
            // Null fields are left out of the output by the shared mapper's NON_NULL setting.
            return CONFIG_OBJECT_MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new KievInternalException("Fail to write configuration " + this + " to json.", e);
        }
    }

    /**
     * Return a `pretty` json serialized version of the FrontendDynamicConfig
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
     * Get the {@link LoadShedLimit} configuration for a given {@link KievLoadShedKey}
     * @param key The {@link KievLoadShedKey} used to get the load shed limits configured for a Kiev API.
     * @return The {@link LoadShedLimit} for a Kiev API, or null if the key doesn't belong to this config's KievId.
     */
    public LoadShedLimit getLoadShedLimit(KievLoadShedKey key) {
        // Both compartment and store must match, ignoring case. A key for another store gets null
        // and a warning rather than this store's limits. A null key throws NullPointerException.
        if (key.getCompartmentId().equalsIgnoreCase(kievId.getCompartmentId()) &&
                key.getStoreName().equalsIgnoreCase(kievId.getStoreName())) {
            // Also null when the API has no entry, so callers cannot tell a mismatch from a
            // missing API.
            return loadShedLimit.get(key.getApi());
        } else {
            log.warn("LoadShedKey {} doesn't belong to Kiev id {} in dynamic config. Skip dynamic config.",
                    key, kievId);
            return null;
        }
    }

    /**
     * Get the throttle config for a given {@link KievId} and API
     *
     * @param kievId the {@link KievId} used to get the throttle configs configured for a compartment and store.
     * @param api the Kiev API
     * @return The list of {@link BandwidthConfiguration} for the API, or null if the KievId doesn't match.
     */
    public List<BandwidthConfiguration> getThrottleConfig(@NonNull KievId kievId, @NonNull String api) {
        // Same case-insensitive match as getLoadShedLimit. Both a mismatch and an API with no
        // entry return null.
        if (this.kievId.getCompartmentId().equalsIgnoreCase(kievId.getCompartmentId()) &&
                this.kievId.getStoreName().equalsIgnoreCase(kievId.getStoreName())) {
            return throttle.get(api);
        } else {
            log.warn("KievId {} doesn't match to Kiev id {} in dynamic config. Skip dynamic config.",
                    kievId, this.kievId);
            return null;
        }
    }

    /**
     * Return the percentage of read requests to forward to the standby database.
     * <p>
     * The test for NULL keeps the config blob from blowing up if percentOfReadsToStandby
     * is not set in it.
     *
     * @return The percent of reads to send to standby.
     */
    public int getPercentOfReadsToStandby() {
        // Unboxing a null Integer would throw, so an absent field means 0 percent. No range check
        // is made; a stored value is returned as is, even outside 0 to 100.
        return percentOfReadsToStandby == null ? 0 : percentOfReadsToStandby;
    }

    /**
     * The load shed limits for all Kiev APIs.
     */
    @NonNull
    public Map<String, LoadShedLimit> getLoadShedLimit() {
        return loadShedLimit;
    }

    /**
     * Internal Builder to help build the FrontendDynamicConfig.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
