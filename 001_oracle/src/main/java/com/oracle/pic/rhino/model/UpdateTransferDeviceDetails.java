/*
 * Carries the state a disk should move to, as JSON. Its nested enum lists only three target
 * states, and any other string reads as UnknownEnumValue instead of an error. Jackson builds an
 * instance through the Lombok Builder, whose setter names have no prefix.
 */
package com.oracle.pic.rhino.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * The state a disk moves to.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = UpdateTransferDeviceDetails.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class UpdateTransferDeviceDetails {
    @JsonProperty("lifecycleState")
    LifecycleState lifecycleState;

    /**
     * This is a smaller set than TransferDeviceSummary.LifecycleState. For example, "ACTIVE" is
     * valid there but becomes UnknownEnumValue here.
     */
    public enum LifecycleState {
        Preparing("PREPARING"),
        Ready("READY"),
        Cancelled("CANCELLED"),
        UnknownEnumValue(null);

        private final String value;
        /**
         * The map is filled in the static block below, once every constant has been constructed.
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
            // For example, "ready" becomes "READY" and yields Ready, while "Complete" yields
            // UnknownEnumValue because this enum does not list it.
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
        public Builder copy(UpdateTransferDeviceDetails o) {
            // This copies the single property and nothing more.
            return this
                    .lifecycleState(o.getLifecycleState());
        }
    }
}
