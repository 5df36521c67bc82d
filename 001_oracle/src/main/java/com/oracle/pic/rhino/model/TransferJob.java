/*
 * Carries a transfer job to and from JSON. The job holds its ids, tags and the labels of the
 * appliances, packages and disks attached to it, and it has two nested enums for its lifecycle
 * state and device type. Jackson reads an instance by calling the Lombok Builder setters, which
 * are matched to JSON names with no prefix, and then build(), so a built job cannot change. Both
 * enums share one rule: the wire value is the upper-case string, reading ignores case, and a
 * string that is not listed becomes UnknownEnumValue instead of an error.
 */
package com.oracle.pic.rhino.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A transfer job: one upload bucket in one compartment, with the packages, disks and appliances attached to it.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = TransferJob.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class TransferJob {
    @JsonProperty("id")
    String id;
    @JsonProperty("compartmentId")
    String compartmentId;
    @JsonProperty("uploadBucketName")
    String uploadBucketName;
    @JsonProperty("displayName")
    String displayName;
    @JsonProperty("label")
    String label;
    @JsonProperty("creationTime")
    Date creationTime;
    @JsonProperty("deviceType")
    DeviceType deviceType;
    @JsonProperty("lifecycleState")
    LifecycleState lifecycleState;
    /**
     * The attached appliances, packages and disks appear only as label strings. Any of these lists
     * is null when the JSON omits it.
     */
    @JsonProperty("attachedTransferApplianceLabels")
    List<String> attachedTransferApplianceLabels;
    @JsonProperty("attachedTransferPackageLabels")
    List<String> attachedTransferPackageLabels;
    @JsonProperty("attachedTransferDeviceLabels")
    List<String> attachedTransferDeviceLabels;
    @JsonProperty("freeformTags")
    Map<String, String> freeformTags;
    /**
     * Each defined tag is a namespace mapped to its own key and value map, so a value can be any
     * JSON type Jackson reads into Object.
     */
    @JsonProperty("definedTags")
    Map<String, Map<String, Object>> definedTags;

    /**
     * These are the only states a job can report. Any other string, or null, is read as
     * UnknownEnumValue, and that constant writes back as JSON null.
     */
    public enum LifecycleState {
        Initiated("INITIATED"),
        Preparing("PREPARING"),
        Active("ACTIVE"),
        Deleted("DELETED"),
        Closed("CLOSED"),
        UnknownEnumValue(null);

        private final String value;
        /**
         * This map is filled after the constants exist, in the static block below, because the
         * constructor runs before the field is initialised.
         */
        private static final java.util.Map<String, LifecycleState> MAP = new java.util.HashMap<>();

        static {
            for (LifecycleState v : LifecycleState.values()) {
                if (v != UnknownEnumValue) {
                    MAP.put(v.getValue(), v);
                }
            }
        }

        LifecycleState(String value) {
            this.value = value;
        }

        @com.fasterxml.jackson.annotation.JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Values the client does not know map to UnknownEnumValue instead of failing.
         */
        @com.fasterxml.jackson.annotation.JsonCreator
        public static LifecycleState create(String key) {
            // For example, "closed" upper-cases to "CLOSED" and yields Closed, while "OPEN" is not
            // in the map and yields UnknownEnumValue.
            LifecycleState v = key == null ? null : MAP.get(key.toUpperCase(java.util.Locale.ROOT));
            return v == null ? UnknownEnumValue : v;
        }
    }

    /**
     * This enum uses the same string mapping as LifecycleState. It is a separate type from the
     * DeviceType in UpdateTransferJobDetails, even though both list the same strings.
     */
    public enum DeviceType {
        Disk("DISK"),
        Appliance("APPLIANCE"),
        UnknownEnumValue(null);

        private final String value;
        private static final java.util.Map<String, DeviceType> MAP = new java.util.HashMap<>();

        static {
            for (DeviceType v : DeviceType.values()) {
                if (v != UnknownEnumValue) {
                    MAP.put(v.getValue(), v);
                }
            }
        }

        DeviceType(String value) {
            this.value = value;
        }

        @com.fasterxml.jackson.annotation.JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Values the client does not know map to UnknownEnumValue instead of failing.
         */
        @com.fasterxml.jackson.annotation.JsonCreator
        public static DeviceType create(String key) {
            // For example, "appliance" upper-cases to "APPLIANCE" and yields Appliance, while a
            // null key never reaches the map and yields UnknownEnumValue.
            DeviceType v = key == null ? null : MAP.get(key.toUpperCase(java.util.Locale.ROOT));
            return v == null ? UnknownEnumValue : v;
        }
    }

    /**
     * With withPrefix "", Jackson matches each JSON name directly to the Lombok setter of the same
     * name, such as compartmentId(...). ignoreUnknown is repeated here because the builder, not
     * the class, receives the properties.
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        public Builder() {
        }

        /**
         * Takes every property of o, so single properties can then be replaced.
         */
        public Builder copy(TransferJob o) {
            // No new list, map or Date is made here, so the copy shares the same label lists, tag
            // maps and creationTime objects as o.
            return this
                    .id(o.getId())
                    .compartmentId(o.getCompartmentId())
                    .uploadBucketName(o.getUploadBucketName())
                    .displayName(o.getDisplayName())
                    .label(o.getLabel())
                    .creationTime(o.getCreationTime())
                    .deviceType(o.getDeviceType())
                    .lifecycleState(o.getLifecycleState())
                    .attachedTransferApplianceLabels(o.getAttachedTransferApplianceLabels())
                    .attachedTransferPackageLabels(o.getAttachedTransferPackageLabels())
                    .attachedTransferDeviceLabels(o.getAttachedTransferDeviceLabels())
                    .freeformTags(o.getFreeformTags())
                    .definedTags(o.getDefinedTags());
        }
    }
}
