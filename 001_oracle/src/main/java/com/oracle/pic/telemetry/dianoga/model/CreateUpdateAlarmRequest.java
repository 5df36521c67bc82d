/*
 * Immutable body shared by alarm create and update calls, holding the name, description, metric,
 * rule, admin state and owner. Jackson fills it through the builder, and any omitted key stays
 * null.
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
 * Body of an alarm create or update call.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = CreateUpdateAlarmRequest.Builder.class)
public class CreateUpdateAlarmRequest {
    @JsonProperty("name") @Valid String name;
    @JsonProperty("description") @Valid String description;
    @JsonProperty("metric") @Valid AlarmMetric metric;
    @JsonProperty("rule") @Valid AlarmRule rule;
    @JsonProperty("adminState") @Valid String adminState;
    @JsonProperty("managedBy") @Valid ManagedBy managedBy;

    /**
     * An empty prefix maps JSON keys such as "adminState" directly to builder methods of the same
     * name.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
