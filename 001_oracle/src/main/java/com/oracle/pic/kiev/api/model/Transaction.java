/*
 * Describes a transaction's snapshot and commit ids, its State, its timing and the names that
 * identify it. State maps wire strings both ways. getValue writes a string through @JsonValue, and
 * create reads one through @JsonCreator from a map built when the enum loads. A string that
 * matches no constant becomes UnknownEnumValue, so an unexpected state never stops the read.
 */
package com.oracle.pic.kiev.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import lombok.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A transaction as the service describes it. Jackson reads it through its Lombok builder; fields absent from the JSON stay null.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = Transaction.Builder.class)
public class Transaction {

    /**
     * Boxed Long; null when absent.
     */
    @JsonProperty("snapshotId")
    Long snapshotId;

    /**
     * Also boxed, so a missing commitId reads as null rather than 0.
     */
    @JsonProperty("commitId")
    Long commitId;

    @JsonProperty("state")
    State state;

    @JsonProperty("beginTime")
    Date beginTime;

    @JsonProperty("endTime")
    Date endTime;

    @JsonProperty("application")
    String application;

    @JsonProperty("name")
    String name;

    /**
     * Kept as a plain String; nothing here checks its form.
     */
    @JsonProperty("idempotencyToken")
    String idempotencyToken;

    @JsonProperty("protocolVersion")
    String protocolVersion;

    /**
     * Each constant holds the exact upper-case string used in JSON.
     */
    public enum State {
        InFlight("IN_FLIGHT"),
        Committed("COMMITTED"),
        Aborted("ABORTED"),
        Failed("FAILED"),
        UnknownEnumValue(null);

        private static final Logger LOG = LoggerFactory.getLogger(State.class);
        /**
         * Must be declared before the static block, which runs after the constants exist; with the
         * order swapped, the loop would find MAP null.
         */
        private static final Map<String, State> MAP = new HashMap<>();

        static {
            for (State v : values()) {
                // UnknownEnumValue's string is null and is left out of the map, so create(null)
                // logs a warning rather than matching silently.
                if (v != UnknownEnumValue) {
                    MAP.put(v.getValue(), v);
                }
            }
        }

        private final String value;

        State(String value) {
            this.value = value;
        }

        /**
         * Committed serializes as "COMMITTED"; UnknownEnumValue serializes as null.
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Unknown values are logged and become UnknownEnumValue, so reading goes on.
         */
        @JsonCreator
        public static State create(String key) {
            // An exact, case-sensitive match: "ABORTED" gives Aborted, while "Aborted" gives
            // UnknownEnumValue.
            State v = MAP.get(key);
            if (v == null) {
                LOG.warn("Received unknown value '{}' for enum 'State', returning UnknownEnumValue", key);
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
