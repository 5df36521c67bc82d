/*
 * Immutable result of a metric batch write. For example, {"successCount":8,"failedCount":2} yields
 * both counts set and message null.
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
 * Outcome of a metric batch write: how many data points were stored and how many were rejected.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = PutMetricTimeSeriesResponse.Builder.class)
public class PutMetricTimeSeriesResponse {
    @JsonProperty("successCount") @Valid Integer successCount;
    /**
     * Boxed like successCount, so either count is null when its key is missing.
     */
    @JsonProperty("failedCount") @Valid Integer failedCount;
    @JsonProperty("message") @Valid String message;

    /**
     * Builder methods are named exactly like the keys, such as successCount(...), because the
     * prefix is empty.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
