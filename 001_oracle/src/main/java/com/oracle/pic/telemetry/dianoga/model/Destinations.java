/*
 * Immutable holder for a single optional destination object, read from JSON through the nested
 * builder.
 */
package com.oracle.pic.telemetry.dianoga.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;

import javax.validation.Valid;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(builderClassName = "Builder")
@JsonDeserialize(builder = Destinations.Builder.class)
public class Destinations {
    @JsonProperty("jira") @Valid JiraDestination jira;

    @ConstructorProperties("jira")
    public Destinations(JiraDestination jira) {
        this.jira = jira;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(Destinations o) {
            return jira(o.getJira());
        }
    }
}
