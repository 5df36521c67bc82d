/*
 * The service's view of a bucket: ID, name, columns, indexes, identity and sequence columns, GC
 * age and version. Jackson builds it through the Lombok builder; the value itself is immutable.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.List;
import lombok.Value;

/**
 * A bucket as the service describes it. Jackson reads it through its Lombok builder; fields absent from the JSON stay null.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = BucketDescription.Builder.class)
public class BucketDescription {

    @JsonProperty("id")
    Long id;

    @JsonProperty("name")
    String name;

    /**
     * The JSON key is the plural "comments", and the field follows it.
     */
    @JsonProperty("comments")
    String comments;

    @JsonProperty("columns")
    List<ColumnDescription> columns;

    /**
     * The JSON key is "indices".
     */
    @JsonProperty("indices")
    List<IndexDescription> indices;

    @JsonProperty("identityColumn")
    IdentityColumnDescription identityColumn;

    @JsonProperty("sequenceColumns")
    List<SequenceColumnDescription> sequenceColumns;

    /**
     * The wire name differs from the store-side getMinAgeAllowedGcInSeconds; it is boxed, so an
     * omitted value stays null.
     */
    @JsonProperty("minAgeAllowedToGcSeconds")
    Long minAgeAllowedToGcSeconds;

    @JsonProperty("version")
    Long version;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
