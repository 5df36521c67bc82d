/*
 * Immutable JSON value that Jackson builds through the Lombok builder; the empty withPrefix gives
 * builder methods the bare property names, and toBuilder gives an editable copy.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Map;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * A metric stream: a name in a namespace with its dimensions.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = T2Metric.Builder.class)
public class T2Metric {
    @JsonProperty("name") @Valid String name;
    @JsonProperty("namespace") @Valid String namespace;
    @JsonProperty("compartmentId") @Valid String compartmentId;
    /**
     * Dimension names mapped to their values; null when the JSON has no "dimensions" key.
     */
    @JsonProperty("dimensions") @Valid Map<String, String> dimensions;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
