/*
 * Immutable outcome of a metric data post: a count of failures and the refused MetricData records.
 * Nothing in this class ties the count to the list size, so callers should read both.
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
 * Outcome of a metric data post: the records that were refused.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = PostMetricDataResponseDetails.Builder.class)
public class PostMetricDataResponseDetails {
    /**
     * Boxed, so it is null rather than 0 when the key is absent.
     */
    @JsonProperty("failedMetricsCount") @Valid Integer failedMetricsCount;
    @JsonProperty("failedMetrics") @Valid List<MetricData> failedMetrics;

    /**
     * Jackson calls failedMetricsCount(...) and failedMetrics(...) directly because the prefix is
     * empty.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
