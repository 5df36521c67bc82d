/*
 * Immutable request body naming one metric stream: compartment, project, fleet, metric and
 * dimensions, plus a free-text comment. Fields are final, equality is by value, and Jackson fills
 * it through the builder.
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
 * Which metric stream of a project to suppress (or stop suppressing) for alarms.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = AlarmStreamSuppressionDetails.Builder.class)
public class AlarmStreamSuppressionDetails {
    @JsonProperty("compartmentId") @Valid String compartmentId;
    @JsonProperty("project") @Valid String project;
    @JsonProperty("fleet") @Valid String fleet;
    @JsonProperty("metricName") @Valid String metricName;
    /**
     * Dimension name to value pairs that narrow the metric to a single stream; a JSON object
     * deserializes straight into this map.
     */
    @JsonProperty("dimensions") @Valid Map<String, String> dimensions;
    @JsonProperty("comment") @Valid String comment;

    /**
     * With no prefix, a JSON key such as "metricName" maps to the builder method metricName(...),
     * and build() produces the instance.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
