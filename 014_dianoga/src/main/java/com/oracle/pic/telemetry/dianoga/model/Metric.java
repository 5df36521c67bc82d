/*
 * JSON model with final fields for a named metric: a name string, a metricType string and a list
 * of datapoints. The nested Builder stores values and records each property whose setter ran;
 * build() constructs the model and then marks those names on it, while toBuilder() feeds back only
 * the marked properties. equals and hashCode cover the three fields plus the superclass state.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Jackson deserializes through Builder, and on writing applies the filter registered as
 * explicitlySetFilter, which the ObjectMapper's filter provider must supply.
 */
@JsonDeserialize(builder = Metric.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class Metric extends ExplicitlySetBmcModel {

    /**
     * The name of this metric.
     */
    @JsonProperty("name")
    private final String name;

    /**
     * The type of this metric.
     */
    @JsonProperty("metricType")
    private final String metricType;

    /**
     * The datappoints of this metric
     */
    @JsonProperty("datapoints")
    private final List<DataPoint> datapoints;

    /**
     * Stores the arguments unchecked, keeping the datapoints list by reference rather than copying
     * it, and marks nothing itself.
     */
    @Deprecated
    @ConstructorProperties({"name", "metricType", "datapoints"})
    public Metric(String name, String metricType, List<DataPoint> datapoints) {
        this.name = name;
        this.metricType = metricType;
        this.datapoints = datapoints;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("name")
        private String name;

        @JsonProperty("metricType")
        private String metricType;

        @JsonProperty("datapoints")
        private List<DataPoint> datapoints;

        /**
         * Setting null still marks name; a later call replaces the value and the name stays in the
         * set once.
         */
        public Metric.Builder name(String name) {
            this.name = name;
            this.__explicitlySet__.add("name");
            return this;
        }

        public Metric.Builder metricType(String metricType) {
            this.metricType = metricType;
            this.__explicitlySet__.add("metricType");
            return this;
        }

        public Metric.Builder datapoints(List<DataPoint> datapoints) {
            this.datapoints = datapoints;
            this.__explicitlySet__.add("datapoints");
            return this;
        }

        /**
         * Never cleared, so a reused Builder passes every earlier mark into each later model.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public Metric build() {
            com.oracle.pic.telemetry.dianoga.model.Metric model =
                    new com.oracle.pic.telemetry.dianoga.model.Metric(
                            this.name,
                            this.metricType,
                            this.datapoints
                    );
            // For example, calling only name and datapoints leaves metricType null and marks just
            // name and datapoints on the new model.
            for (String explicitlySetProperty : this.__explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        /**
         * Copies marked properties through this Builder's setters so they stay marked; the
         * datapoints list is handed over by reference and ends up shared by both models after
         * build(). A null model throws NullPointerException.
         */
        @JsonIgnore
        public Metric.Builder copy(com.oracle.pic.telemetry.dianoga.model.Metric model) {
            if (model.wasPropertyExplicitlySet("name")) {
                this.name(model.getName());
            }
            if (model.wasPropertyExplicitlySet("metricType")) {
                this.metricType(model.getMetricType());
            }
            if (model.wasPropertyExplicitlySet("datapoints")) {
                this.datapoints(model.getDatapoints());
            }
            return this;
        }
    }

    /**
     * Create a new builder.
     */
    public static com.oracle.pic.telemetry.dianoga.model.Metric.Builder builder() {
        return new Metric.Builder();
    }

    /**
     * A field that holds a value but was never marked, as after a direct constructor call, comes
     * back null from the returned Builder's build().
     */
    public Metric.Builder toBuilder() {
        return new Metric.Builder().copy(this);
    }

    /**
     * Get the name of this metric .
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the metric type of this metric.
     *
     * @return type
     */
    public String getMetricType() {
        return metricType;
    }

    /**
     * Get the datapoints of this metric .
     *
     * @return datapoints
     */
    public List<DataPoint> getDatapoints() {
        // Returns the stored list itself; changing it changes this model's equals and hashCode
        // results.
        return datapoints;
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    /**
     * @param includeByteArrayContents include the binary contents of byte arrays in the string
     * @return string representation
     */
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("Metric(");
        sb.append("super=").append(super.toString());
        sb.append("name=").append(String.valueOf(this.name));
        sb.append(", metricType=").append(String.valueOf(this.metricType));
        sb.append(", datapoints=").append(String.valueOf(this.datapoints));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Lists compare element by element in order, nulls match nulls, and the superclass comparison
     * must hold too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Metric)) {
            return false;
        }
        Metric other = (Metric) o;
        return Objects.equals(this.name, other.name) &&
                Objects.equals(this.metricType, other.metricType) &&
                Objects.equals(this.datapoints, other.datapoints) &&
                super.equals(other);
    }

    /**
     * With all three fields null the result is 102, then 6061, then 357642, which is multiplied by
     * 59 before super.hashCode() is added; larger hashes wrap in int arithmetic.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.name == null ? 43 : this.name.hashCode());
        result = result * PRIME + (this.metricType == null ? 43 : this.metricType.hashCode());
        result = result * PRIME + (this.datapoints == null ? 43 : this.datapoints.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
