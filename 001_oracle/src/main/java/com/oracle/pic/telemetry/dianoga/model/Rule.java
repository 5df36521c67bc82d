/*
 * Immutable value read and written as JSON. Jackson fills it through the nested builder, whose
 * empty withPrefix maps each JSON key straight to the builder method of the same name. toBuilder
 * lets callers copy a rule with some fields changed.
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
 * A rule evaluated over the metrics of a project; hosts are picked by a host set.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = Rule.Builder.class)
public class Rule {
    @JsonProperty("name") @Valid String name;
    @JsonProperty("description") @Valid String description;
    @JsonProperty("project") @Valid String project;
    @JsonProperty("fleet") @Valid String fleet;
    @JsonProperty("hostSet") @Valid String hostSet;
    @JsonProperty("query") @Valid String query;
    /**
     * Boxed Integer and Boolean let an absent key stay null rather than default to 0 or false.
     */
    @JsonProperty("severity") @Valid Integer severity;
    @JsonProperty("isEnabled") @Valid Boolean isEnabled;
    @JsonProperty("notifications") @Valid List<String> notifications;
    @JsonProperty("managedBy") @Valid ManagedBy managedBy;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
