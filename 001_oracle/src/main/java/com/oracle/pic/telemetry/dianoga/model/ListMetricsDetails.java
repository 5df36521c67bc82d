/*
 * Immutable filter for listing metrics by name, namespace, grouping and dimension values. Any key
 * left out of the JSON leaves its field null.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Map;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * Filter of a metric listing.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = ListMetricsDetails.Builder.class)
public class ListMetricsDetails {
    @JsonProperty("name") @Valid String name;
    @JsonProperty("namespace") @Valid String namespace;
    @JsonProperty("groupBy") @Valid String groupBy;
    /**
     * Dimension names to required values; a JSON object becomes this map.
     */
    @JsonProperty("dimensionFilters") @Valid Map<String, String> dimensionFilters;

    /**
     * Builder methods take the bare key names, such as groupBy(...), because the prefix is empty.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
