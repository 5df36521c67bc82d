/*
 * Carries one timestamp with a map of aggregated statistic values, created through the nested
 * Builder. Each builder setter stores its argument and records the property name. build() hands
 * the values to the constructor and then marks each recorded name on the instance, so a property
 * set to null still counts as set. toBuilder() copies back only those marked properties, and
 * Jackson deserializes JSON through the same builder.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Map;
import java.util.Objects;

/**
 * A datapoint holding a timestamp and a map of aggregated statistic values.
 */
@com.fasterxml.jackson.databind.annotation.JsonDeserialize(
        builder = AggregatedDataPoint.Builder.class
)
@com.fasterxml.jackson.annotation.JsonFilter("explicitlySetFilter")
public final class AggregatedDataPoint extends com.oracle.bmc.http.internal.ExplicitlySetBmcModel {
    /**
     * Jackson deserializes through this builder with no method prefix, so a JSON property maps to
     * the builder method of the same name.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @com.fasterxml.jackson.annotation.JsonProperty("timestamp")
        private Long timestamp;

        @com.fasterxml.jackson.annotation.JsonProperty("values")
        private Map<String, Double> values;

        /**
         * Recording the name, not only the value, is what lets timestamp(null) be told apart from
         * never calling this method.
         */
        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            this.__explicitlySet__.add("timestamp");
            return this;
        }

        public Builder values(Map<String, Double> values) {
            this.values = values;
            this.__explicitlySet__.add("values");
            return this;
        }

        @com.fasterxml.jackson.annotation.JsonIgnore
        private final java.util.Set<String> __explicitlySet__ = new java.util.HashSet<String>();

        /**
         * Marks are applied after construction because the constructor takes only values; an
         * instance made with the constructor directly has nothing marked by this class.
         */
        public AggregatedDataPoint build() {
            AggregatedDataPoint __instance__ =  new AggregatedDataPoint(timestamp, values);
            for (String __explicitlySetProperty__ : __explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(__explicitlySetProperty__);
            }
            return __instance__;
        }

        /**
         * Fills this same builder rather than a new one, so properties not marked on o keep
         * whatever this builder already held.
         */
        @com.fasterxml.jackson.annotation.JsonIgnore
        public Builder copy(AggregatedDataPoint o) {
            Builder builder = this;
            if (o.wasPropertyExplicitlySet("timestamp")) {
                builder.timestamp(o.getTimestamp());
            }
            if (o.wasPropertyExplicitlySet("values")) {
                builder.values(o.getValues());
            }
            return builder;
        }
    }

    /**
     * Create a new builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create a new builder initialized with the explicitly set properties of this model.
     */
    public Builder toBuilder() {
        return new Builder().copy(this);
    }

    @com.fasterxml.jackson.annotation.JsonProperty("timestamp")
    private final Long timestamp;

    @com.fasterxml.jackson.annotation.JsonProperty("values")
    private final Map<String, Double> values;

    @Deprecated
    @ConstructorProperties({"timestamp", "values"})
    public AggregatedDataPoint(Long timestamp, Map<String, Double> values) {
        this.timestamp = timestamp;
        // Stores the caller's map reference as is; later changes to that map show through
        // getValues().
        this.values = values;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Map<String, Double> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return toString(true);
    }

    /**
     * With timestamp 5 and values {cpu=1.0} this yields AggregatedDataPoint(super=<superclass
     * text>timestamp=5, values={cpu=1.0}); null fields print as null.
     */
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("AggregatedDataPoint(");
        sb.append("super=").append(super.toString());
        sb.append("timestamp=").append(String.valueOf(timestamp));
        sb.append(", values=").append(String.valueOf(values));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AggregatedDataPoint)) {
            return false;
        }
        AggregatedDataPoint other = (AggregatedDataPoint) o;
        // Objects.equals treats two null fields as equal, and super.equals must also agree.
        return Objects.equals(timestamp, other.timestamp) && Objects.equals(values, other.values)
                && super.equals(other);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Null fields add 43 instead of a hash. With both fields null the result is
        // ((1*59+43)*59+43)*59 + super.hashCode() = 357599 + super.hashCode(), and int overflow
        // wraps silently.
        result = result * PRIME + (timestamp == null ? 43 : timestamp.hashCode());
        result = result * PRIME + (values == null ? 43 : values.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
