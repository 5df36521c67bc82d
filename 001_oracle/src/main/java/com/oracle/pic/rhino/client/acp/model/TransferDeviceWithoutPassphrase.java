/*
 * Immutable Jackson-mapped view of a transfer device: its label, serial number, iSCSI IQN,
 * lifecycle and tracking states, attached package label and upload status log URI, with no
 * passphrase field. Two nested enums map wire strings to constants and fall back to
 * UnknownEnumValue for strings they do not know, so unseen states do not fail parsing. The nested
 * Builder gathers values and records the name of each property it is given, and build() passes
 * both the values and the names to the instance. Jackson deserializes through that Builder, and
 * serialization uses the "explicitlySetFilter" filter id, which needs a matching provider on the
 * mapper.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * I'm a POJO that exposes information about an existing TransferDevice to the client
 */
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"transferDeviceLabel", "serialNumber", "iscsiIQN", "lifecycleState", "trackingState", "attachedTransferPackageLabel", "uploadStatusLogUri"})))
@Getter
@ToString
@EqualsAndHashCode
@JsonFilter("explicitlySetFilter")
@JsonDeserialize(builder = TransferDeviceWithoutPassphrase.Builder.class)
public final class TransferDeviceWithoutPassphrase {
    @JsonProperty("transferDeviceLabel")
    private final String transferDeviceLabel;

    @JsonProperty("serialNumber")
    private final String serialNumber;

    @JsonProperty("iscsiIQN")
    private final String iscsiIQN;

    // Each constant holds the exact upper-case string used in JSON, and its Java name differs from
    // that string, so both directions go through value rather than name().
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
        /**
         * Holds a null value, so it is kept out of the lookup map and serializes as null.
         */
        UnknownEnumValue(null);

        LifecycleState(String value) {
            this.value = value;
        }

        /**
         * Jackson writes the constant as this string, so Ready becomes "READY".
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * Lookup is exact and case-sensitive. "COMPLETE" gives Complete, while "complete", an
         * unseen state or null misses the map, logs a warning and returns UnknownEnumValue instead
         * of throwing.
         */
        @JsonCreator
        public static LifecycleState create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            LOG.warn("Received unknown value '{}' for enum 'LifecycleState', returning UnknownEnumValue", key);
            return UnknownEnumValue;
        }

        private static final Logger LOG = LoggerFactory.getLogger(LifecycleState.class);
        private final String value;
        /**
         * Built once in the static block, which runs after every constant exists, so values() is
         * complete when it is read.
         */
        private static Map<String, LifecycleState> map;

        static {
            map = new HashMap<>();
            for (LifecycleState v : LifecycleState.values()) {
                // Skipping UnknownEnumValue keeps a null key out of the map, so create(null) takes
                // the warning path instead of a lookup hit.
                if (v != UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }
        }
    }

    @JsonProperty("lifecycleState")
    private final LifecycleState lifecycleState;

    // Uses the same string mapping and fallback scheme as LifecycleState, for the device's
    // check-in status; "CHECKED_OUT" gives CheckedOut.
    public enum TrackingState {
        Untracked("UNTRACKED"),
        CheckedIn("CHECKED_IN"),
        CheckedOut("CHECKED_OUT"),
        UnknownEnumValue(null);

        TrackingState(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        /**
         * An unlisted string such as "LOST" logs a warning and returns UnknownEnumValue.
         */
        @JsonCreator
        public static TrackingState create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            LOG.warn("Received unknown value '{}' for enum 'TrackingState', returning UnknownEnumValue", key);
            return UnknownEnumValue;
        }

        private static final Logger LOG = LoggerFactory.getLogger(TrackingState.class);
        private final String value;
        private static Map<String, TrackingState> map;

        static {
            map = new HashMap<>();
            for (TrackingState v : TrackingState.values()) {
                if (v != UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }
        }
    }

    @JsonProperty("trackingState")
    private final TrackingState trackingState;

    @JsonProperty("attachedTransferPackageLabel")
    private final String attachedTransferPackageLabel;

    @JsonProperty("uploadStatusLogUri")
    private final String uploadStatusLogUri;

    // Names of properties given through the Builder. Lombok's equals, hashCode and toString
    // include this set, so objects with equal values but different sets compare unequal.
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("transferDeviceLabel")
        private String transferDeviceLabel;

        /**
         * Every setter marks its property as explicit, including when the value passed is null.
         */
        public TransferDeviceWithoutPassphrase.Builder transferDeviceLabel(String transferDeviceLabel) {
            this.transferDeviceLabel = transferDeviceLabel;
            this.__explicitlySet__.add("transferDeviceLabel");
            return this;
        }

        @JsonProperty("serialNumber")
        private String serialNumber;

        public TransferDeviceWithoutPassphrase.Builder serialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            this.__explicitlySet__.add("serialNumber");
            return this;
        }

        @JsonProperty("iscsiIQN")
        private String iscsiIQN;

        public TransferDeviceWithoutPassphrase.Builder iscsiIQN(String iscsiIQN) {
            this.iscsiIQN = iscsiIQN;
            this.__explicitlySet__.add("iscsiIQN");
            return this;
        }

        @JsonProperty("lifecycleState")
        private LifecycleState lifecycleState;

        /**
         * Takes the enum constant rather than its string, because Jackson converts incoming text
         * through the enum's create method before calling this.
         */
        public TransferDeviceWithoutPassphrase.Builder lifecycleState(LifecycleState lifecycleState) {
            this.lifecycleState = lifecycleState;
            this.__explicitlySet__.add("lifecycleState");
            return this;
        }

        @JsonProperty("trackingState")
        private TrackingState trackingState;

        public TransferDeviceWithoutPassphrase.Builder trackingState(TrackingState trackingState) {
            this.trackingState = trackingState;
            this.__explicitlySet__.add("trackingState");
            return this;
        }

        @JsonProperty("attachedTransferPackageLabel")
        private String attachedTransferPackageLabel;

        public TransferDeviceWithoutPassphrase.Builder attachedTransferPackageLabel(String attachedTransferPackageLabel) {
            this.attachedTransferPackageLabel = attachedTransferPackageLabel;
            this.__explicitlySet__.add("attachedTransferPackageLabel");
            return this;
        }

        @JsonProperty("uploadStatusLogUri")
        private String uploadStatusLogUri;

        public TransferDeviceWithoutPassphrase.Builder uploadStatusLogUri(String uploadStatusLogUri) {
            this.uploadStatusLogUri = uploadStatusLogUri;
            this.__explicitlySet__.add("uploadStatusLogUri");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public TransferDeviceWithoutPassphrase build() {
            TransferDeviceWithoutPassphrase __instance__ = new TransferDeviceWithoutPassphrase(this.transferDeviceLabel, this.serialNumber, this.iscsiIQN, this.lifecycleState, this.trackingState, this.attachedTransferPackageLabel, this.uploadStatusLogUri);
            // The constructor leaves the set empty, so the names are copied in after construction.
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public TransferDeviceWithoutPassphrase.Builder copy(TransferDeviceWithoutPassphrase o) {this.transferDeviceLabel(o.getTransferDeviceLabel()).serialNumber(o.getSerialNumber()).iscsiIQN(o.getIscsiIQN()).lifecycleState(o.getLifecycleState()).trackingState(o.getTrackingState()).attachedTransferPackageLabel(o.getAttachedTransferPackageLabel()).uploadStatusLogUri(o.getUploadStatusLogUri());
            // The setter chain above marks all seven properties, and retainAll cuts that back to
            // o's set. For example, copying an object built with only lifecycleState and
            // trackingState leaves just those two marked, though all seven values are taken.
            this.__explicitlySet__.retainAll(o.__explicitlySet__);
            return this;
        }
    }

    // Returns a new Builder with no values and an empty explicit set.
    public static TransferDeviceWithoutPassphrase.Builder builder() {
        return new TransferDeviceWithoutPassphrase.Builder();
    }
}
