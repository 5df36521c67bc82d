/*
 * Immutable mapping from one project name to its list of service key strings, read from JSON
 * through the builder.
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
 * Service keys registered for a project.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = ProjectKeyMappings.Builder.class)
public class ProjectKeyMappings {
    @JsonProperty("project") @Valid String project;
    /**
     * A missing key leaves this list null, not empty.
     */
    @JsonProperty("serviceKeys") @Valid List<String> serviceKeys;

    /**
     * No prefix, so "project" and "serviceKeys" call builder methods of the same names.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
