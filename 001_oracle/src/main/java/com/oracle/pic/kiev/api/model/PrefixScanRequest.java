/*
 * Joins a ColumnValueSet prefix to a ScanRequest, so a scan can be limited to the keys that begin
 * with those column values. The object is immutable and built only through the builder.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Value;

/**
 * Scans the keys of an index that start with a prefix. Jackson reads it through its Lombok builder; fields absent from the JSON stay null.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = PrefixScanRequest.Builder.class)
public class PrefixScanRequest {

    /**
     * It can hold fewer columns than the index; this class makes no check that the columns fit the
     * index.
     */
    @JsonProperty("prefix")
    ColumnValueSet prefix;

    /**
     * The ordinary scan settings, nested unchanged inside this request.
     */
    @JsonProperty("scanRequest")
    ScanRequest scanRequest;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
