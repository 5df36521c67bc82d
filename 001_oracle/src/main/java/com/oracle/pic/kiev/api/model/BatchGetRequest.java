/*
 * Names one index and the key values to fetch from it, optionally within a transaction. Lombok
 * makes it immutable, with a builder that Jackson fills by property name.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.List;
import lombok.Value;

/**
 * Looks up several keys of one unique index in one call. Jackson reads it through its Lombok builder; fields absent from the JSON stay null.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = BatchGetRequest.Builder.class)
public class BatchGetRequest {

    @JsonProperty("index")
    String index;

    @JsonProperty("keys")
    List<ColumnValueSet> keys;

    /**
     * Boxed, so a request that names no transaction leaves it null.
     */
    @JsonProperty("transactionId")
    Long transactionId;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
