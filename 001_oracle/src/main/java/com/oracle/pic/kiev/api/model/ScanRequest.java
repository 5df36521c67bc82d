/*
 * Carries the parameters of a scan as an immutable value that Jackson reads and writes as JSON.
 * Lombok's @Value makes each field private and final with a getter, and the builder it generates
 * fills the nested Builder class, which Jackson uses to deserialize since the class has no
 * setters. The two nested enums convert between their constants and upper-case JSON strings
 * through a static lookup map.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.Value;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.Map;

@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = ScanRequest.Builder.class)
public class ScanRequest {

    public enum Direction {
        Ascending("ASCENDING"),
        Descending("DESCENDING");

        private final String value;
        Direction(String value) {
            this.value = value;
        }
        @JsonValue
        public String getValue() {
            return value;
        }
        /**
         * Jackson calls this for each JSON string, and the lookup is exact and case-sensitive:
         * "DESCENDING" gives Descending, while "descending", an unknown word or a null key throws
         * RuntimeException, since the map holds no null key.
         */
        @JsonCreator
        public static Direction create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            } else {
                throw new RuntimeException("Invalid Direction: " + key);
            }
        }
        /**
         * Filled once by the static block below, which runs after the enum constants exist, so
         * each value string maps back to its constant; two constants sharing a string would leave
         * only the later one.
         */
        private static Map<String, Direction> map = new HashMap<>();
        static {
            for (Direction v : Direction.values()) {
                map.put(v.getValue(), v);
            }
        }
    }

    public enum Bounding {
        Inclusive("INCLUSIVE"),
        Exclusive("EXCLUSIVE");

        private final String value;
        Bounding(String value) {
            this.value = value;
        }
        @JsonValue
        public String getValue() {
            return value;
        }
        /**
         * Same exact-match lookup as Direction.create: "INCLUSIVE" yields Inclusive, and any other
         * string or null throws.
         */
        @JsonCreator
        public static Bounding create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            } else {
                throw new RuntimeException("Invalid Bounding: " + key);
            }
        }
        private static Map<String, Bounding> map = new HashMap<>();
        static {
            for (Bounding v : Bounding.values()) {
                map.put(v.getValue(), v);
            }
        }
    }

    /**
     * Every field is a boxed type, so a property absent from the JSON or not set on the builder
     * stays null rather than defaulting to zero.
     */
    @JsonProperty("index")
    String index;

    @JsonProperty("transactionId")
    Long transactionId;

    @JsonProperty("direction")
    Direction direction;

    @JsonProperty("bounding")
    Bounding bounding;

    @JsonProperty("limit")
    Integer limit;

    @JsonProperty("startKey")
    ColumnValueSet startKey;

    @ConstructorProperties({"index", "transactionId", "direction", "bounding", "limit", "startKey"})
    @Deprecated
    public ScanRequest(String index, Long transactionId, Direction direction, Bounding bounding, Integer limit,
            ColumnValueSet startKey) {
        this.index = index;
        this.transactionId = transactionId;
        this.direction = direction;
        this.bounding = bounding;
        this.limit = limit;
        this.startKey = startKey;
    }

    /**
     * Lombok adds a one-argument method per field to this class, and the empty prefix lets Jackson
     * call them by the bare property name, e.g. JSON "limit" goes to limit(...).
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonIgnore
        public Builder copy(ScanRequest o) {
            return index(o.getIndex())
                    .transactionId(o.getTransactionId())
                    .direction(o.getDirection())
                    .bounding(o.getBounding())
                    .limit(o.getLimit())
                    .startKey(o.getStartKey());
        }
    }
}
