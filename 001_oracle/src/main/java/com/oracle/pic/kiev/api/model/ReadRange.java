/*
 * Names a range of keys a transaction read within one index of a bucket, bounded by two column
 * value sets. Like the other models, it is immutable and read through its builder.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Value;

/**
 * A key range a transaction read. Jackson reads it through its Lombok builder; fields absent from the JSON stay null.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = ReadRange.Builder.class)
public class ReadRange {

    @JsonProperty("bucket")
    String bucket;

    @JsonProperty("index")
    String index;

    /**
     * Both bounds are plain ColumnValueSet values; nothing here checks that startKey sorts before
     * endKey or that either bound is present.
     */
    @JsonProperty("startKey")
    ColumnValueSet startKey;

    @JsonProperty("endKey")
    ColumnValueSet endKey;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
