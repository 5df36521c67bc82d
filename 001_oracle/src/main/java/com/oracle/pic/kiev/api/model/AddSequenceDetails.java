/*
 * Holds the name, comment, start value and increment of a new sequence. Lombok makes it immutable
 * and generates a builder, which Jackson fills by property name.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Value;

/**
 * Parameters of a sequence to add to a data store. Jackson reads it through its Lombok builder; fields absent from the JSON stay null.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = AddSequenceDetails.Builder.class)
public class AddSequenceDetails {

    @JsonProperty("name")
    String name;

    @JsonProperty("comment")
    String comment;

    /**
     * Boxed, so an omitted startsWith or incrementBy stays null rather than 0.
     */
    @JsonProperty("startsWith")
    Long startsWith;

    @JsonProperty("incrementBy")
    Long incrementBy;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
