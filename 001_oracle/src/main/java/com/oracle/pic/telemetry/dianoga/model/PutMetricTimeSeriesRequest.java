/*
 * Immutable batch of MetricTimeSeries sent for one host, identified by project, fleet, hostname
 * and the two domain names. Every series in the list shares those identifying values.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * A batch of metric time series written by one host in one fleet of a project.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = PutMetricTimeSeriesRequest.Builder.class)
public class PutMetricTimeSeriesRequest {
    @JsonProperty("project") @Valid String project;
    @JsonProperty("fleet") @Valid String fleet;
    @JsonProperty("hostname") @Valid String hostname;
    @JsonProperty("availabilityDomain") @Valid String availabilityDomain;
    @JsonProperty("faultDomain") @Valid String faultDomain;
    @JsonProperty("metrics") @Valid List<MetricTimeSeries> metrics;

    /**
     * The empty prefix maps "availabilityDomain" and the other keys to builder methods of the same
     * names.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
