/*
 * Immutable pair of a value and its occurrence count. For example, {"value":3.5,"count":2} yields
 * value 3.5 and count 2.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * One observed value and how many times it was seen within its second.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = Observation.Builder.class)
public class Observation {
    @JsonProperty("value") @Valid Double value;
    @JsonProperty("count") @Valid Long count;

    /**
     * The empty prefix lets Jackson call value(...) and count(...) for the matching keys.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
