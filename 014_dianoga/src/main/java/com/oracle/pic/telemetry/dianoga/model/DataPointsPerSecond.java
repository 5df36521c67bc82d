/*
 * Immutable bucket holding the list of Observation entries for one second, built by the nested
 * Builder or by Jackson through it. Each setter stores its value and records the property name;
 * build() marks those names on the new instance, and copy()/toBuilder() carry over only the marked
 * properties.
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
import java.util.List;
import java.util.Objects;
import java.util.Set;

@SuppressWarnings("Lombok")
@Value
@JsonDeserialize(builder = DataPointsPerSecond.Builder.class)
@JsonFilter("explicitlySetFilter")
public class DataPointsPerSecond extends ExplicitlySetBmcModel {
    /**
     * The second of these datapoints
     */
    @JsonProperty("second")
    private final Long second;

    /**
     * The list of datapoints occurring in the second
     */
    @JsonProperty("values")
    private final List<Observation> values;

    /**
     * Stores the values list reference without copying and performs no checks, so null is accepted
     * for either argument; nothing is marked as explicitly set.
     */
    @Deprecated
    @ConstructorProperties({"second", "values"})
    public DataPointsPerSecond(Long second, List<Observation> values) {
        this.second = second;
        this.values = values;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("second")
        private Long second;

        @JsonProperty("values")
        private List<Observation> values;

        /**
         * The second is stored as given; nothing ties it to the entries in values.
         */
        public Builder second(Long second) {
            this.second = second;
            this.__explicitlySet__.add("second");
            return this;
        }

        /**
         * Null or empty lists still mark values as set; the reference passes on unchanged through
         * build().
         */
        public Builder values(List<Observation> values) {
            this.values = values;
            this.__explicitlySet__.add("values");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        /**
         * Builds and then marks, so builder().second(5L).build() has second marked and values null
         * and unmarked.
         */
        public DataPointsPerSecond build() {
            DataPointsPerSecond __instance__ = new DataPointsPerSecond(second, values);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return __instance__;
        }

        /**
         * Skips any property not marked on o, leaving the builder's own value in place, so
         * explicit-set state survives a toBuilder() round trip.
         */
        @JsonIgnore
        public Builder copy(DataPointsPerSecond o) {
            if (o.wasPropertyExplicitlySet("second")) {
                this.second(o.getSecond());
            }
            if (o.wasPropertyExplicitlySet("values")) {
                this.values(o.getValues());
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
        sb.append("DataPointsPerSecond(");
        sb.append("super=").append(super.toString());
        sb.append("second=").append(String.valueOf(this.second));
        sb.append(", values=").append(String.valueOf(this.values));
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DataPointsPerSecond)) {
            return false;
        }
        // List equality is element by element in order, so the same observations in another order
        // are not equal; super.equals must also agree.
        DataPointsPerSecond other = (DataPointsPerSecond) o;
        return Objects.equals(this.second, other.second)
                && Objects.equals(this.values, other.values)
                && super.equals(other);
    }

    /**
     * With second 1 and values null: (1*59+1)*59+43 = 3583, then 3583*59 = 211397 plus the base
     * hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + ((this.second == null) ? 43 : this.second.hashCode());
        result = result * PRIME + ((this.values == null) ? 43 : this.values.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
