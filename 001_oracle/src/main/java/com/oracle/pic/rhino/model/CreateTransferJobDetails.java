/*
 * Describes a transfer job to create: compartment, upload bucket, name, device type and tags. The
 * nested DeviceType enum converts between Java constants and the upper-case strings used on the
 * wire. The Builder is the path both Jackson and callers use to build the immutable object.
 */
package com.oracle.pic.rhino.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.Map;

/**
 * What a new transfer job is created with.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = CreateTransferJobDetails.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class CreateTransferJobDetails {
    @JsonProperty("compartmentId")
    String compartmentId;
    @JsonProperty("uploadBucketName")
    String uploadBucketName;
    @JsonProperty("displayName")
    String displayName;
    /**
     * Written to JSON as the enum's getValue string, such as "DISK", not as the constant name
     * Disk.
     */
    @JsonProperty("deviceType")
    DeviceType deviceType;
    @JsonProperty("freeformTags")
    Map<String, String> freeformTags;
    @JsonProperty("definedTags")
    Map<String, Map<String, Object>> definedTags;

    /**
     * Each constant carries its wire string. UnknownEnumValue carries null and stands for any
     * string that create cannot match.
     */
    public enum DeviceType {
        Disk("DISK"),
        Appliance("APPLIANCE"),
        UnknownEnumValue(null);

        private final String value;
        /**
         * Maps each wire string to its constant. It is filled once, when the enum class loads, and
         * after that it is only read.
         */
        private static final java.util.Map<String, DeviceType> MAP = new java.util.HashMap<>();

        static {
            for (DeviceType v : DeviceType.values()) {
                // UnknownEnumValue is skipped so that no null key enters the map. A null input is
                // handled separately in create.
                if (v != UnknownEnumValue) {
                    MAP.put(v.getValue(), v);
                }
            }
        }

        DeviceType(String value) {
            this.value = value;
        }

        /**
         * JsonValue makes Jackson write whatever getValue returns, so UnknownEnumValue is written
         * as JSON null.
         */
        @com.fasterxml.jackson.annotation.JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Values the client does not know map to UnknownEnumValue instead of failing.
         */
        @com.fasterxml.jackson.annotation.JsonCreator
        public static DeviceType create(String key) {
            // Upper-casing with Locale.ROOT makes the match ignore case and not depend on the
            // default locale. For example, "appliance" becomes "APPLIANCE" and maps to Appliance,
            // while "tape" finds no entry and ends as UnknownEnumValue.
            DeviceType v = key == null ? null : MAP.get(key.toUpperCase(java.util.Locale.ROOT));
            return v == null ? UnknownEnumValue : v;
        }
    }

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        public Builder() {
        }

        /**
         * Takes every property of o, so single properties can then be replaced.
         */
        public Builder copy(CreateTransferJobDetails o) {
            // deviceType is passed on as the same enum constant, and both tag maps are passed on
            // by reference.
            return this
                    .compartmentId(o.getCompartmentId())
                    .uploadBucketName(o.getUploadBucketName())
                    .displayName(o.getDisplayName())
                    .deviceType(o.getDeviceType())
                    .freeformTags(o.getFreeformTags())
                    .definedTags(o.getDefinedTags());
        }
    }
}
