/*
 * Immutable value pairing a metric's identity (project, fleet, name, dimensions and optional
 * metadata) with its aggregated data points. Lombok generates getters, equality and a builder
 * class named Builder. Jackson deserializes JSON through that builder. The bean validation
 * annotations constrain the fields only when a validator is run.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Builder;
import lombok.Data;

/**
 * Internal representation of a set of data points for a specific metric.
 */
@Data
@Builder(builderClassName = "Builder")
@JsonDeserialize(builder = MetricData.Builder.class)
public final class MetricData {
    /**
     * Must be non-null and 1 to 255 characters long, so an empty string or a 256-character value
     * fails validation; fleet and name follow the same rule.
     */
    @JsonProperty("project")
    @Valid
    @NotNull
    @Size(min = 1, max = 255)
    private final String project;

    @JsonProperty("fleet")
    @Valid
    @NotNull
    @Size(min = 1, max = 255)
    private final String fleet;

    @JsonProperty("name")
    @Valid
    @NotNull
    @Size(min = 1, max = 255)
    private final String name;

    @JsonProperty("dimensions")
    @Valid
    @NotNull
    private final Map<String, String> dimensions;
    /**
     * The only optional field here: null passes validation, unlike dimensions, which must be
     * present but may be an empty map.
     */
    @JsonProperty("metadata")
    @Valid
    private final Map<String, String> metadata;

    @JsonProperty("aggregatedDatapoints")
    @Valid
    @NotNull
    private final List<DataPoint> aggregatedDatapoints;

    /**
     * The listed names must follow the parameter order so that tools reading these properties can
     * bind them to the right constructor arguments.
     */
    @ConstructorProperties({"project", "fleet", "name", "dimensions", "metadata", "aggregatedDatapoints"})
    public MetricData(String project, String fleet, String name, Map<String, String> dimensions,
            Map<String, String> metadata, List<DataPoint> aggregatedDatapoints) {
        this.project = project;
        this.fleet = fleet;
        this.name = name;
        this.dimensions = dimensions;
        this.metadata = metadata;
        this.aggregatedDatapoints = aggregatedDatapoints;
    }

    /**
     * The empty prefix makes Jackson call builder methods named after the JSON keys, so "fleet"
     * maps to fleet(...).
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Copy constructor for MetricData.Builder
         */
        @JsonIgnore
        public MetricData.Builder copy(MetricData o) {
            return project(o.getProject())
                    .fleet(o.getFleet())
                    .name(o.getName())
                    .dimensions(o.getDimensions())
                    .metadata(o.getMetadata())
                    .aggregatedDatapoints(o.getAggregatedDatapoints());
        }
    }
}
