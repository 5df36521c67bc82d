/*
 * Immutable data point holding a timestamp, a double value and a UoW count, created by Jackson or
 * callers through the nested Builder. Each Builder setter stores a value and records the property
 * name. build() constructs the object and then passes each recorded name to
 * markPropertyAsExplicitlySet. copy() reads those marks back with wasPropertyExplicitlySet, so
 * toBuilder() reproduces which of the three properties were set. equals and hashCode use all three
 * fields plus the base-class state.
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
import java.util.Objects;
import java.util.Set;

/**
 * Represents a generic data point with a timestamp.
 */
@JsonDeserialize(builder = UoWDataPoint.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class UoWDataPoint extends ExplicitlySetBmcModel {
    /**
     * Provide the unix standard timestamp.
     */
    @JsonProperty("timestamp")
    private final Long timestamp;

    /**
     * Provide the value of any metric collected.
     */
    @JsonProperty("value")
    private final Double value;

    /**
     * The UoW count of the timeseries data point.
     */
    @JsonProperty("uowCount")
    private final Long uowCount;

    /**
     * Takes the three values in the order timestamp, value, uowCount and sets no explicit-set
     * marks; objects made this way report no property as set.
     */
    @Deprecated
    @ConstructorProperties({"timestamp", "value", "uowCount"})
    public UoWDataPoint(Long timestamp, Double value, Long uowCount) {
        this.timestamp = timestamp;
        this.value = value;
        this.uowCount = uowCount;
    }

    /**
     * An empty prefix lets Jackson call timestamp(...), value(...) and uowCount(...) directly as
     * property methods.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("timestamp")
        private Long timestamp;
        @JsonProperty("value")
        private Double value;
        @JsonProperty("uowCount")
        private Long uowCount;

        /**
         * Records the name even for a null argument, which keeps an explicit null distinct from a
         * property never touched.
         */
        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            __explicitlySet__.add("timestamp");
            return this;
        }

        public Builder value(Double value) {
            this.value = value;
            __explicitlySet__.add("value");
            return this;
        }

        /**
         * Same pattern as the other setters: the value is stored and "uowCount" joins the set,
         * once however many times it is called.
         */
        public Builder uowCount(Long uowCount) {
            this.uowCount = uowCount;
            __explicitlySet__.add("uowCount");
            return this;
        }

        // Names of the properties set through this builder
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        /**
         * Marks are applied after construction in set order, which does not matter since each name
         * is marked independently; an empty builder gives three nulls and no marks.
         */
        public UoWDataPoint build() {
            UoWDataPoint model = new UoWDataPoint(timestamp, value, uowCount);
            for (String explicitlySetProperty : __explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        /**
         * Only marked properties are copied, so a source built with just timestamp(5L) gives a
         * builder that has timestamp set and value and uowCount still unset; a null model throws
         * NullPointerException.
         */
        @JsonIgnore
        public Builder copy(UoWDataPoint model) {
            if (model.wasPropertyExplicitlySet("timestamp")) {
                timestamp(model.getTimestamp());
            }
            if (model.wasPropertyExplicitlySet("value")) {
                value(model.getValue());
            }
            if (model.wasPropertyExplicitlySet("uowCount")) {
                uowCount(model.getUowCount());
            }
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Relies on copy(), so the returned builder carries this object's marks, and building it again
     * yields an equal object.
     */
    public Builder toBuilder() {
        return new Builder().copy(this);
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Double getValue() {
        return value;
    }

    public Long getUowCount() {
        return uowCount;
    }

    @Override
    public String toString() {
        return toString(true);
    }

    /**
     * Each field prints through String.valueOf, so a missing count shows as uowCount=null.
     */
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("UoWDataPoint(");
        sb.append("super=").append(super.toString());
        sb.append("timestamp=").append(String.valueOf(timestamp));
        sb.append(", value=").append(String.valueOf(value));
        sb.append(", uowCount=").append(String.valueOf(uowCount));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Compares all three fields with Objects.equals, null matching null, and requires the
     * base-class state to match too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UoWDataPoint)) {
            return false;
        }
        UoWDataPoint other = (UoWDataPoint) o;
        return Objects.equals(timestamp, other.timestamp) && Objects.equals(value, other.value)
                && Objects.equals(uowCount, other.uowCount) && super.equals(other);
    }

    /**
     * With all three fields null: 1*59+43=102, 102*59+43=6061, 6061*59+43=357642, then 357642*59
     * plus the base-class hash.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        result = result * 59 + (timestamp == null ? 43 : timestamp.hashCode());
        result = result * 59 + (value == null ? 43 : value.hashCode());
        result = result * 59 + (uowCount == null ? 43 : uowCount.hashCode());
        result = result * 59 + super.hashCode();
        return result;
    }
}
