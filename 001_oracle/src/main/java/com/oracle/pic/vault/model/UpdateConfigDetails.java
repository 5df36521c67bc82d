/*
 * Immutable single-field value whose builder serves both Jackson and copy, and whose JSON key
 * "configValue" is camelCase, unlike the snake_case keys of the other models.
 */
package com.oracle.pic.vault.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import javax.validation.Valid;

@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = UpdateConfigDetails.Builder.class)
public class UpdateConfigDetails {

    @JsonProperty(value = "configValue")
    private @Valid String configValue;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(UpdateConfigDetails o) {
            return configValue(o.getConfigValue());
        }
    }
}
