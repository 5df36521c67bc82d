/*
 * Carries the envelope fields shared by the vault replies: request_id, lease_id, renewable,
 * lease_duration and data. @JsonProperty maps the snake_case JSON keys to camelCase fields, and
 * Jackson fills them through the builder.
 */
package com.oracle.pic.vault.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.Map;

/**
 * A configuration read or written: the reply envelope and the configuration data. Jackson reads it through its Lombok builder; absent keys stay null.
 */
@lombok.Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = ConfigDetails.Builder.class)
public class ConfigDetails {

    @JsonProperty("request_id")
    String requestId;

    @JsonProperty("lease_id")
    String leaseId;

    @JsonProperty("renewable")
    Boolean renewable;

    @JsonProperty("lease_duration")
    Integer leaseDuration;

    /**
     * Values are untyped: Jackson gives nested JSON objects as maps, arrays as lists, and numbers
     * as Integer, Long, Double or similar, so callers must cast.
     */
    @JsonProperty("data")
    Map<String, Object> data;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
