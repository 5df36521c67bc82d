/*
 * Immutable value describing how an alarm expands into metric streams: whether its metric
 * definition has a wildcard, how many streams it produced, and a free-text comment. Lombok
 * generates the getters, equals/hashCode and the builder. Jackson reads JSON through that builder
 * and writes it through the getters, using the JsonProperty names.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Value;

@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = AlarmExpansion.Builder.class)
public class AlarmExpansion {
    @JsonProperty("hasWildcardMetricDefinition")
    @Valid
    @NotNull
    Boolean hasWildcardMetricDefinition;

    @JsonProperty("expandedMetricStreamCount")
    @Valid
    @NotNull
    Integer expandedMetricStreamCount;

    @JsonProperty("comment")
    @Valid
    @NotNull
    String comment;

    @ConstructorProperties({"hasWildcardMetricDefinition", "expandedMetricStreamCount", "comment"})
    public AlarmExpansion(Boolean hasWildcardMetricDefinition, Integer expandedMetricStreamCount, String comment) {
        this.hasWildcardMetricDefinition = hasWildcardMetricDefinition;
        this.expandedMetricStreamCount = expandedMetricStreamCount;
        this.comment = comment;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        @JsonIgnore
        public Builder copy(AlarmExpansion o) {
            return hasWildcardMetricDefinition(o.getHasWildcardMetricDefinition())
                    .expandedMetricStreamCount(o.getExpandedMetricStreamCount())
                    .comment(o.getComment());
        }
    }
}
