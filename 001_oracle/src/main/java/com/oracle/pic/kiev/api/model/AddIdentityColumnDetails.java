package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;

/**
 * Deserialization goes through Builder. With no setter prefix, the JSON key "incrementBy" maps to
 * builder method incrementBy(...). Equality uses all three fields.
 */
@JsonDeserialize(builder = AddIdentityColumnDetails.Builder.class)
@lombok.Getter
@lombok.EqualsAndHashCode
@lombok.ToString
@lombok.Builder(builderClassName = "Builder")
public final class AddIdentityColumnDetails {

    @JsonProperty(value = "name")
    private final String name;

    @JsonProperty(value = "startsWith")
    private final Long startsWith;

    @JsonProperty(value = "incrementBy")
    private final Long incrementBy;

    /**
     * Init the object with specified fields.
     */
    @ConstructorProperties({
        "name", "startsWith", "incrementBy",
    })
    @Deprecated
    public AddIdentityColumnDetails(String name, Long startsWith, Long incrementBy) {
        // No checks are made: name, startsWith and incrementBy may each be null, and no sign or
        // range is enforced.
        this.name = name;
        this.startsWith = startsWith;
        this.incrementBy = incrementBy;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Set name for the Builder.
         */
        private String name;

        /**
         * Set startsWith for the Builder.
         */
        private Long startsWith;

        /**
         * Set incrementBy for the Builder.
         */
        private Long incrementBy;

        /**
         * Copy method to populate the builder with values from the given instance.
         *
         * param o instance from which to copy values
         */
        @JsonIgnore
        public Builder copy(AddIdentityColumnDetails o) {
            // Replaces all three builder fields with o's values, including nulls; o must not be
            // null.
            Builder copiedBuilder = this.name(o.getName())
                .startsWith(o.getStartsWith())
                .incrementBy(o.getIncrementBy());
            return copiedBuilder;
        }
    }
}
