/*
 * Immutable single sample pairing a Long timestamp with a Double value, built by the nested
 * Builder or by Jackson through it. Setters store a value and record its property name, build()
 * marks those names on the new instance, and copy()/toBuilder() read the marks back so only given
 * properties are carried over.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.bmc.http.internal.ExplicitlySetBmcModel;
import lombok.Value;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

@SuppressWarnings("Lombok")
@Value
@JsonDeserialize(builder = DataPoint.Builder.class)
@JsonFilter("explicitlySetFilter")
public class DataPoint extends ExplicitlySetBmcModel {
    /**
     * The timestamp of the datapoint
     */
    @JsonProperty("timestamp")
    private final Long timestamp;

    /**
     * The value of the datapoint
     */
    @JsonProperty("value")
    private final Double value;

    /**
     * Assigns both values with no checks, so either may be null; a point made here directly has
     * neither property marked as explicitly set.
     */
    @Deprecated
    @ConstructorProperties({"timestamp", "value"})
    public DataPoint(Long timestamp, Double value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("timestamp")
        private Long timestamp;

        @JsonProperty("value")
        private Double value;

        /**
         * The timestamp is stored exactly as passed; nothing here checks its range or unit, and a
         * null still marks the property.
         */
        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            this.__explicitlySet__.add("timestamp");
            return this;
        }

        public Builder value(Double value) {
            this.value = value;
            this.__explicitlySet__.add("value");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        /**
         * Marking follows construction; builder().value(2.5).build() yields timestamp null and
         * unmarked, value 2.5 and marked.
         */
        public DataPoint build() {
            DataPoint __instance__ = new DataPoint(timestamp, value);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return __instance__;
        }

        /**
         * Copies only marked properties, so a point built with only value set produces a builder
         * with timestamp still unset.
         */
        @JsonIgnore
        public Builder copy(DataPoint o) {
            if (o.wasPropertyExplicitlySet("timestamp")) {
                this.timestamp(o.getTimestamp());
            }
            if (o.wasPropertyExplicitlySet("value")) {
                this.value(o.getValue());
            }
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return new Builder().copy(this);
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("DataPoint(");
        sb.append("super=").append(super.toString());
        sb.append("timestamp=").append(String.valueOf(this.timestamp));
        sb.append(", value=").append(String.valueOf(this.value));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Double.equals compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ; the base
     * class must also agree through super.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DataPoint)) {
            return false;
        }
        DataPoint other = (DataPoint) o;
        return Objects.equals(this.timestamp, other.timestamp)
                && Objects.equals(this.value, other.value)
                && super.equals(other);
    }

    /**
     * For timestamp 0 and value null: (1*59+0)*59+43 = 3524, then 3524*59 = 207916 plus the base
     * hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + ((this.timestamp == null) ? 43 : this.timestamp.hashCode());
        result = result * PRIME + ((this.value == null) ? 43 : this.value.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
