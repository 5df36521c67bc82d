/*
 * Immutable alarm condition made of an Operator, a duration window in seconds and a maximum
 * failure count, plus an optional absent-data flag, threshold and lower and upper bounds. The
 * nested Operator enum maps between constants and upper-case wire strings through a lookup table
 * filled once when the enum loads. Jackson reads a rule through the Lombok builder and writes each
 * operator as its wire string. The builder's copy method seeds every field from an existing rule.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(builderClassName = "Builder")
@JsonDeserialize(builder = AlarmRule.Builder.class)
public class AlarmRule {
    public enum Operator {
        Eq("EQ"),
        Lt("LT"),
        Gt("GT"),
        InRange("IN_RANGE"),
        OutRange("OUT_RANGE"),
        Absent("ABSENT");

        private final String value;
        /**
         * Lookup from wire string to constant, filled by the static block below; enum constants
         * are built before that block runs, so values() is complete there.
         */
        private static Map<String, Operator> map = new HashMap<>();

        Operator(String value) {
            this.value = value;
        }

        static {
            for (Operator v : Operator.values()) {
                map.put(v.getValue(), v);
            }
        }

        /**
         * Serializes each constant as its wire string, so InRange is written as "IN_RANGE".
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Exact, case-sensitive lookup: "OUT_RANGE" yields OutRange, but "out_range", an unknown
         * string or null (no null key is ever stored) throws RuntimeException, which fails
         * deserialization.
         */
        @JsonCreator
        public static Operator create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new RuntimeException("Invalid Operator: " + key);
        }
    }

    @Valid @NotNull
    @JsonProperty
    private final Operator operator;
    @Valid @NotNull
    @JsonProperty
    private final Long durationWindowSeconds;
    @Valid @NotNull
    @JsonProperty
    private final Integer maxNumberFailures;
    /**
     * This and the fields below stay null when absent from the JSON or the builder; only operator,
     * window and failure count are required.
     */
    @Valid
    @JsonProperty
    private final Boolean isAbsentDataPointBreachThreshold;
    @Valid
    @JsonProperty
    private final Double threshold;
    @Valid
    @JsonProperty
    private final Double lowerBound;
    @Valid
    @JsonProperty
    private final Double upperBound;

    @ConstructorProperties({"operator", "durationWindowSeconds", "maxNumberFailures", "isAbsentDataPointBreachThreshold",
                            "threshold", "lowerBound", "upperBound"})
    public AlarmRule(Operator operator, Long durationWindowSeconds, Integer maxNumberFailures,
                     Boolean isAbsentDataPointBreachThreshold, Double threshold,
                     Double lowerBound, Double upperBound) {
        this.operator = operator;
        this.durationWindowSeconds = durationWindowSeconds;
        this.maxNumberFailures = maxNumberFailures;
        this.isAbsentDataPointBreachThreshold = isAbsentDataPointBreachThreshold;
        this.threshold = threshold;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(AlarmRule o) {
            return operator(o.getOperator())
                    .durationWindowSeconds(o.getDurationWindowSeconds())
                    .maxNumberFailures(o.getMaxNumberFailures())
                    .isAbsentDataPointBreachThreshold(o.getIsAbsentDataPointBreachThreshold())
                    .threshold(o.getThreshold())
                    .lowerBound(o.getLowerBound())
                    .upperBound(o.getUpperBound());
        }
    }
}
