/*
 * Describes one check made on a written key, as a Type and a numeric writeIndex. Type maps its
 * wire strings both ways. getValue writes the string, and create reads it back from a map filled
 * once when the enum class loads. A string no constant carries becomes UnknownEnumValue and is
 * logged, so deserialization keeps going.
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
 * A check the service makes on one written key when the transaction commits. Jackson reads it through its Lombok builder; fields absent from the JSON stay null.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = WriteValidation.Builder.class)
public class WriteValidation {

    @JsonProperty("type")
    Type type;

    /**
     * Boxed Integer: null when absent. Nothing here checks its range, so a negative value passes
     * through.
     */
    @JsonProperty("writeIndex")
    Integer writeIndex;

    /**
     * Each constant holds the exact string used in JSON.
     */
    public enum Type {
        ExistsHrk("EXISTS_HRK"),
        ExistsUniqueIndex("EXISTS_UNIQUE_INDEX"),
        UnknownEnumValue(null);

        private static final Logger LOG = LoggerFactory.getLogger(Type.class);
        /**
         * Has to come before the static block. The block runs after the constants are made and
         * would find a null map if the declarations were moved below it.
         */
        private static final Map<String, Type> MAP = new HashMap<>();

        static {
            for (Type v : values()) {
                // The null string of UnknownEnumValue is kept out, so create(null) takes the
                // logged path.
                if (v != UnknownEnumValue) {
                    MAP.put(v.getValue(), v);
                }
            }
        }

        private final String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * ExistsHrk serializes as "EXISTS_HRK"; UnknownEnumValue writes null.
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Unknown values are logged and become UnknownEnumValue, so reading goes on.
         */
        @JsonCreator
        public static Type create(String key) {
            // A case-sensitive exact match: "EXISTS_UNIQUE_INDEX" gives ExistsUniqueIndex, and any
            // other string gives UnknownEnumValue.
            Type v = MAP.get(key);
            if (v == null) {
                LOG.warn("Received unknown value '{}' for enum 'Type', returning UnknownEnumValue", key);
                return UnknownEnumValue;
            }
            return v;
        }
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Public, so Jackson can make builders from generated code in other class loaders.
         */
        public Builder() {
        }
    }
}
