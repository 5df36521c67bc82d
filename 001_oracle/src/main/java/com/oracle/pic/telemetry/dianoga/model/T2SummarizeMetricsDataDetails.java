/*
 * Immutable request value that Jackson reads through the Lombok builder, whose empty withPrefix
 * lets JSON keys match builder methods directly; toBuilder copies it so fields can be changed.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Date;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * A query over a time window, with its resolution.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = T2SummarizeMetricsDataDetails.Builder.class)
public class T2SummarizeMetricsDataDetails {
    @JsonProperty("namespace") @Valid String namespace;
    @JsonProperty("query") @Valid String query;
    /**
     * java.util.Date fields: how they appear in JSON depends on the ObjectMapper that handles this
     * class.
     */
    @JsonProperty("startTime") @Valid Date startTime;
    @JsonProperty("endTime") @Valid Date endTime;
    /**
     * Resolution is a free-form string; no format is checked here.
     */
    @JsonProperty("resolution") @Valid String resolution;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
