/*
 * Immutable description of the metric an alarm watches. It has a required name, aggregation and
 * integer granularity, plus optional hostname, service, project, fleet, ad and fd values that stay
 * null when unset. Jackson builds it through the Lombok builder, whose prefix-free setters match
 * the JSON property names. The builder's copy method clones every field from an existing instance,
 * so a caller can override a few before calling build.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(builderClassName = "Builder")
@JsonDeserialize(builder = AlarmMetric.Builder.class)
public class AlarmMetric {
    @Valid @NotNull
    @JsonProperty
    private final String name;
    @Valid @NotNull
    @JsonProperty
    private final String aggregation;
    @Valid
    @JsonProperty
    private final String hostname;
    @Valid
    @JsonProperty
    private final String service;
    @Valid
    @JsonProperty
    private final String project;
    @Valid
    @JsonProperty
    private final String fleet;
    @Valid
    @JsonProperty
    private final String ad;
    @Valid
    @JsonProperty
    private final String fd;
    @Valid @NotNull
    @JsonProperty
    private final Integer granularity;

    @ConstructorProperties({"name", "aggregation", "hostname", "service", "project", "fleet", "ad", "fd",
                       "granularity"})
    public AlarmMetric(String name, String aggregation,
                       String hostname, String service, String project,
                       String fleet, String ad, String fd,
                       Integer granularity) {
        this.name = name;
        this.aggregation = aggregation;
        this.hostname = hostname;
        this.service = service;
        this.project = project;
        this.fleet = fleet;
        this.ad = ad;
        this.fd = fd;
        this.granularity = granularity;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(AlarmMetric o) {
            return name(o.getName())
                    .aggregation(o.getAggregation())
                    .hostname(o.getHostname())
                    .service(o.getService())
                    .project(o.getProject())
                    .fleet(o.getFleet())
                    .ad(o.getAd())
                    .fd(o.getFd())
                    .granularity(o.getGranularity());
        }
    }
}
