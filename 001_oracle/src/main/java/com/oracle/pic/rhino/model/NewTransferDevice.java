/*
 * Represents a disk as returned just after it is created: its identity, its state, the job it
 * belongs to, its creation time and its encryptionPassphrase. The nested LifecycleState enum maps
 * the service's upper-case state strings to constants and falls back to UnknownEnumValue. Jackson
 * turns the response into this immutable object through the Builder.
 */
package com.oracle.pic.rhino.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import java.util.Date;

/**
 * A disk just created; the only time the service returns its encryption passphrase.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = NewTransferDevice.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class NewTransferDevice {
    @JsonProperty("label")
    String label;
    @JsonProperty("serialNumber")
    String serialNumber;
    @JsonProperty("iscsiIQN")
    String iscsiIQN;
    /**
     * Typed with this class's own LifecycleState enum, not with TransferDevice's.
     */
    @JsonProperty("lifecycleState")
    LifecycleState lifecycleState;
    @JsonProperty("transferJobId")
    String transferJobId;
    @JsonProperty("creationTime")
    Date creationTime;
    /**
     * No other disk type here declares this property; TransferDevice has no field for it.
     */
    @JsonProperty("encryptionPassphrase")
    String encryptionPassphrase;

    /**
     * Uses the same constants and strings as TransferDevice.LifecycleState, but is a separate
     * type. A state moves from one to the other through getValue and the other enum's create, for
     * example Ready, then "READY", then TransferDevice.LifecycleState.Ready.
     */
    public enum LifecycleState {
        Preparing("PREPARING"),
        Ready("READY"),
        Packaged("PACKAGED"),
        Active("ACTIVE"),
        Processing("PROCESSING"),
        Complete("COMPLETE"),
        Missing("MISSING"),
        Error("ERROR"),
        Deleted("DELETED"),
        Cancelled("CANCELLED"),
        UnknownEnumValue(null);

        private final String value;
        /**
         * Filled by the static block below. Java runs that block after all constants exist, so
         * values() is already complete.
         */
        private static final java.util.Map<String, LifecycleState> MAP = new java.util.HashMap<>();

        static {
            for (LifecycleState v : LifecycleState.values()) {
                // UnknownEnumValue has a null value, so it is kept out of the map.
                if (v != UnknownEnumValue) {
                    MAP.put(v.getValue(), v);
                }
            }
        }

        LifecycleState(String value) {
            this.value = value;
        }

        /**
         * Jackson writes this string, so Ready appears as "READY" and UnknownEnumValue appears as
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
            // Example: "missing" becomes "MISSING" and maps to Missing. "LOST" is not in MAP, so v
            // is null and UnknownEnumValue is returned. A null key skips the lookup entirely.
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
        public Builder copy(NewTransferDevice o) {
            // encryptionPassphrase is passed to the new builder too, so a copied object still
            // holds it.
            return this
                    .label(o.getLabel())
                    .serialNumber(o.getSerialNumber())
                    .iscsiIQN(o.getIscsiIQN())
                    .lifecycleState(o.getLifecycleState())
                    .transferJobId(o.getTransferJobId())
                    .creationTime(o.getCreationTime())
                    .encryptionPassphrase(o.getEncryptionPassphrase());
        }
    }
}
