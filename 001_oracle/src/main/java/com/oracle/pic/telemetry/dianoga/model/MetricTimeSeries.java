/*
 * Immutable value holding one named time series: its metric type, an optional config map and a
 * list of DataPointsPerSecond entries. Jackson builds it from JSON through the Lombok-generated
 * Builder. copy seeds that builder from an existing instance so a caller can change chosen fields
 * before build().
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

import lombok.Builder;
import lombok.Data;

/**
 * Internal representation of a set of data points for a specific metric time series.
 */
@Data
@Builder(builderClassName = "Builder")
@JsonDeserialize(builder = MetricTimeSeries.Builder.class)
public final class MetricTimeSeries {
    @JsonProperty("name")
    @Valid
    @NotNull
    private final String name;

    @JsonProperty("metricType")
    @Valid
    @NotNull
    private final String metricType;
    /**
     * Optional: null passes validation, while name, metricType and series must be non-null.
     */
    @JsonProperty("config")
    @Valid
    private final Map<String, String> config;

    @JsonProperty("series")
    @Valid
    @NotNull
    private final List<DataPointsPerSecond> series;

    @ConstructorProperties({"name", "metricType", "config", "series"})
    public MetricTimeSeries(String name, String metricType, Map<String, String> config,
            List<DataPointsPerSecond> series) {
        this.name = name;
        this.metricType = metricType;
        this.config = config;
        this.series = series;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Copy constructor for MetricTimeSeries.Builder
         */
        @JsonIgnore
        public Builder copy(MetricTimeSeries o) {
            // Sets all four fields from the source and returns this builder for further chained
            // calls.
            return name(o.getName())
                    .metricType(o.getMetricType())
                    .config(o.getConfig())
                    .series(o.getSeries());
        }
    }
}
