/*
 * Immutable named series of DataPoint entries, built by the nested Builder or by Jackson through
 * it. Each setter stores its value and records the property name; build() marks those names on the
 * new instance, and copy()/toBuilder() carry over only the marked properties.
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
@JsonDeserialize(builder = CumulativeCounter.Builder.class)
@JsonFilter("explicitlySetFilter")
public class CumulativeCounter extends ExplicitlySetBmcModel {
    /**
     * The name of the CumulativeCounter
     */
    @JsonProperty("name")
    private final String name;

    /**
     * The datapoints of the CumulativeCounter
     */
    @JsonProperty("datapoints")
    private final List<DataPoint> datapoints;

    /**
     * Stores the list reference as passed, without copying, so later changes to the caller's list
     * show here; nothing is marked as explicitly set by this constructor.
     */
    @Deprecated
    @ConstructorProperties({"name", "datapoints"})
    public CumulativeCounter(String name, List<DataPoint> datapoints) {
        this.name = name;
        this.datapoints = datapoints;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("name")
        private String name;

        @JsonProperty("datapoints")
        private List<DataPoint> datapoints;

        public Builder name(String name) {
            this.name = name;
            this.__explicitlySet__.add("name");
            return this;
        }

        /**
         * Null and an empty list both mark datapoints as set, unlike never calling this method.
         */
        public Builder datapoints(List<DataPoint> datapoints) {
            this.datapoints = datapoints;
            this.__explicitlySet__.add("datapoints");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        /**
         * The builder's list reference passes straight into the instance, so the builder and every
         * object it builds share one list.
         */
        public CumulativeCounter build() {
            CumulativeCounter __instance__ = new CumulativeCounter(name, datapoints);
            for (String explicitlySetProperty : this.__explicitlySet__) {
                __instance__.markPropertyAsExplicitlySet(explicitlySetProperty);
            }
            return __instance__;
        }

        /**
         * Only marked properties are copied; an unmarked name or datapoints keeps the builder's
         * current value, which is null on a fresh builder.
         */
        @JsonIgnore
        public Builder copy(CumulativeCounter o) {
            if (o.wasPropertyExplicitlySet("name")) {
                this.name(o.getName());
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

    public Builder toBuilder() {
        return new Builder().copy(this);
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    public String toString(boolean includeByteArrayContents) {
        StringBuilder sb = new StringBuilder();
        sb.append("CumulativeCounter(");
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
        if (!(o instanceof CumulativeCounter)) {
            return false;
        }
        // Objects.equals on two lists defers to List.equals, which compares elements pairwise in
        // order, so the same points in another order are not equal.
        CumulativeCounter other = (CumulativeCounter) o;
        return Objects.equals(this.name, other.name)
                && Objects.equals(this.datapoints, other.datapoints)
                && super.equals(other);
    }

    /**
     * With both fields null the fold gives (1*59+43)*59+43 = 6061, then 6061*59 = 357599 plus the
     * base hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + ((this.name == null) ? 43 : this.name.hashCode());
        result = result * PRIME + ((this.datapoints == null) ? 43 : this.datapoints.hashCode());
        result = result * PRIME + super.hashCode();
        return result;
    }
}
