/*
 * Immutable request body carrying a metric name with its tenant, project and granularity, plus an
 * optional metric id, hostname, availability domain and fleet. Jackson creates it from JSON
 * through the nested builder. When Bean Validation runs, it rejects a request that lacks a name,
 * tenantId, project or granularity.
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
@JsonDeserialize(builder = CreateUpdateMetricNameRequest.Builder.class)
public class CreateUpdateMetricNameRequest {
    @JsonProperty("name") @Valid @NotNull String name;
    @JsonProperty("tenantId") @Valid @NotNull String tenantId;
    @JsonProperty("metricId") @Valid String metricId;
    @JsonProperty("hostname") @Valid String hostname;
    @JsonProperty("availabilityDomain") @Valid String availabilityDomain;
    @JsonProperty("fleet") @Valid String fleet;
    @JsonProperty("project") @Valid @NotNull String project;
    @JsonProperty("granularity") @Valid @NotNull Integer granularity;

    /**
     * The generated build() calls this constructor with the fields in declaration order, so the
     * parameter order must keep matching the field order.
     */
    @ConstructorProperties({"name", "tenantId", "metricId", "hostname", "availabilityDomain", "fleet", "project",
            "granularity"})
    public CreateUpdateMetricNameRequest(String name, String tenantId, String metricId, String hostname,
            String availabilityDomain, String fleet, String project, Integer granularity) {
        this.name = name;
        this.tenantId = tenantId;
        this.metricId = metricId;
        this.hostname = hostname;
        this.availabilityDomain = availabilityDomain;
        this.fleet = fleet;
        this.project = project;
        this.granularity = granularity;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(CreateUpdateMetricNameRequest o) {
            return name(o.getName()).tenantId(o.getTenantId()).metricId(o.getMetricId()).hostname(o.getHostname())
                    .availabilityDomain(o.getAvailabilityDomain()).fleet(o.getFleet()).project(o.getProject())
                    .granularity(o.getGranularity());
        }
    }
}
