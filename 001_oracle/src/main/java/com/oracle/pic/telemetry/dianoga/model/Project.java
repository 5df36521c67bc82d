/*
 * Immutable project description: name, description, compartment, fleet names and owner. Jackson
 * builds it through the builder, and toBuilder() copies an instance so single fields can be
 * changed.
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
 * A project: the namespace that owns fleets, metrics and alarms.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = Project.Builder.class)
public class Project {
    @JsonProperty("name") @Valid String name;
    @JsonProperty("description") @Valid String description;
    @JsonProperty("compartmentId") @Valid String compartmentId;
    /**
     * Fleets are listed by name as strings.
     */
    @JsonProperty("fleets") @Valid List<String> fleets;
    @JsonProperty("managedBy") @Valid ManagedBy managedBy;

    /**
     * The empty prefix maps keys such as "compartmentId" to builder methods of the same name.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
