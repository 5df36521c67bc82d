/*
 * Describes an entitlement: its identifiers, the tenant and compartment, the requestor's name and
 * email, its state and its creation time. The nested LifecycleState enum converts the service's
 * state strings and falls back to UnknownEnumValue. TransferApplianceEntitlementSummary reuses
 * that enum, so a state parsed by one type can be compared directly with the other.
 */
package com.oracle.pic.rhino.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.Date;

/**
 * The right of a tenancy to order transfer appliances.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = TransferApplianceEntitlement.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class TransferApplianceEntitlement {
    @JsonProperty("id")
    String id;
    /**
     * tenantId and compartmentId are separate strings, and nothing here relates one to the other.
     */
    @JsonProperty("tenantId")
    String tenantId;
    @JsonProperty("compartmentId")
    String compartmentId;
    @JsonProperty("displayName")
    String displayName;
    @JsonProperty("requestorName")
    String requestorName;
    @JsonProperty("requestorEmail")
    String requestorEmail;
    /**
     * Typed with the nested enum, the same type that the summary's lifecycleState field uses.
     */
    @JsonProperty("lifecycleState")
    LifecycleState lifecycleState;
    @JsonProperty("creationTime")
    Date creationTime;

    /**
     * Four known states plus UnknownEnumValue, which stands for any string the client cannot
     * match.
     */
    public enum LifecycleState {
        Creating("CREATING"),
        Active("ACTIVE"),
        Inactive("INACTIVE"),
        Deleted("DELETED"),
        UnknownEnumValue(null);

        private final String value;
        /**
         * Maps each wire string to its constant. Because the map is static, all entitlement
         * objects share it, and it is only read after the class loads.
         */
        private static final java.util.Map<String, LifecycleState> MAP = new java.util.HashMap<>();

        static {
            for (LifecycleState v : LifecycleState.values()) {
                // Only the constants with a wire string go into the map. UnknownEnumValue's null
                // would otherwise become a key.
                if (v != UnknownEnumValue) {
                    MAP.put(v.getValue(), v);
                }
            }
        }

        LifecycleState(String value) {
            this.value = value;
        }

        /**
         * Jackson writes getValue, so Inactive is written as "INACTIVE" and UnknownEnumValue as
         * null.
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
            // Example: "active" becomes "ACTIVE" and maps to Active, while "SUSPENDED" is not in
            // MAP and yields UnknownEnumValue. The Locale.ROOT argument keeps this result the same
            // under every default locale.
            LifecycleState v = key == null ? null : MAP.get(key.toUpperCase(java.util.Locale.ROOT));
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
        public Builder copy(TransferApplianceEntitlement o) {
            // Passes on all eight properties, so copy followed by lifecycleState(...) gives the
            // same entitlement with only its state changed.
            return this
                    .id(o.getId())
                    .tenantId(o.getTenantId())
                    .compartmentId(o.getCompartmentId())
                    .displayName(o.getDisplayName())
                    .requestorName(o.getRequestorName())
                    .requestorEmail(o.getRequestorEmail())
                    .lifecycleState(o.getLifecycleState())
                    .creationTime(o.getCreationTime());
        }
    }
}
