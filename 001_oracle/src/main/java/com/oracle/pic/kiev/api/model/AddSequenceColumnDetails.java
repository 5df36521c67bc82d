package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;

/**
 * Instances come from Builder during deserialization. Each JSON key maps to the unprefixed builder
 * method of the same name, for example "columnName" to columnName(...). Equality covers all four
 * fields.
 */
@JsonDeserialize(builder = AddSequenceColumnDetails.Builder.class)
@lombok.Getter
@lombok.EqualsAndHashCode
@lombok.ToString
@lombok.Builder(builderClassName = "Builder")
public final class AddSequenceColumnDetails {

    @JsonProperty(value = "name")
    private final String name;

    @JsonProperty(value = "startsWith")
    private final Long startsWith;

    @JsonProperty(value = "incrementBy")
    private final Long incrementBy;

    @JsonProperty(value = "columnName")
    private final String columnName;

    /**
     * Init the object with specified fields.
     */
    @ConstructorProperties({
        "name", "startsWith", "incrementBy", "columnName",
    })
    @Deprecated
    public AddSequenceColumnDetails(String name, Long startsWith, Long incrementBy, String columnName) {
        // Values are stored as given. Any of the four may be null, and startsWith and incrementBy
        // have no range check.
        this.name = name;
        this.startsWith = startsWith;
        this.incrementBy = incrementBy;
        this.columnName = columnName;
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
         * Set columnName for the Builder.
         */
        private String columnName;

        /**
         * Copy method to populate the builder with values from the given instance.
         *
         * param o instance from which to copy values
         */
        @JsonIgnore
        public Builder copy(AddSequenceColumnDetails o) {
            // Copies all four of o's values into this builder, replacing earlier settings even
            // with null; o must not be null.
            Builder copiedBuilder = this.name(o.getName())
                .startsWith(o.getStartsWith())
                .incrementBy(o.getIncrementBy())
                .columnName(o.getColumnName());
            return copiedBuilder;
        }
    }
}
