/*
 * An immutable record read through its builder; each field is null when the JSON leaves it out.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.Date;
import java.util.Map;
import lombok.Value;

/**
 * One record of a data store's stream: a row written (or deleted) by a committed transaction, as
 * {@link WriteKeys} names a write, with the transaction's commit id and the record's timestamp.
 * Jackson reads it through its Lombok builder; fields absent from the JSON stay null.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = Record.Builder.class)
public class Record {

    /**
     * Boxed Long; null when the JSON has no commitId.
     */
    @JsonProperty("commitId")
    Long commitId;

    @JsonProperty("timestamp")
    Date timestamp;

    @JsonProperty("bucket")
    String bucket;

    /**
     * Boxed Boolean: null when absent, which is not the same as false.
     */
    @JsonProperty("isDelete")
    Boolean isDelete;

    /**
     * Keyed by column name. Each ColumnValue carries its own dataType, so one map can hold columns
     * of different types.
     */
    @JsonProperty("columnValues")
    Map<String, ColumnValue> columnValues;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
