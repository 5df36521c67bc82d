/*
 * Immutable batch of MetricData to post, together with its batch atomicity setting. Jackson builds
 * it through the builder.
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
 * A batch of metric data to post.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = PostMetricDataDetails.Builder.class)
public class PostMetricDataDetails {
    @JsonProperty("metricData") @Valid List<MetricData> metricData;
    /**
     * Plain string; this class does not limit its values.
     */
    @JsonProperty("batchAtomicity") @Valid String batchAtomicity;

    /**
     * The empty prefix maps "metricData" and "batchAtomicity" to builder methods of the same
     * names.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
