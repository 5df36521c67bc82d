/*
 * Immutable named counter that holds a list of DataPoint values. Jackson reads it through the
 * nested builder, and validation requires both name and datapoints.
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

import lombok.Builder;
import lombok.Value;

@Value
@Builder(builderClassName = "Builder")
@JsonDeserialize(builder = CumulativeCounter.Builder.class)
public class CumulativeCounter {
    @JsonProperty("name") @Valid @NotNull String name;
    @JsonProperty("datapoints") @Valid @NotNull List<DataPoint> datapoints;

    /**
     * build() passes the fields to this constructor in declaration order, so both orders must stay
     * the same.
     */
    @ConstructorProperties({"name", "datapoints"})
    public CumulativeCounter(String name, List<DataPoint> datapoints) {
        this.name = name;
        this.datapoints = datapoints;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(CumulativeCounter o) {
            // The builder gets the same list reference, so the copy and o share one list of
            // points.
            return name(o.getName()).datapoints(o.getDatapoints());
        }
    }
}
