/*
 * Reports an asynchronous job: its id, where it stands (Status), how it ended (CompleteCode) and a
 * message. Each enum maps its wire strings both ways. getValue writes the string through
 * @JsonValue, and create reads it back through @JsonCreator using a map filled once when the enum
 * class loads. A string that no constant carries becomes UnknownEnumValue instead of failing the
 * read, so callers must handle that constant as well as the listed ones.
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
 * The state of an asynchronous job (bucket, index, column or sequence changes). Jackson reads it through its Lombok builder; fields absent from the JSON stay null.
 */
@Value
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = KievJobStatus.Builder.class)
public class KievJobStatus {

    @JsonProperty("id")
    String id;

    @JsonProperty("status")
    Status status;

    @JsonProperty("completeCode")
    CompleteCode completeCode;

    @JsonProperty("message")
    String message;

    /**
     * Tracks the job's progress; each constant holds the exact string used in JSON.
     */
    public enum Status {
        Accepted("ACCEPTED"),
        InProgress("IN_PROGRESS"),
        Success("SUCCESS"),
        Failed("FAILED"),
        UnknownEnumValue(null);

        private static final Logger LOG = LoggerFactory.getLogger(Status.class);
        /**
         * Must be declared above the static block. Static initializers run top to bottom after the
         * constants exist, so the loop would hit a null map if the order were swapped.
         */
        private static final Map<String, Status> MAP = new HashMap<>();

        static {
            for (Status v : values()) {
                // UnknownEnumValue carries a null string and is left out, so a null key still goes
                // through the warning path in create.
                if (v != UnknownEnumValue) {
                    MAP.put(v.getValue(), v);
                }
            }
        }

        private final String value;

        Status(String value) {
            this.value = value;
        }

        /**
         * Serialization writes this string, e.g. InProgress becomes "IN_PROGRESS";
         * UnknownEnumValue writes null.
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Unknown values are logged and become UnknownEnumValue, so reading goes on.
         */
        @JsonCreator
        public static Status create(String key) {
            // The lookup is exact and case-sensitive: "IN_PROGRESS" gives InProgress, while
            // "in_progress" or null gives UnknownEnumValue.
            Status v = MAP.get(key);
            if (v == null) {
                LOG.warn("Received unknown value '{}' for enum 'Status', returning UnknownEnumValue", key);
                return UnknownEnumValue;
            }
            return v;
        }
    }

    /**
     * Separate from Status. Status.Success and CompleteCode.Success are distinct constants of
     * different types, so a comparison must use the right enum.
     */
    public enum CompleteCode {
        Success("SUCCESS"),
        BucketAlreadyExists("BUCKET_ALREADY_EXISTS"),
        BucketNotFound("BUCKET_NOT_FOUND"),
        IndexAlreadyExists("INDEX_ALREADY_EXISTS"),
        UniquenessCheckFailed("UNIQUENESS_CHECK_FAILED"),
        ColumnAlreadyExists("COLUMN_ALREADY_EXISTS"),
        SequenceAlreadyExists("SEQUENCE_ALREADY_EXISTS"),
        SequenceNotFound("SEQUENCE_NOT_FOUND"),
        InternalError("INTERNAL_ERROR"),
        CriticalError("CRITICAL_ERROR"),
        BadParameters("BAD_PARAMETERS"),
        /**
         * Follows the same null-string rule as Status.UnknownEnumValue and is likewise kept out of
         * MAP.
         */
        UnknownEnumValue(null);

        private static final Logger LOG = LoggerFactory.getLogger(CompleteCode.class);
        private static final Map<String, CompleteCode> MAP = new HashMap<>();

        static {
            for (CompleteCode v : values()) {
                if (v != UnknownEnumValue) {
                    MAP.put(v.getValue(), v);
                }
            }
        }

        private final String value;

        CompleteCode(String value) {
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
        public static CompleteCode create(String key) {
            // "BUCKET_NOT_FOUND" gives BucketNotFound; any string not listed above gives
            // UnknownEnumValue.
            CompleteCode v = MAP.get(key);
            if (v == null) {
                LOG.warn("Received unknown value '{}' for enum 'CompleteCode', returning UnknownEnumValue", key);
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
