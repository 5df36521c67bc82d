/*
 * Immutable notification definition: the project it belongs to, the rule names whose events it
 * covers, where those events go, and how delivery is suppressed. Jackson builds it through the
 * builder.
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
 * Where events of the named rules are sent, and how they are held back.
 */
@Value
@AllArgsConstructor
@Builder(builderClassName = "Builder", toBuilder = true)
@JsonDeserialize(builder = Notification.Builder.class)
public class Notification {
    @JsonProperty("name") @Valid String name;
    @JsonProperty("description") @Valid String description;
    @JsonProperty("project") @Valid String project;
    /**
     * Rules are referenced by name as plain strings, not as Rule objects.
     */
    @JsonProperty("rules") @Valid List<String> rules;
    @JsonProperty("destinations") @Valid Destinations destinations;
    @JsonProperty("suppression") @Valid Suppression suppression;
    @JsonProperty("managedBy") @Valid ManagedBy managedBy;

    /**
     * The empty prefix lets Jackson call rules(...), destinations(...) and the other builder
     * methods by key name.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
