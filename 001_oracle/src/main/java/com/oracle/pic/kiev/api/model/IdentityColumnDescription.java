/*
 * Immutable description of an identity column, holding its name, a starting value and an
 * increment, read from JSON by Jackson through the nested Builder and written through the Lombok
 * getters. The Long fields are boxed, so each may be null when the JSON omits it or the builder
 * never sets it; nothing here checks sign, zero or overflow.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@JsonDeserialize(
        builder = IdentityColumnDescription.Builder.class
)
@Getter
public final class IdentityColumnDescription {
    /**
     * Column name
     */
    @JsonProperty("columnName")
    private final String columnName;
    /**
     * Identity value should start with this value
     */
    @JsonProperty("startsWith")
    private final Long startsWith;
    /**
     * Identity value will increment by this value
     */
    @JsonProperty("incrementBy")
    private final Long incrementBy;

    /**
     * Starts a builder with all three fields null.
     */
    public static IdentityColumnDescription.Builder builder() {
        return new IdentityColumnDescription.Builder();
    }

    /**
     * Stores columnName, startsWith and incrementBy in that order, as given; the builder's build()
     * is the caller, and the constructor is marked deprecated.
     */
    @ConstructorProperties({"columnName", "startsWith", "incrementBy"})
    @Deprecated
    public IdentityColumnDescription(String columnName, Long startsWith, Long incrementBy) {
        this.columnName = columnName;
        this.startsWith = startsWith;
        this.incrementBy = incrementBy;
    }

    /**
     * An empty withPrefix maps each JSON property to the setter of the same name; Jackson then
     * calls build().
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        /**
         * Column name
         */
        @JsonProperty("columnName")
        private String columnName;
        /**
         * Identity value should start with this value
         */
        @JsonProperty("startsWith")
        private Long startsWith;
        /**
         * Identity value will increment by this value
         */
        @JsonProperty("incrementBy")
        private Long incrementBy;

        public Builder(){

        }

        public IdentityColumnDescription.Builder columnName(String columnName) {
            this.columnName = columnName;
            return this;
        }

        public IdentityColumnDescription.Builder startsWith(Long startsWith) {
            this.startsWith = startsWith;
            return this;
        }

        public IdentityColumnDescription.Builder incrementBy(Long incrementBy) {
            this.incrementBy = incrementBy;
            return this;
        }

        /**
         * Creates a new description from the builder's current state on each call, so one builder
         * can produce several instances; nothing is validated.
         */
        public IdentityColumnDescription build() {
            IdentityColumnDescription instance = new IdentityColumnDescription(columnName, startsWith, incrementBy);
            return instance;
        }

        /**
         * Overwrites all three fields with o's values and returns this builder; JsonIgnore stops
         * Jackson from treating it as a setter.
         */
        @JsonIgnore
        public IdentityColumnDescription.Builder copy(IdentityColumnDescription o) {
            IdentityColumnDescription.Builder copiedBuilder = columnName(o.getColumnName())
                    .startsWith(o.getStartsWith())
                    .incrementBy(o.getIncrementBy());
            return copiedBuilder;
        }
    }
}
