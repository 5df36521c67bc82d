/*
 * Immutable response that holds a list of MetricName entries and is read from JSON through the
 * nested builder.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.List;

import javax.validation.Valid;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(builderClassName = "Builder")
@JsonDeserialize(builder = DeleteSingleMetricNameResponse.Builder.class)
public class DeleteSingleMetricNameResponse {
    @JsonProperty("metricnames") @Valid List<MetricName> metricnames;

    @ConstructorProperties("metricnames")
    public DeleteSingleMetricNameResponse(List<MetricName> metricnames) {
        this.metricnames = metricnames;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(DeleteSingleMetricNameResponse o) {
            // Copies the list reference, not its elements.
            return metricnames(o.getMetricnames());
        }
    }
}
