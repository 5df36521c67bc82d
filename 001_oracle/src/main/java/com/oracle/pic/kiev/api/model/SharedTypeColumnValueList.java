/*
 * Stores many rows compactly. Names and types are given once, and each row lists only values.
 * Three lists stay in step by position. The i-th name and the i-th data type describe the i-th
 * value of every row.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.List;
import lombok.Value;

/**
 * Rows that share one list of column names and types; each row holds its values by position. Jackson reads it through its Lombok builder; fields absent from the JSON stay null.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = SharedTypeColumnValueList.Builder.class)
public class SharedTypeColumnValueList {

    /**
     * Parallel to dataTypes: with names ["id","label"], each row's first value belongs to "id".
     * Nothing here checks that the lengths match.
     */
    @JsonProperty("names")
    List<String> names;

    @JsonProperty("dataTypes")
    List<String> dataTypes;

    /**
     * Each row is an UntypedColumnValueSet whose values take their types from dataTypes by
     * position.
     */
    @JsonProperty("values")
    List<UntypedColumnValueSet> values;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
