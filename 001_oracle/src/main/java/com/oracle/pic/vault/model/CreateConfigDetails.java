/*
 * One-field body that Jackson builds through the nested builder; the empty withPrefix matches the
 * JSON key configValue to the builder method of that name.
 */
package com.oracle.pic.vault.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The value of a configuration to create. Jackson reads it through its Lombok builder; absent keys stay null.
 */
@lombok.Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = CreateConfigDetails.Builder.class)
public class CreateConfigDetails {

    /**
     * This key is camelCase, unlike the snake_case keys of the reply models.
     */
    @JsonProperty("configValue")
    String configValue;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
