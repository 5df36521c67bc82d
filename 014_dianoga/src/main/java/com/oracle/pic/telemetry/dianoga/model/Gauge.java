/*
 * Pairs a gauge name with a list of DataPoint values and moves them between JSON and Java through
 * the nested Builder that Jackson is pointed at. Builder setters store values and record which
 * property names were set. build() passes the values to the constructor and then marks those names
 * on the result, and copy() and toBuilder() bring back only marked properties. equals and hashCode
 * combine name, list and superclass result.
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
 * The name and data points of a gauge.
 */
@JsonDeserialize(
        builder = Gauge.Builder.class
)
@JsonFilter(value = "explicitlySetFilter")

public final class Gauge extends ExplicitlySetBmcModel {
    @JsonProperty("name")
    private final String name;

    /**
     * Holds DataPoint elements. The instance keeps the list reference given to it, and the getter
     * hands back that same reference.
     */
    @JsonProperty("datapoints")
    private final List<DataPoint> datapoints;

    @Deprecated
        @java.beans.ConstructorProperties(value = { "name", "datapoints" })
    public Gauge(String name, List<DataPoint> datapoints) {

        this.name = name;

        this.datapoints = datapoints;

    }

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("name")
        private String name;

        public Builder name(String name) {
            this.name = name;
            this.__explicitlySet__.add("name");
            return this;
        }

        @JsonProperty("datapoints")
        private List<DataPoint> datapoints;

        /**
         * Stores the caller's list reference as is and records "datapoints" even for null or an
         * empty list.
         */
        public Builder datapoints(List<DataPoint> datapoints) {
            this.datapoints = datapoints;
            this.__explicitlySet__.add("datapoints");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        /**
         * Construction must come before marking, since markPropertyAsExplicitlySet is called on
         * the new instance.
         */
        public Gauge build() {
            Gauge model =
                new Gauge(
                    this.name,
                    this.datapoints);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        /**
         * Checks each property separately; a source with only "name" marked gives a builder whose
         * datapoints stay null and unmarked.
         */
        @JsonIgnore
        public Gauge.Builder copy(Gauge model) {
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
    public static Gauge.Builder builder() {
        return new Gauge.Builder();
    }

    public Gauge.Builder toBuilder() {
        return new Gauge.Builder().copy(this);
    }

    public String getName() {
        return name;
    }

    public List<DataPoint> getDatapoints() {
        return datapoints;
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("Gauge(");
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
        if (!(o instanceof Gauge)) {
            return false;
        }
        Gauge other = (Gauge) o;
        // The name is compared before the list, and List.equals requires the same points in the
        // same order.
        return Objects.equals(this.name, other.name)
                && Objects.equals(this.datapoints, other.datapoints)
                && super.equals(other);
    }

    /**
     * Worked case: a null name and null datapoints give 1*59+43 = 102, then 102*59+43 = 6061, then
     * 6061*59 = 357599 plus super.hashCode().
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
