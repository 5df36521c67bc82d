/*
 * Holds one metric stream as an immutable model: namespace, compartment, name, dimension and
 * metadata maps, and a list of DataPoint values. Jackson reads it through the nested Builder and
 * writes it through the explicitlySetFilter. Each Builder setter stores its argument and records
 * the property name in a per-builder set. build() passes the fields to the constructor and then
 * replays that set onto the new instance, while copy() and toBuilder() read
 * wasPropertyExplicitlySet back, so a round trip keeps the same marks. Maps and lists are held as
 * the references given and are never copied here.
 */
package com.oracle.pic.telemetry.dianoga.v2.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;
import com.oracle.pic.telemetry.dianoga.model.DataPoint;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One metric stream and its data points, as posted. Serialized through the explicitlySetFilter: only properties set on the builder are written.
 */
@lombok.Getter
@lombok.ToString(callSuper = true)
@lombok.EqualsAndHashCode(callSuper = true)
@JsonDeserialize(builder = MetricDataDetails.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class MetricDataDetails extends ExplicitlySetBmcModel {
    @JsonProperty("namespace")
    private final String namespace;
    @JsonProperty("compartmentId")
    private final String compartmentId;
    @JsonProperty("name")
    private final String name;
    @JsonProperty("dimensions")
    private final Map<String, String> dimensions;
    @JsonProperty("metadata")
    private final Map<String, String> metadata;
    @JsonProperty("datapoints")
    private final List<DataPoint> datapoints;

    /**
     * Calling this directly leaves every property unmarked, because the constructor makes no
     * markPropertyAsExplicitlySet calls; only Builder.build() adds marks, after construction.
     */
    @Deprecated
    @ConstructorProperties({"namespace", "compartmentId", "name", "dimensions", "metadata", "datapoints"})
    public MetricDataDetails(String namespace, String compartmentId, String name, Map<String, String> dimensions, Map<String, String> metadata, List<DataPoint> datapoints) {
        this.namespace = namespace;
        this.compartmentId = compartmentId;
        this.name = name;
        this.dimensions = dimensions;
        this.metadata = metadata;
        this.datapoints = datapoints;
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
        @JsonProperty("metadata")
        private Map<String, String> metadata;
        @JsonProperty("datapoints")
        private List<DataPoint> datapoints;

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        /**
         * Every setter stores the value, records the name and returns this for chaining. Passing
         * null still records the name, so namespace(null) gives an instance whose namespace counts
         * as set although it is null.
         */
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

        public Builder metadata(Map<String, String> metadata) {
            this.metadata = metadata;
            this.__explicitlySet__.add("metadata");
            return this;
        }

        public Builder datapoints(List<DataPoint> datapoints) {
            this.datapoints = datapoints;
            this.__explicitlySet__.add("datapoints");
            return this;
        }

        /**
         * With only name() and datapoints() called, the instance gets exactly those two marks, and
         * the other four fields are null and unmarked.
         */
        public MetricDataDetails build() {
            MetricDataDetails __instance__ = new MetricDataDetails(namespace, compartmentId, name, dimensions, metadata, datapoints);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return __instance__;
        }

        /**
         * Copies only the properties o reports as set, going through the normal setters so this
         * builder records the same names. Fields unset on o are skipped and keep whatever this
         * builder already held. A null o throws NullPointerException.
         */
        @JsonIgnore
        public Builder copy(MetricDataDetails o) {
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
            if (o.wasPropertyExplicitlySet("metadata")) {
                this.metadata(o.getMetadata());
            }
            if (o.wasPropertyExplicitlySet("datapoints")) {
                this.datapoints(o.getDatapoints());
            }
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starting from an empty builder makes the copy's marks equal this instance's. For example,
     * toBuilder().name("x").build() on an instance marked only for namespace yields one marked for
     * namespace and name.
     */
    public Builder toBuilder() {
        return new Builder().copy(this);
    }
}
