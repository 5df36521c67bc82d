/*
 * Immutable request that carries a required list of metrics, optional lists of gauges, delta
 * counters, cumulative counters and timers, and optional strings describing the service and host
 * that sent them. JSON is read through the nested builder: Jackson calls one unprefixed setter per
 * property and then build, which passes every value to the constructor. The @Valid marks on the
 * lists cascade validation into each element when a validator runs.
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
 * Class represents a list of Metric objects, and other context info about the service.
 */

@Value
@JsonDeserialize(builder = MetricAggregationRequest.Builder.class)
public class MetricAggregationRequest {

    @JsonProperty("service")
    @Valid
    private String service;
    @JsonProperty("region")
    @Valid
    private String region;
    @JsonProperty("project")
    @Valid
    private String project;
    @JsonProperty("fleet")
    @Valid
    private String fleet;
    @JsonProperty("hostname")
    @Valid
    private String hostname;
    @JsonProperty("availabilityDomain")
    @Valid
    private String availabilityDomain;
    @JsonProperty("faultDomain")
    @Valid
    private String faultDomain;

    @JsonProperty("metrics")
    @Valid
    @NotNull
    private List<Metric> metrics;
    @JsonProperty("gauges")
    @Valid
    private List<Gauge> gauges;
    @JsonProperty("deltaCounters")
    @Valid
    private List<DeltaCounter> deltaCounters;
    @JsonProperty("cumulativeCounters")
    @Valid
    private List<CumulativeCounter> cumulativeCounters;
    @JsonProperty("timers")
    @Valid
    private List<Timer> timers;

    /**
     * Twelve names appear here in the same order as the constructor parameters. Adding a field
     * means adding it here, in the constructor and in copy.
     */
    @ConstructorProperties({
            "service",
            "region",
            "project",
            "fleet",
            "hostname",
            "availabilityDomain",
            "faultDomain",
            "metrics",
            "gauges",
            "deltaCounters",
            "cumulativeCounters",
            "timers"
    })
    @lombok.Builder(builderClassName = "Builder")
    public MetricAggregationRequest(String service, String region, String project, String fleet, String hostname,
                                    String availabilityDomain, String faultDomain, List<Metric> metrics,
                                    List<Gauge> gauges, List<DeltaCounter> deltaCounters,
                                    List<CumulativeCounter> cumulativeCounters, List<Timer> timers) {
        this.service = service;
        this.region = region;
        this.project = project;
        this.fleet = fleet;
        this.hostname = hostname;
        this.availabilityDomain = availabilityDomain;
        this.faultDomain = faultDomain;
        this.metrics = metrics;
        this.gauges = gauges;
        this.deltaCounters = deltaCounters;
        this.cumulativeCounters = cumulativeCounters;
        this.timers = timers;
    }

    /**
     * Setting withPrefix to empty makes Jackson use the bare field-named methods Lombok generates
     * instead of looking for setters prefixed with "with".
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /** Copies every field of the given instance into this builder. */
        @JsonIgnore
        public Builder copy(MetricAggregationRequest o) {
            // The lists are passed by reference, so the new builder and the source instance share
            // the same list objects.
            return service(o.getService()).region(o.getRegion()).project(o.getProject()).fleet(o.getFleet())
                    .hostname(o.getHostname()).availabilityDomain(o.getAvailabilityDomain())
                    .faultDomain(o.getFaultDomain()).metrics(o.getMetrics()).gauges(o.getGauges())
                    .deltaCounters(o.getDeltaCounters()).cumulativeCounters(o.getCumulativeCounters())
                    .timers(o.getTimers());
        }
    }
}
