/*
 * Names the application and the transaction to begin. Lombok makes it immutable, with a builder
 * that Jackson fills by property name.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Value;

/**
 * Parameters to begin a transaction. Jackson reads it through its Lombok builder; fields absent from the JSON stay null.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = BeginTransactionDetails.Builder.class)
public class BeginTransactionDetails {

    @JsonProperty("application")
    String application;

    @JsonProperty("name")
    String name;

    /**
     * The empty prefix makes Jackson call application(...) and name(...) for the matching JSON
     * keys.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
