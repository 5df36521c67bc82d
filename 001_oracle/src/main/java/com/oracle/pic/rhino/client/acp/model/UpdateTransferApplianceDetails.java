/*
 * Carries the editable fields of a transfer appliance: lifecycle state, serial number, workflow
 * id, both tracking numbers and a test flag. It declares its own LifecycleState enum, whose
 * constants match those in TransferAppliance but which is a distinct type. Jackson binds it
 * through the Lombok-generated builder, and copy seeds a builder from an existing instance.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * Changes to a transfer appliance; unset properties stay as they are.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = UpdateTransferApplianceDetails.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class UpdateTransferApplianceDetails {
    /**
     * Typed by the nested enum below, not by TransferAppliance.LifecycleState, so assigning one
     * from the other needs getValue and create.
     */
    @JsonProperty("lifecycleState")
    LifecycleState lifecycleState;
    @JsonProperty("serialNumber")
    String serialNumber;
    @JsonProperty("workflowId")
    String workflowId;
    @JsonProperty("deliveryTrackingNumber")
    String deliveryTrackingNumber;
    @JsonProperty("returnDeliveryTrackingNumber")
    String returnDeliveryTrackingNumber;
    @JsonProperty("testFlag")
    String testFlag;

    /**
     * Same wire strings as TransferAppliance.LifecycleState; a constant added to one is not added
     * to the other.
     */
    public enum LifecycleState {
        Requested("REQUESTED"),
        OraclePreparing("ORACLE_PREPARING"),
        Shipping("SHIPPING"),
        Delivered("DELIVERED"),
        Preparing("PREPARING"),
        Finalized("FINALIZED"),
        ReturnShipped("RETURN_SHIPPED"),
        OracleReceived("ORACLE_RECEIVED"),
        Processing("PROCESSING"),
        Complete("COMPLETE"),
        CustomerNeverReceived("CUSTOMER_NEVER_RECEIVED"),
        OracleNeverReceived("ORACLE_NEVER_RECEIVED"),
        Cancelled("CANCELLED"),
        Deleted("DELETED"),
        Rejected("REJECTED"),
        Error("ERROR"),
        UnknownEnumValue(null);

        private final String value;
        /**
         * Created before the static block runs, because it is declared after the constants and
         * above the block.
         */
        private static final java.util.Map<String, LifecycleState> MAP = new java.util.HashMap<>();

        static {
            for (LifecycleState v : LifecycleState.values()) {
                // UnknownEnumValue carries a null value, so it is kept out of the lookup map.
                if (v != UnknownEnumValue) {
                    MAP.put(v.getValue(), v);
                }
            }
        }

        LifecycleState(String value) {
            this.value = value;
        }

        /**
         * The wire string Jackson writes; UnknownEnumValue serializes as JSON null.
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
            // "complete" upper-cases with Locale.ROOT to "COMPLETE" and resolves to Complete; null
            // or an unlisted string such as "PAUSED" returns UnknownEnumValue.
            LifecycleState v = key == null ? null : MAP.get(key.toUpperCase(java.util.Locale.ROOT));
            return v == null ? UnknownEnumValue : v;
        }
    }

    /**
     * Jackson calls builder methods named exactly like the properties, such as serialNumber(...).
     */
    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        /**
         * Public no-argument constructor through which Jackson creates the builder.
         */
        public Builder() {
        }

        /**
         * Takes every property of o, so single properties can then be replaced.
         */
        public Builder copy(UpdateTransferApplianceDetails o) {
            // Copies all six properties of o; a null o fails with NullPointerException at the
            // first getter.
            return this
                    .lifecycleState(o.getLifecycleState())
                    .serialNumber(o.getSerialNumber())
                    .workflowId(o.getWorkflowId())
                    .deliveryTrackingNumber(o.getDeliveryTrackingNumber())
                    .returnDeliveryTrackingNumber(o.getReturnDeliveryTrackingNumber())
                    .testFlag(o.getTestFlag());
        }
    }
}
