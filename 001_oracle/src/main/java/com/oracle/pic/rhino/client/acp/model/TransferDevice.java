/*
 * Immutable holder for eight device properties, including two state enums, which Jackson reads
 * from JSON through the nested Builder. Each Builder setter stores its value and records the
 * property name. The build method copies those names into the new instance, and equals, hashCode
 * and toString cover them alongside the values. The two nested enums map wire strings to
 * constants. A static block fills a lookup map when each enum class initializes, create looks
 * strings up during deserialization, and getValue writes the wire string back out. A string that
 * is not in the map becomes UnknownEnumValue, with a logged warning, instead of causing a failure.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonDeserialize(
        builder = TransferDevice.Builder.class
)
@JsonFilter("explicitlySetFilter")
public final class TransferDevice {
    @JsonProperty("transferDeviceLabel")
    private final String transferDeviceLabel;
    @JsonProperty("serialNumber")
    private final String serialNumber;
    @JsonProperty("iscsiIQN")
    private final String iscsiIQN;
    @JsonProperty("lifecycleState")
    private final LifecycleState lifecycleState;
    @JsonProperty("trackingState")
    private final TrackingState trackingState;
    @JsonProperty("encryptionPassphrase")
    private final String encryptionPassphrase;
    @JsonProperty("attachedTransferPackageLabel")
    private final String attachedTransferPackageLabel;
    @JsonProperty("uploadStatusLogUri")
    private final String uploadStatusLogUri;
    /**
     * Property names set through Builder. It is empty after the constructor and filled only by
     * build.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__;

    public static TransferDevice.Builder builder() {
        return new TransferDevice.Builder();
    }

    @ConstructorProperties({"transferDeviceLabel", "serialNumber", "iscsiIQN", "lifecycleState", "trackingState", "encryptionPassphrase", "attachedTransferPackageLabel", "uploadStatusLogUri"})
    public TransferDevice(String transferDeviceLabel, String serialNumber, String iscsiIQN, LifecycleState lifecycleState, TrackingState trackingState, String encryptionPassphrase, String attachedTransferPackageLabel, String uploadStatusLogUri) {
        this.__explicitlySet__ = new HashSet();
        this.transferDeviceLabel = transferDeviceLabel;
        this.serialNumber = serialNumber;
        this.iscsiIQN = iscsiIQN;
        this.lifecycleState = lifecycleState;
        this.trackingState = trackingState;
        this.encryptionPassphrase = encryptionPassphrase;
        this.attachedTransferPackageLabel = attachedTransferPackageLabel;
        this.uploadStatusLogUri = uploadStatusLogUri;
    }

    public String getTransferDeviceLabel() {
        return this.transferDeviceLabel;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public String getIscsiIQN() {
        return this.iscsiIQN;
    }

    /**
     * Can be UnknownEnumValue when the JSON carried a state string that the enum does not list.
     */
    public LifecycleState getLifecycleState() {
        return this.lifecycleState;
    }

    public TrackingState getTrackingState() {
        return this.trackingState;
    }

    public String getEncryptionPassphrase() {
        return this.encryptionPassphrase;
    }

    public String getAttachedTransferPackageLabel() {
        return this.attachedTransferPackageLabel;
    }

    public String getUploadStatusLogUri() {
        return this.uploadStatusLogUri;
    }

    /**
     * Returns the instance's own set, so changes to it affect equals and hashCode.
     */
    public Set<String> get__explicitlySet__() {
        return this.__explicitlySet__;
    }

    /**
     * Null-safe comparison of all eight values plus the recorded names. Two devices with equal
     * values are still unequal if different setters were called when they were built.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof TransferDevice)) {
            return false;
        } else {
            TransferDevice other = (TransferDevice)o;
            Object this$transferDeviceLabel = this.getTransferDeviceLabel();
            Object other$transferDeviceLabel = other.getTransferDeviceLabel();
            if (this$transferDeviceLabel == null) {
                if (other$transferDeviceLabel != null) {
                    return false;
                }
            } else if (!this$transferDeviceLabel.equals(other$transferDeviceLabel)) {
                return false;
            }

            // The labeled blocks apply the same rule as the plain checks: break out when both
            // values are null or equal, otherwise fall through to return false.
            serialNumberCheck: {
                Object this$serialNumber = this.getSerialNumber();
                Object other$serialNumber = other.getSerialNumber();
                if (this$serialNumber == null) {
                    if (other$serialNumber == null) {
                        break serialNumberCheck;
                    }
                } else if (this$serialNumber.equals(other$serialNumber)) {
                    break serialNumberCheck;
                }

                return false;
            }

            Object this$iscsiIQN = this.getIscsiIQN();
            Object other$iscsiIQN = other.getIscsiIQN();
            if (this$iscsiIQN == null) {
                if (other$iscsiIQN != null) {
                    return false;
                }
            } else if (!this$iscsiIQN.equals(other$iscsiIQN)) {
                return false;
            }

            // Two UnknownEnumValue states compare equal even if they came from different unknown
            // strings, because the original string is not kept.
            lifecycleStateCheck: {
                Object this$lifecycleState = this.getLifecycleState();
                Object other$lifecycleState = other.getLifecycleState();
                if (this$lifecycleState == null) {
                    if (other$lifecycleState == null) {
                        break lifecycleStateCheck;
                    }
                } else if (this$lifecycleState.equals(other$lifecycleState)) {
                    break lifecycleStateCheck;
                }

                return false;
            }

            trackingStateCheck: {
                Object this$trackingState = this.getTrackingState();
                Object other$trackingState = other.getTrackingState();
                if (this$trackingState == null) {
                    if (other$trackingState == null) {
                        break trackingStateCheck;
                    }
                } else if (this$trackingState.equals(other$trackingState)) {
                    break trackingStateCheck;
                }

                return false;
            }

            Object this$encryptionPassphrase = this.getEncryptionPassphrase();
            Object other$encryptionPassphrase = other.getEncryptionPassphrase();
            if (this$encryptionPassphrase == null) {
                if (other$encryptionPassphrase != null) {
                    return false;
                }
            } else if (!this$encryptionPassphrase.equals(other$encryptionPassphrase)) {
                return false;
            }

            attachedTransferPackageLabelCheck: {
                Object this$attachedTransferPackageLabel = this.getAttachedTransferPackageLabel();
                Object other$attachedTransferPackageLabel = other.getAttachedTransferPackageLabel();
                if (this$attachedTransferPackageLabel == null) {
                    if (other$attachedTransferPackageLabel == null) {
                        break attachedTransferPackageLabelCheck;
                    }
                } else if (this$attachedTransferPackageLabel.equals(other$attachedTransferPackageLabel)) {
                    break attachedTransferPackageLabelCheck;
                }

                return false;
            }

            Object this$uploadStatusLogUri = this.getUploadStatusLogUri();
            Object other$uploadStatusLogUri = other.getUploadStatusLogUri();
            if (this$uploadStatusLogUri == null) {
                if (other$uploadStatusLogUri != null) {
                    return false;
                }
            } else if (!this$uploadStatusLogUri.equals(other$uploadStatusLogUri)) {
                return false;
            }

            Object this$__explicitlySet__ = this.get__explicitlySet__();
            Object other$__explicitlySet__ = other.get__explicitlySet__();
            if (this$__explicitlySet__ == null) {
                if (other$__explicitlySet__ != null) {
                    return false;
                }
            } else if (!this$__explicitlySet__.equals(other$__explicitlySet__)) {
                return false;
            }

            return true;
        }
    }

    /**
     * Combines the members in the same order as equals, multiplying by 59 and using 43 for null,
     * so equal devices hash alike. With transferDeviceLabel null, the first step gives 102. Enum
     * hashCode is identity-based, so the result for equal devices can differ between JVM runs.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $transferDeviceLabel = this.getTransferDeviceLabel();
        result = result * 59 + ($transferDeviceLabel == null ? 43 : $transferDeviceLabel.hashCode());
        Object $serialNumber = this.getSerialNumber();
        result = result * 59 + ($serialNumber == null ? 43 : $serialNumber.hashCode());
        Object $iscsiIQN = this.getIscsiIQN();
        result = result * 59 + ($iscsiIQN == null ? 43 : $iscsiIQN.hashCode());
        Object $lifecycleState = this.getLifecycleState();
        result = result * 59 + ($lifecycleState == null ? 43 : $lifecycleState.hashCode());
        Object $trackingState = this.getTrackingState();
        result = result * 59 + ($trackingState == null ? 43 : $trackingState.hashCode());
        Object $encryptionPassphrase = this.getEncryptionPassphrase();
        result = result * 59 + ($encryptionPassphrase == null ? 43 : $encryptionPassphrase.hashCode());
        Object $attachedTransferPackageLabel = this.getAttachedTransferPackageLabel();
        result = result * 59 + ($attachedTransferPackageLabel == null ? 43 : $attachedTransferPackageLabel.hashCode());
        Object $uploadStatusLogUri = this.getUploadStatusLogUri();
        result = result * 59 + ($uploadStatusLogUri == null ? 43 : $uploadStatusLogUri.hashCode());
        Object $__explicitlySet__ = this.get__explicitlySet__();
        result = result * 59 + ($__explicitlySet__ == null ? 43 : $__explicitlySet__.hashCode());
        return result;
    }

    /**
     * The enums appear by their constant names, for example CheckedIn, not by their wire strings,
     * because enum toString returns the name.
     */
    public String toString() {
        return "TransferDevice(transferDeviceLabel=" + this.getTransferDeviceLabel() + ", serialNumber=" + this.getSerialNumber() + ", iscsiIQN=" + this.getIscsiIQN() + ", lifecycleState=" + this.getLifecycleState() + ", trackingState=" + this.getTrackingState() + ", encryptionPassphrase=" + this.getEncryptionPassphrase() + ", attachedTransferPackageLabel=" + this.getAttachedTransferPackageLabel() + ", uploadStatusLogUri=" + this.getUploadStatusLogUri() + ", __explicitlySet__=" + this.get__explicitlySet__() + ")";
    }

    /**
     * With withPrefix set to "", Jackson matches each JSON property to the method of the same
     * name, such as iscsiIQN(...), and then calls build().
     */
    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("transferDeviceLabel")
        private String transferDeviceLabel;
        @JsonProperty("serialNumber")
        private String serialNumber;
        @JsonProperty("iscsiIQN")
        private String iscsiIQN;
        @JsonProperty("lifecycleState")
        private LifecycleState lifecycleState;
        @JsonProperty("trackingState")
        private TrackingState trackingState;
        @JsonProperty("encryptionPassphrase")
        private String encryptionPassphrase;
        @JsonProperty("attachedTransferPackageLabel")
        private String attachedTransferPackageLabel;
        @JsonProperty("uploadStatusLogUri")
        private String uploadStatusLogUri;

        /**
         * Stores the value and records "transferDeviceLabel" even for null, so an explicit null
         * stays distinct from an unset property. Returns this for chaining.
         */
        public TransferDevice.Builder transferDeviceLabel(String transferDeviceLabel) {
            this.transferDeviceLabel = transferDeviceLabel;
            this.__explicitlySet__.add("transferDeviceLabel");
            return this;
        }

        public TransferDevice.Builder serialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            this.__explicitlySet__.add("serialNumber");
            return this;
        }

        public TransferDevice.Builder iscsiIQN(String iscsiIQN) {
            this.iscsiIQN = iscsiIQN;
            this.__explicitlySet__.add("iscsiIQN");
            return this;
        }

        /**
         * Receives a constant already resolved by LifecycleState.create during deserialization. An
         * unknown string therefore arrives as UnknownEnumValue and is still recorded as set.
         */
        public TransferDevice.Builder lifecycleState(LifecycleState lifecycleState) {
            this.lifecycleState = lifecycleState;
            this.__explicitlySet__.add("lifecycleState");
            return this;
        }

        public TransferDevice.Builder trackingState(TrackingState trackingState) {
            this.trackingState = trackingState;
            this.__explicitlySet__.add("trackingState");
            return this;
        }

        public TransferDevice.Builder encryptionPassphrase(String encryptionPassphrase) {
            this.encryptionPassphrase = encryptionPassphrase;
            this.__explicitlySet__.add("encryptionPassphrase");
            return this;
        }

        public TransferDevice.Builder attachedTransferPackageLabel(String attachedTransferPackageLabel) {
            this.attachedTransferPackageLabel = attachedTransferPackageLabel;
            this.__explicitlySet__.add("attachedTransferPackageLabel");
            return this;
        }

        public TransferDevice.Builder uploadStatusLogUri(String uploadStatusLogUri) {
            this.uploadStatusLogUri = uploadStatusLogUri;
            this.__explicitlySet__.add("uploadStatusLogUri");
            return this;
        }

        /**
         * Takes a snapshot of the current values. addAll copies the names into the new instance's
         * set, so the builder can change afterwards without affecting that instance.
         */
        public TransferDevice build() {
            TransferDevice __instance__ = new TransferDevice(this.transferDeviceLabel, this.serialNumber, this.iscsiIQN, this.lifecycleState, this.trackingState, this.encryptionPassphrase, this.attachedTransferPackageLabel, this.uploadStatusLogUri);
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        /**
         * The setters fill this set, build copies it and copy trims it.
         */
        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet();

        /**
         * Overwrites this builder with all eight values of o, which records all eight names, then
         * retainAll keeps only the names that o also recorded. If o had only serialNumber and
         * lifecycleState set, the result holds every value from o, but its set is {"serialNumber",
         * "lifecycleState"}. Returns this same builder, not a fresh one.
         */
        @JsonIgnore
        public TransferDevice.Builder copy(TransferDevice o) {
            TransferDevice.Builder copiedBuilder = this.transferDeviceLabel(o.getTransferDeviceLabel()).serialNumber(o.getSerialNumber()).iscsiIQN(o.getIscsiIQN()).lifecycleState(o.getLifecycleState()).trackingState(o.getTrackingState()).encryptionPassphrase(o.getEncryptionPassphrase()).attachedTransferPackageLabel(o.getAttachedTransferPackageLabel()).uploadStatusLogUri(o.getUploadStatusLogUri());
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }

        public Builder() {
        }
    }

    /**
     * Three wire strings map to constants, and UnknownEnumValue stands for any other input.
     */
    public static enum TrackingState {
        Untracked("UNTRACKED"),
        CheckedIn("CHECKED_IN"),
        CheckedOut("CHECKED_OUT"),
        /**
         * Its value is null, so getValue returns null and Jackson writes null for it.
         */
        UnknownEnumValue(null);

        private final String value;
        /**
         * Filled once by the static block below. That block runs after all constants and LOG are
         * set up, because Java initializes static members in textual order. The keys are the wire
         * strings, not the constant names.
         */
        private static Map<String, TrackingState> map;
        private static final Logger LOG = LoggerFactory.getLogger(TrackingState.class);

        private TrackingState(String value) {
            this.value = value;
        }

        /**
         * Jackson writes the wire string, so CheckedIn is serialized as "CHECKED_IN".
         */
        @JsonValue
        public String getValue() {
            return this.value;
        }

        /**
         * The lookup is exact and case-sensitive. "CHECKED_OUT" gives CheckedOut, while
         * "checked_out", an unlisted string or null logs a warning and returns UnknownEnumValue.
         * HashMap accepts a null key in containsKey, so create(null) does not throw.
         */
        @JsonCreator
        public static TrackingState create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            } else {
                LOG.warn("Received unknown value '{}' for enum 'TrackingState', returning UnknownEnumValue", key);
                return UnknownEnumValue;
            }
        }

        static {
            map = new HashMap();
            TrackingState[] allValues = values();
            int count = allValues.length;

            for(int i = 0; i < count; ++i) {
                TrackingState v = allValues[i];
                // UnknownEnumValue is left out so that its null value never becomes a key. Without
                // this check, create(null) would return it silently instead of logging.
                if (v != UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }

        }
    }

    /**
     * Ten known lifecycle strings plus UnknownEnumValue. The map, create and getValue follow the
     * same pattern as TrackingState.
     */
    public static enum LifecycleState {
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
         * Its value is null, so it is never a map key and serializes as JSON null.
         */
        UnknownEnumValue(null);

        private final String value;
        /**
         * Populated by the static block below after every constant exists, keyed by wire strings
         * such as "PREPARING".
         */
        private static Map<String, LifecycleState> map;
        private static final Logger LOG = LoggerFactory.getLogger(LifecycleState.class);

        private LifecycleState(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return this.value;
        }

        /**
         * Returns Ready for "READY". Any other string, including "Ready" (the constant name rather
         * than the wire string), or null logs a warning and returns UnknownEnumValue.
         */
        @JsonCreator
        public static LifecycleState create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            } else {
                LOG.warn("Received unknown value '{}' for enum 'LifecycleState', returning UnknownEnumValue", key);
                return UnknownEnumValue;
            }
        }

        static {
            // Walks values() in declaration order and puts each known constant under its wire
            // string. Since all ten strings differ, each constant gets its own entry.
            map = new HashMap();
            LifecycleState[] allValues = values();
            int count = allValues.length;

            for(int i = 0; i < count; ++i) {
                LifecycleState v = allValues[i];
                // Skipping UnknownEnumValue keeps null out of the keys, so create(null) goes
                // through the warning path.
                if (v != UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }

        }
    }
}
