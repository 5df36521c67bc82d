/*
 * Immutable value holding a timestamp and a map of named double values. It is built either in code
 * through Builder or by Jackson, which @JsonDeserialize tells to deserialize through Builder
 * rather than through the constructor. Lombok generates getters, equals, hashCode and toString
 * over both fields.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.Value;

@JsonDeserialize(builder = AggregatedDataPoint.Builder.class)
@Value
@Getter
@EqualsAndHashCode
@ToString
public class AggregatedDataPoint {
    /**
     * Required by the validation annotations, but nothing here enforces it: build() passes null
     * through unless a javax.validation validator checks the object.
     */
    @JsonProperty("timestamp")
    @Valid
    @NotNull
    Long timestamp;

    /**
     * Optional; null and an empty map are both accepted.
     */
    @JsonProperty("values")
    @Valid
    Map<String, Double> values;

    /**
     * Generates a valid builder for AggregatedDataPoint
     *
     * @return an AggregatedDataPoint.Builder
     */
    public static AggregatedDataPoint.Builder builder() {
        return new AggregatedDataPoint.Builder();
    }

    @ConstructorProperties({
            "timestamp", "values"
    })
    public AggregatedDataPoint(Long timestamp,
                               Map<String, Double> values) {
        this.timestamp = timestamp;
        this.values = values;
    }


    /**
     * Builder Class
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        /**
         * withPrefix "" on this class lets Jackson map JSON keys straight to the unprefixed
         * methods timestamp(...) and values(...). Both fields stay null until set.
         */
        @JsonProperty("timestamp")
        private Long timestamp;

        @JsonProperty("values")
        private Map<String, Double> values;

        /**
         * Builds an AggregatedDataPoint
         *
         * @return an AggregatedDataPoint
         */
        public AggregatedDataPoint build() {
            return new AggregatedDataPoint(this.timestamp, this.values);
        }

        /**
         * A fancy method that copies an existing AggregatedDataPoint and turns it in to a builder.
         *
         * @param o The AggregatedDataPoint to copy
         * @return A builder
         */
        @JsonIgnore
        public AggregatedDataPoint.Builder copy(AggregatedDataPoint o) {
            // Overwrites both fields of this builder with those of o and returns this, so values
            // set before copy are lost. The values map is shared by reference, not cloned, so
            // changes to it through the builder also show up in o.
            return timestamp(o.getTimestamp())
                    .values(o.getValues());
        }

        public AggregatedDataPoint.Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public AggregatedDataPoint.Builder values(Map<String, Double> values) {
            this.values = values;
            return this;
        }
    }
}
