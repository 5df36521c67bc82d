/*
 * Immutable request that names one metric to delete by project, fleet, hostname and availability
 * domain, with an optional fault domain. Jackson reads it through the nested builder. When it is
 * validated, every field except faultDomain must be present.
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
@JsonDeserialize(builder = DeleteSingleMetricNameRequest.Builder.class)
public class DeleteSingleMetricNameRequest {
    @JsonProperty("metricName") @Valid @NotNull String metricName;
    @JsonProperty("project") @Valid @NotNull String project;
    @JsonProperty("fleet") @Valid @NotNull String fleet;
    @JsonProperty("hostname") @Valid @NotNull String hostname;
    @JsonProperty("availabilityDomain") @Valid @NotNull String availabilityDomain;
    /**
     * This is the only optional field, and it stays null when the JSON omits it.
     */
    @JsonProperty("faultDomain") @Valid String faultDomain;

    /**
     * build() calls this constructor with the fields in declaration order, so keep the parameter
     * order and the field order the same.
     */
    @ConstructorProperties({"metricName", "project", "fleet", "hostname", "availabilityDomain", "faultDomain"})
    public DeleteSingleMetricNameRequest(String metricName, String project, String fleet, String hostname,
            String availabilityDomain, String faultDomain) {
        this.metricName = metricName;
        this.project = project;
        this.fleet = fleet;
        this.hostname = hostname;
        this.availabilityDomain = availabilityDomain;
        this.faultDomain = faultDomain;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(DeleteSingleMetricNameRequest o) {
            return metricName(o.getMetricName()).project(o.getProject()).fleet(o.getFleet()).hostname(o.getHostname())
                    .availabilityDomain(o.getAvailabilityDomain()).faultDomain(o.getFaultDomain());
        }
    }
}
