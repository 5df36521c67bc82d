/*
 * Holds one appliance export job as read from or sent as JSON: its identifiers, bucket and display
 * name, appliance shipping details, the two tie values, a test flag, tags and a lifecycle state.
 * Lombok generates the getters, the all-args constructor and the builder methods. Jackson builds
 * instances only by calling builder methods named after each JSON property. The nested
 * LifecycleState maps wire strings to constants and falls back to UnknownEnumValue, and copy lets
 * a caller start a builder from an existing job.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.Date;
import java.util.Map;

/**
 * An appliance export job as the admin (ACP) service sees it.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = ApplianceExportJob.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class ApplianceExportJob {
    @JsonProperty("id")
    String id;
    @JsonProperty("tenantId")
    String tenantId;
    @JsonProperty("compartmentId")
    String compartmentId;
    @JsonProperty("bucketName")
    String bucketName;
    @JsonProperty("displayName")
    String displayName;
    @JsonProperty("creationTime")
    Date creationTime;
    @JsonProperty("applianceSerialNumber")
    String applianceSerialNumber;
    @JsonProperty("applianceDeliveryVendor")
    String applianceDeliveryVendor;
    @JsonProperty("applianceDeliveryTrackingNumber")
    String applianceDeliveryTrackingNumber;
    @JsonProperty("applianceReturnDeliveryTrackingNumber")
    String applianceReturnDeliveryTrackingNumber;
    @JsonProperty("sendingSecurityTie")
    String sendingSecurityTie;
    @JsonProperty("receivingSecurityTie")
    String receivingSecurityTie;
    @JsonProperty("testFlag")
    String testFlag;
    @JsonProperty("lifecycleState")
    LifecycleState lifecycleState;
    @JsonProperty("lifecycleStateDetails")
    String lifecycleStateDetails;
    /**
     * Flat string-to-string tags; definedTags below adds one more level of nesting, with Object
     * values.
     */
    @JsonProperty("freeformTags")
    Map<String, String> freeformTags;
    @JsonProperty("definedTags")
    Map<String, Map<String, Object>> definedTags;

    /**
     * Constants are matched by their upper-case wire string; UnknownEnumValue has no wire string
     * and stands in for anything not listed.
     */
    public enum LifecycleState {
        Creating("CREATING"),
        Active("ACTIVE"),
        Inprogress("INPROGRESS"),
        Succeeded("SUCCEEDED"),
        Failed("FAILED"),
        Cancelled("CANCELLED"),
        Deleted("DELETED"),
        UnknownEnumValue(null);

        private final String value;
        /**
         * Filled by the static block below, which runs after every constant has been built, so
         * values() is complete when the loop reads it.
         */
        private static final java.util.Map<String, LifecycleState> MAP = new java.util.HashMap<>();

        static {
            for (LifecycleState v : LifecycleState.values()) {
                // UnknownEnumValue is skipped because its value is null, which keeps the map to
                // real wire strings only.
                if (v != UnknownEnumValue) {
                    MAP.put(v.getValue(), v);
                }
            }
        }

        LifecycleState(String value) {
            this.value = value;
        }

        /**
         * Jackson writes this string when serializing, so UnknownEnumValue goes out as JSON null.
         */
        @com.fasterxml.jackson.annotation.JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Values the client does not know map to UnknownEnumValue instead of failing.
         */
        @com.fasterxml.jackson.annotation.JsonCreator
        public static LifecycleState create(String key) {
            // The key is upper-cased with Locale.ROOT, so "inprogress" becomes Inprogress whatever
            // the default locale is; a null key or an unlisted string such as "PAUSED" gives
            // UnknownEnumValue, never null.
            LifecycleState v = key == null ? null : MAP.get(key.toUpperCase(java.util.Locale.ROOT));
            return v == null ? UnknownEnumValue : v;
        }
    }

    /**
     * An empty prefix makes Jackson call builder methods named exactly like the properties, such
     * as id(...) and lifecycleState(...).
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        /**
         * Public no-argument constructor that Jackson uses to create the builder before setting
         * properties; Lombok adds the property methods and build() to this class.
         */
        public Builder() {
        }

        /**
         * Takes every property of o, so single properties can then be replaced.
         */
        public Builder copy(ApplianceExportJob o) {
            // Getters hand over references, so the Date and both tag maps are shared with o, not
            // duplicated; a null o throws NullPointerException at the first getter.
            return this
                    .id(o.getId())
                    .tenantId(o.getTenantId())
                    .compartmentId(o.getCompartmentId())
                    .bucketName(o.getBucketName())
                    .displayName(o.getDisplayName())
                    .creationTime(o.getCreationTime())
                    .applianceSerialNumber(o.getApplianceSerialNumber())
                    .applianceDeliveryVendor(o.getApplianceDeliveryVendor())
                    .applianceDeliveryTrackingNumber(o.getApplianceDeliveryTrackingNumber())
                    .applianceReturnDeliveryTrackingNumber(o.getApplianceReturnDeliveryTrackingNumber())
                    .sendingSecurityTie(o.getSendingSecurityTie())
                    .receivingSecurityTie(o.getReceivingSecurityTie())
                    .testFlag(o.getTestFlag())
                    .lifecycleState(o.getLifecycleState())
                    .lifecycleStateDetails(o.getLifecycleStateDetails())
                    .freeformTags(o.getFreeformTags())
                    .definedTags(o.getDefinedTags());
        }
    }
}
