/*
 * Immutable request body for a v2 alarm create. Every field is a boxed or reference type, so any
 * key missing from the JSON leaves that field null; toBuilder() copies an instance so one field
 * can be changed.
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
 * Body of a v2 alarm create call.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = CreateAlarmDetails.Builder.class)
public class CreateAlarmDetails {
    @JsonProperty("displayName") @Valid String displayName;
    @JsonProperty("compartmentId") @Valid String compartmentId;
    @JsonProperty("project") @Valid String project;
    @JsonProperty("fleet") @Valid String fleet;
    @JsonProperty("query") @Valid String query;
    /**
     * Kept as text; this class does not parse or check its format.
     */
    @JsonProperty("pendingDuration") @Valid String pendingDuration;
    @JsonProperty("severity") @Valid Integer severity;
    @JsonProperty("body") @Valid String body;
    @JsonProperty("dedupeKey") @Valid String dedupeKey;
    @JsonProperty("destinations") @Valid Destinations destinations;
    @JsonProperty("suppression") @Valid Suppression suppression;
    @JsonProperty("managedBy") @Valid ManagedBy managedBy;
    @JsonProperty("labels") @Valid List<String> labels;
    /**
     * Boxed, so an omitted key gives null rather than false. Lombok names the getter
     * getIsEnabled(), while the builder method is isEnabled(...).
     */
    @JsonProperty("isEnabled") @Valid Boolean isEnabled;

    /**
     * No prefix, so Jackson calls builder methods named like the JSON keys, for example
     * dedupeKey(...), and then build().
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
