/*
 * Immutable Jackson model of a transfer job summary that remembers which properties were
 * explicitly given. JSON is read through the nested Builder. Each builder setter stores a value
 * and records the property name, and build() copies those names onto the new instance's
 * __explicitlySet__. The class is tagged with the "explicitlySetFilter" filter id, so
 * serialization goes through whatever filter the ObjectMapper registers under that id. The two
 * nested enums turn wire strings into constants and map any unrecognised string to
 * UnknownEnumValue instead of failing.
 */
package com.oracle.pic.rhino.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Value;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jackson never calls the constructor directly. It creates a Builder, applies each JSON property
 * through the matching builder method, then calls build().
 */
@JsonDeserialize(builder = TransferJobSummary.Builder.class)
@JsonFilter("explicitlySetFilter")
@Value
public class TransferJobSummary {
    @JsonProperty("id")
    String id;
    @JsonProperty("uploadBucketName")
    String uploadBucketName;
    @JsonProperty("displayName")
    String displayName;
    @JsonProperty("label")
    String label;
    @JsonProperty("deviceType")
    DeviceType deviceType;
    @JsonProperty("creationTime")
    Date creationTime;
    @JsonProperty("lifecycleState")
    LifecycleState lifecycleState;
    @JsonProperty("freeformTags")
    Map<String, String> freeformTags;
    @JsonProperty("definedTags")
    Map<String, Map<String, Object>> definedTags;

    /**
     * Holds the names of properties set through a Builder, including those set to null. An
     * instance made by calling the constructor directly starts with an empty set.
     */
    @JsonIgnore
    Set<String> __explicitlySet__ = new HashSet<>();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The names must stay in the same order as the constructor parameters, because tools that read
     * this annotation match names to parameters by position.
     */
    @ConstructorProperties({"id",
            "uploadBucketName",
            "displayName",
            "label",
            "deviceType",
            "creationTime",
            "lifecycleState",
            "freeformTags",
            "definedTags"})
    public TransferJobSummary(String id,
                              String uploadBucketName,
                              String displayName,
                              String label,
                              DeviceType deviceType,
                              Date creationTime,
                              LifecycleState lifecycleState,
                              Map<String, String> freeformTags,
                              Map<String, Map<String, Object>> definedTags) {
        this.id = id;
        this.uploadBucketName = uploadBucketName;
        this.displayName = displayName;
        this.label = label;
        this.deviceType = deviceType;
        this.creationTime = creationTime;
        this.lifecycleState = lifecycleState;
        this.freeformTags = freeformTags;
        this.definedTags = definedTags;
    }


    /**
     * Lifecycle states keyed by their upper-case wire strings. UnknownEnumValue has a null wire
     * value, so it serializes as null.
     */
    public enum LifecycleState {
        Initiated("INITIATED"),
        Preparing("PREPARING"),
        Active("ACTIVE"),
        Deleted("DELETED"),
        Closed("CLOSED"),
        UnknownEnumValue(null);

        private static final Logger LOG = LoggerFactory.getLogger(LifecycleState.class);

        private final String value;

        private static Map<String, LifecycleState> map = new HashMap<>();

        static {
            for (LifecycleState v : LifecycleState.values()) {
                // UnknownEnumValue is left out of the lookup map. Its null value would otherwise
                // become a real key, and create(null) would return it silently without the
                // warning.
                if (v != UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }
        }

        LifecycleState(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return this.value;
        }

        @JsonCreator
        public static LifecycleState create(String key) {
            // Matching is exact and case-sensitive. For example, "ACTIVE" returns Active, while
            // "active" or null logs a warning and returns UnknownEnumValue, so a newer state from
            // the server does not break deserialization.
            if (map.containsKey(key)) {
                return map.get(key);
            }
            LOG.warn("Received unknown value '{}' for enum 'LifecycleState', returning UnknownEnumValue", key);
            return UnknownEnumValue;
        }

    }

    /**
     * Device types, built the same way as LifecycleState: a wire-string lookup with an
     * UnknownEnumValue fallback.
     */
    public enum DeviceType {
        Disk("DISK"),
        Appliance("APPLIANCE"),
        UnknownEnumValue(null);

        private static final Logger LOG = LoggerFactory.getLogger(DeviceType.class);

        private final String value;

        private static Map<String, DeviceType> map = new HashMap<>();

        static {
            for (DeviceType v : DeviceType.values()) {
                if (v != UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }
        }

        DeviceType(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return this.value;
        }

        @JsonCreator
        public static DeviceType create(String key) {
            // For example, "DISK" returns Disk. Any other string, or null, logs a warning and
            // gives UnknownEnumValue.
            if (map.containsKey(key)) {
                return map.get(key);
            }
            LOG.warn("Received unknown value '{}' for enum 'DeviceType', returning UnknownEnumValue", key);
            return UnknownEnumValue;
        }

    }

    /**
     * Because withPrefix is empty, Jackson looks for builder methods named exactly like the JSON
     * properties, such as id(String), rather than withId(String).
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("id")
        private String id;
        @JsonProperty("uploadBucketName")
        private String uploadBucketName;
        @JsonProperty("displayName")
        private String displayName;
        @JsonProperty("label")
        private String label;
        @JsonProperty("deviceType")
        private DeviceType deviceType;
        @JsonProperty("creationTime")
        private Date creationTime;
        @JsonProperty("lifecycleState")
        private LifecycleState lifecycleState;
        @JsonProperty("freeformTags")
        private Map<String, String> freeformTags;
        @JsonProperty("definedTags")
        private Map<String, Map<String, Object>> definedTags;

        /**
         * Every setter records its property name even when the argument is null. This lets "set to
         * null" be told apart from "never set". Calling a setter twice keeps one entry, since the
         * record is a set.
         */
        public TransferJobSummary.Builder id(String id) {
            this.id = id;
            this.__explicitlySet__.add("id");
            return this;
        }

        public TransferJobSummary.Builder uploadBucketName(String uploadBucketName) {
            this.uploadBucketName = uploadBucketName;
            this.__explicitlySet__.add("uploadBucketName");
            return this;
        }

        public TransferJobSummary.Builder displayName(String displayName) {
            this.displayName = displayName;
            this.__explicitlySet__.add("displayName");
            return this;
        }

        public TransferJobSummary.Builder label(String label) {
            this.label = label;
            this.__explicitlySet__.add("label");
            return this;
        }

        public TransferJobSummary.Builder deviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
            this.__explicitlySet__.add("deviceType");
            return this;
        }

        public TransferJobSummary.Builder creationTime(Date creationTime) {
            this.creationTime = creationTime;
            this.__explicitlySet__.add("creationTime");
            return this;
        }

        public TransferJobSummary.Builder lifecycleState(LifecycleState lifecycleState) {
            this.lifecycleState = lifecycleState;
            this.__explicitlySet__.add("lifecycleState");
            return this;
        }

        public TransferJobSummary.Builder freeformTags(Map<String, String> freeformTags) {
            this.freeformTags = freeformTags;
            this.__explicitlySet__.add("freeformTags");
            return this;
        }

        public TransferJobSummary.Builder definedTags(Map<String, Map<String, Object>> definedTags) {
            this.definedTags = definedTags;
            this.__explicitlySet__.add("definedTags");
            return this;
        }

        /**
         * This builder's own record of set properties. It is separate from any built instance
         * until build() copies it across.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        public TransferJobSummary build() {
            TransferJobSummary __instance__ = new TransferJobSummary(this.id,
                    this.uploadBucketName,
                    this.displayName,
                    this.label,
                    this.deviceType,
                    this.creationTime,
                    this.lifecycleState,
                    this.freeformTags,
                    this.definedTags);
            // Without this step the built object would report no explicitly set properties, and a
            // filter reading the set could not tell which ones were set.
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public TransferJobSummary.Builder copy(TransferJobSummary o) {
            // Calling all nine setters adds all nine names to the builder's record. Values are
            // passed by reference, so the tag maps are shared with o rather than duplicated.
            TransferJobSummary.Builder copiedBuilder = id(o.getId())
                    .uploadBucketName(o.getUploadBucketName())
                    .displayName(o.getDisplayName())
                    .label(o.getLabel())
                    .deviceType(o.getDeviceType())
                    .creationTime(o.getCreationTime())
                    .lifecycleState(o.getLifecycleState())
                    .freeformTags(o.getFreeformTags())
                    .definedTags(o.getDefinedTags());
            // Trims the record back to what o had explicitly set. For example, if o was built with
            // only id and label, the nine names shrink to {id, label}. Any name set on this
            // builder before copy() but not set on o is dropped as well.
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }
    }
}
