package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Date;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Builder;
import lombok.Data;

/**
 * Internal representation of metadata for a specific metric.
 */
@Data
@Builder(builderClassName = "Builder")
@JsonDeserialize(builder = MetricName.Builder.class)
public final class MetricName {
    /** Metric name string. */
    @JsonProperty("name")
    @Valid
    @NotNull
    private final String name;

    /** Timestamp of first time the metric was seen. */
    @JsonProperty("firstSeen")
    @Valid
    @NotNull
    private final Date firstSeen;

    /** Timestamp of last time the metric was seen. */
    @JsonProperty("lastSeen")
    @Valid
    @NotNull
    private final Date lastSeen;

    /** Service name for the host from which this timeseries was published. */
    @JsonProperty("fleet")
    @Valid
    @NotNull
    private final String fleet;

    /** Hostname for the host from which this timeseries was published. */
    @JsonProperty("hostname")
    @Valid
    @NotNull
    private final String hostname;

    /** Monitoring service name. */
    @JsonProperty("service")
    @Valid
    private final String service;

    /** Project name. */
    @JsonProperty("project")
    @Valid
    private final String project;

    /** Availability domain for the host from which this timeseries was published. */
    @JsonProperty("availabilityDomain")
    @Valid
    @NotNull
    private final String availabilityDomain;

    /** Fault domain for the host from which this timeseries was published. */
    @JsonProperty("faultDomain")
    @Valid
    private final String faultDomain;

    /** Cloud region for the host from which this timeseries was published. */
    @JsonProperty("region")
    @Valid
    private final String region;

    /** Granularity (data point frequency) of the timeseries. */
    @JsonProperty("granularity")
    @Valid
    @NotNull
    private final Integer granularity;

    /** Metric type. */
    @JsonProperty("metricType")
    @Valid
    private final String metricType;

    /**
     * These twelve names must match the parameter order; keep both in step when adding or
     * reordering a field.
     */
    @ConstructorProperties({"name", "firstSeen", "lastSeen", "fleet", "hostname", "service", "project",
            "availabilityDomain", "faultDomain", "region", "granularity", "metricType"})
    public MetricName(String name, Date firstSeen, Date lastSeen, String fleet, String hostname, String service,
            String project, String availabilityDomain, String faultDomain, String region, Integer granularity,
            String metricType) {
        // Nothing is checked here; @NotNull on name, the dates, fleet, hostname,
        // availabilityDomain and granularity holds only after a validator runs.
        this.name = name;
        this.firstSeen = firstSeen;
        this.lastSeen = lastSeen;
        this.fleet = fleet;
        this.hostname = hostname;
        this.service = service;
        this.project = project;
        this.availabilityDomain = availabilityDomain;
        this.faultDomain = faultDomain;
        this.region = region;
        // Boxed Integer, so granularity may be null until validated.
        this.granularity = granularity;
        this.metricType = metricType;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Copy constructor for MetricName.Builder
         */
        @JsonIgnore
        public Builder copy(MetricName o) {
            // The Date instances are shared with the source, so mutating one changes both.
            // Nullable fields such as service, region and faultDomain carry null through
            // unchanged.
            return name(o.getName())
                    .firstSeen(o.getFirstSeen())
                    .lastSeen(o.getLastSeen())
                    .fleet(o.getFleet())
                    .hostname(o.getHostname())
                    .service(o.getService())
                    .project(o.getProject())
                    .availabilityDomain(o.getAvailabilityDomain())
                    .faultDomain(o.getFaultDomain())
                    .region(o.getRegion())
                    .granularity(o.getGranularity())
                    .metricType(o.getMetricType());
        }
    }
}
