/*
 * Pairs a counter name with a list of UoWDataPoint values and moves them between JSON and Java
 * through a builder. Each builder setter stores its value and records the property name. build()
 * constructs the final-field instance and then marks the recorded names through the superclass.
 * copy() and toBuilder() carry over only marked properties, and equals and hashCode cover both
 * fields and the superclass result.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The name and data points of a delta counter.
 */
@JsonDeserialize(
        builder = DeltaCounter.Builder.class
)
@JsonFilter(value = "explicitlySetFilter")

public final class DeltaCounter extends ExplicitlySetBmcModel {
    @JsonProperty("name")
    private final String name;

    /**
     * Holds UoWDataPoint elements, not the DataPoint type that the Gauge model's list uses, so the
     * two models' point lists are not interchangeable.
     */
    @JsonProperty("datapoints")
    private final List<UoWDataPoint> datapoints;

    @Deprecated
        @java.beans.ConstructorProperties(value = { "name", "datapoints" })
    public DeltaCounter(String name, List<UoWDataPoint> datapoints) {

        this.name = name;

        this.datapoints = datapoints;

    }

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("name")
        private String name;

        /**
         * Marks "name" even when the value is null, so an explicit null differs from never calling
         * the setter.
         */
        public Builder name(String name) {
            this.name = name;
            this.__explicitlySet__.add("name");
            return this;
        }

        @JsonProperty("datapoints")
        private List<UoWDataPoint> datapoints;

        public Builder datapoints(List<UoWDataPoint> datapoints) {
            this.datapoints = datapoints;
            this.__explicitlySet__.add("datapoints");
            return this;
        }

        /**
         * One entry per property name no matter how often a setter runs; the last value set wins.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        /**
         * The recorded names can be marked only once the instance exists, so construction comes
         * first.
         */
        public DeltaCounter build() {
            DeltaCounter model =
                new DeltaCounter(
                    this.name,
                    this.datapoints);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        /**
         * Each branch is independent. A source that marked only datapoints gives a builder whose
         * name is null and unmarked, and building from it marks only "datapoints".
         */
        @JsonIgnore
        public DeltaCounter.Builder copy(DeltaCounter model) {
            if (model.wasPropertyExplicitlySet("name")) {
                this.name(model.getName());
            };
            if (model.wasPropertyExplicitlySet("datapoints")) {
                this.datapoints(model.getDatapoints());
            };
            return this;
        }
    }

    /**
     * Create a new builder.
     */
    public static DeltaCounter.Builder builder() {
        return new DeltaCounter.Builder();
    }

    public DeltaCounter.Builder toBuilder() {
        return new DeltaCounter.Builder().copy(this);
    }

    public String getName() {
        return name;
    }

    public List<UoWDataPoint> getDatapoints() {
        return datapoints;
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("DeltaCounter(");
        sb.append("super=").append(super.toString());
        sb.append("name=").append(String.valueOf(this.name));
        sb.append(", datapoints=").append(String.valueOf(this.datapoints));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeltaCounter)) {
            return false;
        }
        DeltaCounter other = (DeltaCounter) o;
        // Points compare in order under List.equals, so the same points in another order make two
        // counters unequal.
        return Objects.equals(this.name, other.name)
                && Objects.equals(this.datapoints, other.datapoints)
                && super.equals(other);
    }

    /**
     * Worked case: name "a" (hash 97) with null datapoints gives 1*59+97 = 156, then 156*59+43 =
     * 9247, then 9247*59 = 545573 plus super.hashCode().
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.name == null ? 43 : this.name.hashCode());
        result = result * PRIME + (this.datapoints == null ? 43 : this.datapoints.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
