/*
 * Immutable named counter whose points are UoWDataPoint values, built from JSON through the nested
 * builder. Validation requires both name and datapoints.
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
@JsonDeserialize(builder = DeltaCounter.Builder.class)
public class DeltaCounter {
    @JsonProperty("name") @Valid @NotNull String name;
    @JsonProperty("datapoints") @Valid @NotNull List<UoWDataPoint> datapoints;

    /**
     * The constructor parameters follow the field order because the generated build() relies on
     * that order.
     */
    @ConstructorProperties({"name", "datapoints"})
    public DeltaCounter(String name, List<UoWDataPoint> datapoints) {
        this.name = name;
        this.datapoints = datapoints;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(DeltaCounter o) {
            // Shares o's list with the builder instead of copying it.
            return name(o.getName()).datapoints(o.getDatapoints());
        }
    }
}
