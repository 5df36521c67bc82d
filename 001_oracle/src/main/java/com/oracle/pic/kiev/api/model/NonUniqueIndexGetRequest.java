/*
 * Pairs a GetRequest with a limit on how many rows to return for a non-unique key. Both fields are
 * optional in the JSON and read as null when absent.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Value;

/**
 * Reads the rows of a non-unique index key, up to a limit. Jackson reads it through its Lombok builder; fields absent from the JSON stay null.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = NonUniqueIndexGetRequest.Builder.class)
public class NonUniqueIndexGetRequest {

    /**
     * Boxed Integer: null when absent. No bound is checked here, so 0 or a negative value passes
     * through unchanged.
     */
    @JsonProperty("limit")
    Integer limit;

    /**
     * The key to look up, given as a nested request rather than as column values held directly.
     */
    @JsonProperty("getRequest")
    GetRequest getRequest;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
