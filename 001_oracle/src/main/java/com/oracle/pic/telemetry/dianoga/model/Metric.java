/*
 * Immutable named metric with an optional type and a list of data points, built from JSON through
 * the nested builder, whose unprefixed setters Jackson matches to the property names. Only name
 * and datapoints carry @NotNull. That check runs only when a validator is applied, not in the
 * constructor, so a null can still reach an instance built directly.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Value;

/**
 * Class defines a named Metric with an optional type and a list of data points.
 */

@Value
@JsonDeserialize(builder = Metric.Builder.class)
public class Metric {

    @JsonProperty("name")
    @Valid
    @NotNull
    private String name;
    @JsonProperty("metricType")
    @Valid
    private String metricType;
    @JsonProperty("datapoints")
    @Valid
    @NotNull
    private List<DataPoint> datapoints;

    @ConstructorProperties({
            "name",
            "metricType",
            "datapoints"
    })
    @lombok.Builder(builderClassName = "Builder")
    public Metric(String name, String metricType, List<DataPoint> datapoints) {
        this.name = name;
        this.metricType = metricType;
        // The list reference is stored as given, so if the caller's list is mutable, later changes
        // to it show through this instance and through any builder copied from it.
        this.datapoints = datapoints;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /** Copies every field of the given instance into this builder. */
        @JsonIgnore
        public Builder copy(Metric o) {
            return name(o.getName()).metricType(o.getMetricType()).datapoints(o.getDatapoints());
        }
    }
}
