/*
 * Holds the project, component and item of a JIRA destination as an immutable JSON value with a
 * Lombok builder, and declares all three as required.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Notification sink configured to create ticket in a JIRA board
 */
@Data
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = JiraDestination.Builder.class)
public final class JiraDestination {
    /**
     * NotNull is enforced only when a Bean Validation validator checks the object. The constructor
     * and builder both accept null without complaint.
     */
    @JsonProperty("project")
    @Valid
    @NotNull
    private final String project;
    @JsonProperty("component")
    @Valid
    @NotNull
    private final String component;
    @JsonProperty("item")
    @Valid
    @NotNull
    private final String item;

    @ConstructorProperties({"project", "component", "item"})
    public JiraDestination(String project, String component, String item) {
        this.project = project;
        this.component = component;
        this.item = item;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Copies all three values into a fresh builder. Passing null for o throws
         * NullPointerException at the first getter call.
         */
        @JsonIgnore
        public Builder copy(JiraDestination o) {
            return project(o.getProject())
                    .component(o.getComponent())
                    .item(o.getItem());
        }

    }
}
