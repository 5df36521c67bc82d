/*
 * Carries the name, role, data type, maximum length and nullability of a new column. Lombok
 * generates the immutable value class and its builder, and Jackson fills that builder by property
 * name. Each nested enum maps its wire string to a constant through a static map, so an
 * unrecognized string becomes UnknownEnumValue instead of failing the read.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.HashMap;
import java.util.Map;
import lombok.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parameters of a column to add to a bucket. Jackson reads it through its Lombok builder; fields absent from the JSON stay null.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = AddColumnDetails.Builder.class)
public class AddColumnDetails {

    @JsonProperty("name")
    String name;

    @JsonProperty("columnType")
    ColumnType columnType;

    @JsonProperty("dataType")
    DataType dataType;

    /**
     * Boxed, so a JSON body without maxLength leaves it null rather than 0.
     */
    @JsonProperty("maxLength")
    Integer maxLength;

    /**
     * Boxed for the same reason: absent means null, not false.
     */
    @JsonProperty("nullable")
    Boolean nullable;

    public enum ColumnType {
        Hash("HASH"),
        Range("RANGE"),
        Value("VALUE"),
        /**
         * The fallback constant has no wire string, so it is kept out of MAP and serializes as
         * null.
         */
        UnknownEnumValue(null);

        private static final Logger LOG = LoggerFactory.getLogger(ColumnType.class);
        private static final Map<String, ColumnType> MAP = new HashMap<>();

        static {
            // values() is usable here because enum constants are built before the remaining static
            // initializers run.
            for (ColumnType v : values()) {
                if (v != UnknownEnumValue) {
                    MAP.put(v.getValue(), v);
                }
            }
        }

        private final String value;

        ColumnType(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Unknown values are logged and become UnknownEnumValue, so reading goes on.
         */
        @JsonCreator
        public static ColumnType create(String key) {
            // The lookup is exact and case-sensitive: "HASH" gives Hash, while "hash" or null give
            // UnknownEnumValue.
            ColumnType v = MAP.get(key);
            if (v == null) {
                LOG.warn("Received unknown value '{}' for enum 'ColumnType', returning UnknownEnumValue", key);
                return UnknownEnumValue;
            }
            return v;
        }
    }

    public enum DataType {
        STRING("STRING"),
        RAW("RAW"),
        DOUBLE("DOUBLE"),
        FLOAT("FLOAT"),
        TIMESTAMP("TIMESTAMP"),
        INT4("INT4"),
        INT8("INT8"),
        CLOB("CLOB"),
        BLOB("BLOB"),
        NUMBER("NUMBER"),
        /**
         * Fallback for strings not listed above; its null value keeps it out of MAP.
         */
        UnknownEnumValue(null);

        private static final Logger LOG = LoggerFactory.getLogger(DataType.class);
        private static final Map<String, DataType> MAP = new HashMap<>();

        static {
            for (DataType v : values()) {
                if (v != UnknownEnumValue) {
                    MAP.put(v.getValue(), v);
                }
            }
        }

        private final String value;

        DataType(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Unknown values are logged and become UnknownEnumValue, so reading goes on.
         */
        @JsonCreator
        public static DataType create(String key) {
            // Same exact match: "INT8" gives INT8, while "int8" gives UnknownEnumValue.
            DataType v = MAP.get(key);
            if (v == null) {
                LOG.warn("Received unknown value '{}' for enum 'DataType', returning UnknownEnumValue", key);
                return UnknownEnumValue;
            }
            return v;
        }
    }

    /**
     * An empty prefix lets Jackson call builder methods named like the JSON properties, such as
     * name(...) and maxLength(...).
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
