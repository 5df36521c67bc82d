package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.List;

/**
 * Jackson deserializes through Builder. Keys match the unprefixed builder methods, so
 * "columnNames" maps to columnNames(...). equals and hashCode include the list contents.
 */
@JsonDeserialize(builder = AddIndexDetails.Builder.class)
@lombok.Getter
@lombok.EqualsAndHashCode
@lombok.ToString
@lombok.Builder(builderClassName = "Builder")
public final class AddIndexDetails {

    @JsonProperty(value = "name")
    private final String name;

    @JsonProperty(value = "columnNames")
    private final List<String> columnNames;

    @JsonProperty(value = "isUnique")
    private final Boolean isUnique;

    /**
     * Init the object with specified fields.
     */
    @ConstructorProperties({
        "name", "columnNames", "isUnique",
    })
    @Deprecated
    public AddIndexDetails(String name, List<String> columnNames, Boolean isUnique) {
        this.name = name;
        // The list reference is kept, not copied. Later changes to the caller's list show through
        // the getter and change equals and hashCode.
        this.columnNames = columnNames;
        this.isUnique = isUnique;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Set name for the Builder.
         */
        private String name;

        /**
         * Set columnNames for the Builder.
         */
        private List<String> columnNames;

        /**
         * Set isUnique for the Builder.
         */
        private Boolean isUnique;

        /**
         * Copy method to populate the builder with values from the given instance.
         *
         * param o instance from which to copy values
         */
        @JsonIgnore
        public Builder copy(AddIndexDetails o) {
            // The builder then shares o's columnNames list rather than a copy. o must not be null.
            Builder copiedBuilder = this.name(o.getName())
                .columnNames(o.getColumnNames())
                .isUnique(o.getIsUnique());
            return copiedBuilder;
        }
    }
}
