/*
 * Immutable pair of a timestamp and a double value that Jackson creates through the nested
 * Builder, and that records which of its two properties a caller actually set. Each Builder setter
 * stores its value and adds the property name to the builder's set. build() constructs the object
 * and then passes every recorded name to markPropertyAsExplicitlySet. copy() reads those marks
 * back through wasPropertyExplicitlySet, so the marks survive a round trip through toBuilder().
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
 * The model for timestamped data point.
 */
@JsonDeserialize(builder = TimestampedDatapoint.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class TimestampedDatapoint extends ExplicitlySetBmcModel {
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
     * Stores both arguments as given, null included, and marks no property as explicitly set; only
     * Builder.build() adds marks after calling this.
     */
    @Deprecated
    @ConstructorProperties({"timestamp", "value"})
    public TimestampedDatapoint(Long timestamp, Double value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    /**
     * The empty prefix lets Jackson use timestamp(...) and value(...) as property methods instead
     * of expecting withTimestamp-style names.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("timestamp")
        private Long timestamp;
        @JsonProperty("value")
        private Double value;

        /**
         * Passing null still records the name, so an explicit null is told apart from a property
         * never set; calling it twice records the name once because the record is a set.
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

        // Names of the properties set through this builder
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        /**
         * The object is built first and marked afterwards, because the constructor takes no marks;
         * a builder with no setter called yields both fields null and no marks.
         */
        public TimestampedDatapoint build() {
            TimestampedDatapoint model = new TimestampedDatapoint(timestamp, value);
            for (String explicitlySetProperty : __explicitlySet__) {
                model.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return model;
        }

        /**
         * Copies only properties marked on the source, so an unmarked property stays unset here
         * even if its getter returns a value; a null model throws NullPointerException.
         */
        @JsonIgnore
        public Builder copy(TimestampedDatapoint model) {
            if (model.wasPropertyExplicitlySet("timestamp")) {
                timestamp(model.getTimestamp());
            }
            if (model.wasPropertyExplicitlySet("value")) {
                value(model.getValue());
            }
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Going through copy() means the new builder repeats this object's explicit-set marks as well
     * as its values.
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

    @Override
    public String toString() {
        return toString(true);
    }

    /**
     * Nulls print as the text null through String.valueOf, e.g. timestamp=null, value=1.5.
     */
    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("TimestampedDatapoint(");
        sb.append("super=").append(super.toString());
        sb.append("timestamp=").append(String.valueOf(timestamp));
        sb.append(", value=").append(String.valueOf(value));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Fields are compared with Objects.equals, so two null timestamps match; the base-class state
     * must also be equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimestampedDatapoint)) {
            return false;
        }
        TimestampedDatapoint other = (TimestampedDatapoint) o;
        return Objects.equals(timestamp, other.timestamp) && Objects.equals(value, other.value) && super.equals(other);
    }

    /**
     * With both fields null the steps give 1*59+43=102, then 102*59+43=6061, then 6061*59 plus the
     * base-class hash; the same fields and base state feed equals, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        result = result * 59 + (timestamp == null ? 43 : timestamp.hashCode());
        result = result * 59 + (value == null ? 43 : value.hashCode());
        result = result * 59 + super.hashCode();
        return result;
    }
}
