/*
 * Immutable holder for one metric stream's identifying strings, its dimension map, a resolution
 * string and a list of AggregatedDataPoint values, mapped to and from JSON by Jackson. Values
 * travel from the Builder setters, which also record each property's name, into build. build
 * constructs the instance and then marks those names on it. copy and toBuilder read the marks
 * back, so a round trip keeps both the values and the knowledge of which ones were given.
 */
package com.oracle.pic.telemetry.dianoga.v2.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;
import com.oracle.pic.telemetry.dianoga.model.AggregatedDataPoint;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Aggregated data points of one metric stream, as a query answers them. Serialized through the explicitlySetFilter: only properties set on the builder are written.
 */
@lombok.Getter
@lombok.ToString(callSuper = true)
@lombok.EqualsAndHashCode(callSuper = true)
@JsonDeserialize(builder = T2MetricData.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class T2MetricData extends ExplicitlySetBmcModel {
    @JsonProperty("namespace")
    private final String namespace;
    @JsonProperty("compartmentId")
    private final String compartmentId;
    @JsonProperty("name")
    private final String name;
    @JsonProperty("dimensions")
    private final Map<String, String> dimensions;
    @JsonProperty("resolution")
    private final String resolution;
    @JsonProperty("aggregatedDatapoints")
    private final List<AggregatedDataPoint> aggregatedDatapoints;

    /**
     * Assigns every argument as given, with no null checks and no copying of dimensions or
     * aggregatedDatapoints, so the instance holds the caller's own collection objects. It marks
     * nothing, so toBuilder on an instance made here yields a builder with nothing set.
     */
    @Deprecated
    @ConstructorProperties({"namespace", "compartmentId", "name", "dimensions", "resolution", "aggregatedDatapoints"})
    public T2MetricData(String namespace, String compartmentId, String name, Map<String, String> dimensions, String resolution, List<AggregatedDataPoint> aggregatedDatapoints) {
        this.namespace = namespace;
        this.compartmentId = compartmentId;
        this.name = name;
        this.dimensions = dimensions;
        this.resolution = resolution;
        this.aggregatedDatapoints = aggregatedDatapoints;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("namespace")
        private String namespace;
        @JsonProperty("compartmentId")
        private String compartmentId;
        @JsonProperty("name")
        private String name;
        @JsonProperty("dimensions")
        private Map<String, String> dimensions;
        @JsonProperty("resolution")
        private String resolution;
        @JsonProperty("aggregatedDatapoints")
        private List<AggregatedDataPoint> aggregatedDatapoints;

        /**
         * Records which setters were called. An explicit null still adds the name, and repeated
         * calls keep one entry, so dimensions(null) after dimensions(map) leaves dimensions marked
         * and null.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public Builder namespace(String namespace) {
            this.namespace = namespace;
            this.__explicitlySet__.add("namespace");
            return this;
        }

        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            this.__explicitlySet__.add("compartmentId");
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            this.__explicitlySet__.add("name");
            return this;
        }

        public Builder dimensions(Map<String, String> dimensions) {
            this.dimensions = dimensions;
            this.__explicitlySet__.add("dimensions");
            return this;
        }

        public Builder resolution(String resolution) {
            this.resolution = resolution;
            this.__explicitlySet__.add("resolution");
            return this;
        }

        /**
         * An empty list and null both mark the property; they differ only in the value stored.
         */
        public Builder aggregatedDatapoints(List<AggregatedDataPoint> aggregatedDatapoints) {
            this.aggregatedDatapoints = aggregatedDatapoints;
            this.__explicitlySet__.add("aggregatedDatapoints");
            return this;
        }

        /**
         * Builds first and marks afterwards because markPropertyAsExplicitlySet acts on the new
         * instance. The builder can be built again, and every instance it produces refers to the
         * same map and list objects.
         */
        public T2MetricData build() {
            T2MetricData __instance__ = new T2MetricData(namespace, compartmentId, name, dimensions, resolution, aggregatedDatapoints);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return __instance__;
        }

        /**
         * Copies a property only when the source marked it, going through the setters so the copy
         * is marked too. Example: a source built with namespace, name and resolution yields a
         * builder with those three marked, while compartmentId, dimensions and
         * aggregatedDatapoints are null and unmarked. JsonIgnore keeps Jackson from treating this
         * method as a JSON property setter.
         */
        @JsonIgnore
        public Builder copy(T2MetricData o) {
            if (o.wasPropertyExplicitlySet("namespace")) {
                this.namespace(o.getNamespace());
            }
            if (o.wasPropertyExplicitlySet("compartmentId")) {
                this.compartmentId(o.getCompartmentId());
            }
            if (o.wasPropertyExplicitlySet("name")) {
                this.name(o.getName());
            }
            if (o.wasPropertyExplicitlySet("dimensions")) {
                this.dimensions(o.getDimensions());
            }
            if (o.wasPropertyExplicitlySet("resolution")) {
                this.resolution(o.getResolution());
            }
            if (o.wasPropertyExplicitlySet("aggregatedDatapoints")) {
                this.aggregatedDatapoints(o.getAggregatedDatapoints());
            }
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Works through a fresh Builder, so later setter calls on it never reach this instance's
     * fields. Collections passed over are still the same objects.
     */
    public Builder toBuilder() {
        return new Builder().copy(this);
    }
}
