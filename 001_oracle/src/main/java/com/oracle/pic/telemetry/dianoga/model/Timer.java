/*
 * Holds a timer's name and its list of data points as an immutable value that Jackson builds from
 * JSON through the Lombok builder; toBuilder gives a modifiable copy.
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
 * A timer: its name and the durations recorded, as unit-of-work data points.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = Timer.Builder.class)
public class Timer {
    @JsonProperty("name") @Valid String name;
    @JsonProperty("datapoints") @Valid List<UoWDataPoint> datapoints;

    /**
     * The empty prefix lets Jackson call Lombok's builder methods name(...) and datapoints(...)
     * directly for the matching JSON keys.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
