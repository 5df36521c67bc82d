/*
 * Carries one write against a bucket: a delete flag and a map of String keys to ColumnValue
 * entries. Jackson reads it through the nested Builder, matching each JSON key to the setter of
 * the same name, while Lombok's @Value adds getters, equals, hashCode and toString. The builder's
 * copy followed by build yields an equal object that shares the source's map.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Map;

import lombok.Value;

@JsonDeserialize(builder = WriteKeys.Builder.class)
@Value
public class WriteKeys {

    @JsonProperty("bucket")
    private final String bucket;

    /**
     * Boxed Boolean, so it can be null as well as true or false; unboxing it into a boolean throws
     * NullPointerException when null.
     */
    @JsonProperty("isDelete")
    private final Boolean isDelete;

    @JsonProperty("columnValues")
    private final Map<String, ColumnValue> columnValues;

    @ConstructorProperties({"bucket", "isDelete", "columnValues"})
    @Deprecated
    public WriteKeys(String bucket, Boolean isDelete, Map<String, ColumnValue> columnValues) {
        this.bucket = bucket;
        this.isDelete = isDelete;
        this.columnValues = columnValues;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("bucket")
        private String bucket;
        @JsonProperty("isDelete")
        private Boolean isDelete;
        @JsonProperty("columnValues")
        private Map<String, ColumnValue> columnValues;

        public Builder bucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        public Builder isDelete(Boolean isDelete) {
            this.isDelete = isDelete;
            return this;
        }

        public Builder columnValues(Map<String, ColumnValue> columnValues) {
            this.columnValues = columnValues;
            return this;
        }

        public WriteKeys build() {
            WriteKeys instance = new WriteKeys(bucket, isDelete, columnValues);
            return instance;
        }

        @JsonIgnore
        public Builder copy(WriteKeys o) {
            // Takes all three fields from o, nulls included, and shares its map rather than
            // copying it.
            Builder copiedBuilder = bucket(o.getBucket()).isDelete(o.getIsDelete()).columnValues(o.getColumnValues());
            return copiedBuilder;
        }
    }

}
