/*
 * Groups the values seen in one second under that second's number. The instance is immutable, and
 * Jackson reads it through the builder.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * The observations recorded within one second.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = DataPointsPerSecond.Builder.class)
public class DataPointsPerSecond {
    /**
     * Boxed, so the second is null when the key is absent.
     */
    @JsonProperty("second") @Valid Long second;
    /**
     * Each Observation pairs a value with how often it occurred in this second.
     */
    @JsonProperty("values") @Valid List<Observation> values;

    /**
     * Builder methods carry no prefix, so the "values" key calls values(...).
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
