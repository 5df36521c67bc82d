/*
 * Describes one index as the service reports it: a numeric id, a name, the indexed columns and
 * whether keys must be unique. It is immutable and is set only through the builder.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.List;
import lombok.Value;

/**
 * An index of a bucket as the service describes it. Jackson reads it through its Lombok builder; fields absent from the JSON stay null.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = IndexDescription.Builder.class)
public class IndexDescription {

    @JsonProperty("id")
    Long id;

    @JsonProperty("name")
    String name;

    /**
     * The List keeps the column order the JSON gives, and key order in an index depends on that
     * order.
     */
    @JsonProperty("columnNames")
    List<String> columnNames;

    /**
     * Boxed Boolean: null when isUnique is absent, which a caller must not read as false.
     */
    @JsonProperty("isUnique")
    Boolean isUnique;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
