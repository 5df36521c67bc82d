/*
 * Holds the runtime-adjustable settings for one Kiev id: per-API throttle bandwidth lists and
 * optional per-API load-shed limits, read from and written to JSON with a shared mapper. Both
 * lookups answer only for the compartment and store of that Kiev id, compared case-insensitively;
 * for any other id they log a warning and return null. Parsing goes through the Builder, so nested
 * LoadShedLimit values pass its validation.
 */
package com.oracle.pic.kiev.config;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.exceptions.KievInternalException;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kiev transactor dynamic configuration
 */
@Data
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = TransactorDynamicConfig.Builder.class)
@AllArgsConstructor(access = AccessLevel.PACKAGE,
        onConstructor_ = @ConstructorProperties({"kievId", "throttle", "loadShedLimit"}))
public final class TransactorDynamicConfig {

    private static final Logger log = LoggerFactory.getLogger(TransactorDynamicConfig.class);

    // Shared mapper taken from Constants, so its settings govern both parsing and writing here.
    public static final ObjectMapper CONFIG_OBJECT_MAPPER = Constants.DEFAULT_OBJECT_MAPPER;

    private final @NonNull KievId kievId;
    private final @NonNull Map<String, List<BandwidthConfiguration>> throttle;
    private final Map<String, LoadShedLimit> loadShedLimit;

    /**
     * Construct a new instance of TransactorDynamicConfig from a JSON string.
     *
     * @param jsonString - the string to parse (cannot be null)
     * @return a new instance with the content populated.
     */
    public static TransactorDynamicConfig fromJson(@NonNull String jsonString) {
        try {
            return CONFIG_OBJECT_MAPPER.readValue(jsonString, TransactorDynamicConfig.class);
        } catch (IOException ex) {
            // Jackson read failures are rethrown as KievInternalException with the original as its
            // cause.
            throw new KievInternalException("Fail to parse configuration.", ex);
        }
    }

    /**
     * Serializes the current configuration to a JSON string.
     */
    public String toJson() {
        try {
            return CONFIG_OBJECT_MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException ex) {
            // The message embeds the Lombok toString of the whole config to show what failed to
            // serialize.
            throw new KievInternalException("Fail to write configuration " + this + " to json.", ex);
        }
    }

    /**
     * Serializes the current configuration to a human readable JSON string.
     */
    public String toPrettyJson() {
        try {
            return CONFIG_OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(this);
        } catch (JsonProcessingException ex) {
            throw new KievInternalException("Fail to write configuration " + this + " to json.", ex);
        }
    }

    // Returns null in three cases: no limits configured, a key for another compartment or store,
    // or no entry for the key's API. Only the API is used as the map key. Example: with Kiev id
    // (c1, s1), key (get, C1, S1) matches despite case, but a key from anyCompartment, (get, *,
    // *), matches only if the stored compartment is literally "*", so it is logged and skipped.
    public LoadShedLimit getLoadShedLimit(@NonNull KievLoadShedKey key) {
        if (null == this.loadShedLimit) {
            return null;
        }

        // The wildcard has no special meaning here; the compartment and store must equal the Kiev
        // id's own values, ignoring case.
        if (key.getCompartmentId().equalsIgnoreCase(kievId.getCompartmentId()) &&
                key.getStoreName().equalsIgnoreCase(kievId.getStoreName())) {
            LoadShedLimit config = loadShedLimit.get(key.getApi());

            return config;
        }

        // if key in dynamic config doesn't have the same kievId, skip it
        log.warn("LoadShedKey {} doesn't belong to Kiev id {} in dynamic config. Skip dynamic config.", key, kievId);
        return null;
    }

    // Uses the same case-insensitive compartment and store match as getLoadShedLimit. No null
    // check is needed because throttle is required on construction, and an API missing from the
    // map returns null.
    public List<BandwidthConfiguration> getThrottleConfig(@NonNull KievId kievId, @NonNull String api) {
        if (this.kievId.getCompartmentId().equalsIgnoreCase(kievId.getCompartmentId()) &&
                this.kievId.getStoreName().equalsIgnoreCase(kievId.getStoreName())) {
            return throttle.get(api);
        }
        log.warn("KievId {} doesn't match to Kiev id {} in dynamic config. Skip dynamic config.", kievId, this.kievId);
        return null;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
