/*
 * Two-field value that Jackson builds through the nested builder, whose empty withPrefix matches
 * the JSON keys name and rules to the builder methods.
 */
package com.oracle.pic.vault.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * A policy: its name and its rules text. Jackson reads it through its Lombok builder; absent keys stay null.
 */
@lombok.Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = PolicyData.Builder.class)
public class PolicyData {

    @JsonProperty("name")
    String name;

    /**
     * The whole policy text as one string; nothing here parses or checks it.
     */
    @JsonProperty("rules")
    String rules;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
