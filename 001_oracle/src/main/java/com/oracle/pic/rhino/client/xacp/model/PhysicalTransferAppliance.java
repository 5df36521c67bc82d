/*
 * Describes a transfer appliance's state: whether encryption is configured, a lock status, a
 * finalize status, and total and available space in bytes. It uses the same immutable value,
 * Builder and explicit-set pattern, so output through the "explicitlySetFilter" filter can tell
 * set properties from unset ones. The two nested enums map wire strings such as "LOCKED" to
 * constants through a static lookup map. An unrecognized string becomes UnknownEnumValue with a
 * logged warning instead of failing deserialization.
 */
package com.oracle.pic.rhino.client.xacp.model;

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

@JsonDeserialize(builder = PhysicalTransferAppliance.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class PhysicalTransferAppliance {
    @JsonProperty("encryptionConfigured")
    private final Boolean encryptionConfigured;
    @JsonProperty("lockStatus")
    private final LockStatus lockStatus;
    @JsonProperty("finalizeStatus")
    private final FinalizeStatus finalizeStatus;
    @JsonProperty("totalSpaceInBytes")
    private final Long totalSpaceInBytes;
    @JsonProperty("availableSpaceInBytes")
    private final Long availableSpaceInBytes;
    /**
     * Filled only by Builder.build(). It names the properties whose setters were called, including
     * calls that passed null.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<>();

    @ConstructorProperties({"encryptionConfigured", "lockStatus", "finalizeStatus", "totalSpaceInBytes", "availableSpaceInBytes"})
    public PhysicalTransferAppliance(Boolean encryptionConfigured, LockStatus lockStatus, FinalizeStatus finalizeStatus, Long totalSpaceInBytes, Long availableSpaceInBytes) {
        this.encryptionConfigured = encryptionConfigured;
        this.lockStatus = lockStatus;
        this.finalizeStatus = finalizeStatus;
        this.totalSpaceInBytes = totalSpaceInBytes;
        this.availableSpaceInBytes = availableSpaceInBytes;
    }

    public Boolean getEncryptionConfigured() {
        return this.encryptionConfigured;
    }

    public LockStatus getLockStatus() {
        return this.lockStatus;
    }

    public FinalizeStatus getFinalizeStatus() {
        return this.finalizeStatus;
    }

    public Long getTotalSpaceInBytes() {
        return this.totalSpaceInBytes;
    }

    public Long getAvailableSpaceInBytes() {
        return this.availableSpaceInBytes;
    }

    public Set<String> get__explicitlySet__() {
        return this.__explicitlySet__;
    }

    /**
     * Checks the five values null-safely, then the explicit sets. The two status enums compare by
     * identity through Enum.equals.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof PhysicalTransferAppliance)) {
            return false;
        } else {
            PhysicalTransferAppliance other = (PhysicalTransferAppliance)o;
            Object this$encryptionConfigured = this.getEncryptionConfigured();
            Object other$encryptionConfigured = other.getEncryptionConfigured();
            if (this$encryptionConfigured == null) {
                if (other$encryptionConfigured != null) {
                    return false;
                }
            } else if (!this$encryptionConfigured.equals(other$encryptionConfigured)) {
                return false;
            }

            Object this$lockStatus = this.getLockStatus();
            Object other$lockStatus = other.getLockStatus();
            if (this$lockStatus == null) {
                if (other$lockStatus != null) {
                    return false;
                }
            } else if (!this$lockStatus.equals(other$lockStatus)) {
                return false;
            }

            Object this$finalizeStatus = this.getFinalizeStatus();
            Object other$finalizeStatus = other.getFinalizeStatus();
            if (this$finalizeStatus == null) {
                if (other$finalizeStatus != null) {
                    return false;
                }
            } else if (!this$finalizeStatus.equals(other$finalizeStatus)) {
                return false;
            }

            Object this$totalSpaceInBytes = this.getTotalSpaceInBytes();
            Object other$totalSpaceInBytes = other.getTotalSpaceInBytes();
            if (this$totalSpaceInBytes == null) {
                if (other$totalSpaceInBytes != null) {
                    return false;
                }
            } else if (!this$totalSpaceInBytes.equals(other$totalSpaceInBytes)) {
                return false;
            }

            Object this$availableSpaceInBytes = this.getAvailableSpaceInBytes();
            Object other$availableSpaceInBytes = other.getAvailableSpaceInBytes();
            if (this$availableSpaceInBytes == null) {
                if (other$availableSpaceInBytes != null) {
                    return false;
                }
            } else if (!this$availableSpaceInBytes.equals(other$availableSpaceInBytes)) {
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
     * Uses the multiply-by-59 fold with 43 for nulls. For example, with encryptionConfigured set
     * to TRUE (hash 1231), the first step gives 1 * 59 + 1231 = 1290. The enum fields contribute
     * Enum.hashCode, which is identity-based, so the result can differ between JVM runs.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $encryptionConfigured = this.getEncryptionConfigured();
        result = result * 59 + ($encryptionConfigured == null ? 43 : $encryptionConfigured.hashCode());
        Object $lockStatus = this.getLockStatus();
        result = result * 59 + ($lockStatus == null ? 43 : $lockStatus.hashCode());
        Object $finalizeStatus = this.getFinalizeStatus();
        result = result * 59 + ($finalizeStatus == null ? 43 : $finalizeStatus.hashCode());
        Object $totalSpaceInBytes = this.getTotalSpaceInBytes();
        result = result * 59 + ($totalSpaceInBytes == null ? 43 : $totalSpaceInBytes.hashCode());
        Object $availableSpaceInBytes = this.getAvailableSpaceInBytes();
        result = result * 59 + ($availableSpaceInBytes == null ? 43 : $availableSpaceInBytes.hashCode());
        Object $__explicitlySet__ = this.get__explicitlySet__();
        result = result * 59 + ($__explicitlySet__ == null ? 43 : $__explicitlySet__.hashCode());
        return result;
    }

    public String toString() {
        return "PhysicalTransferAppliance(encryptionConfigured=" + this.getEncryptionConfigured() + ", lockStatus=" + this.getLockStatus() + ", finalizeStatus=" + this.getFinalizeStatus() + ", totalSpaceInBytes=" + this.getTotalSpaceInBytes() + ", availableSpaceInBytes=" + this.getAvailableSpaceInBytes() + ", __explicitlySet__=" + this.get__explicitlySet__() + ")";
    }

    public static PhysicalTransferAppliance.Builder builder() {
        return new PhysicalTransferAppliance.Builder();
    }

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("encryptionConfigured")
        private Boolean encryptionConfigured;
        @JsonProperty("lockStatus")
        private LockStatus lockStatus;
        @JsonProperty("finalizeStatus")
        private FinalizeStatus finalizeStatus;
        @JsonProperty("totalSpaceInBytes")
        private Long totalSpaceInBytes;
        @JsonProperty("availableSpaceInBytes")
        private Long availableSpaceInBytes;

        /**
         * Each setter stores its value and marks the name, even for null. The fluent return lets
         * copy() chain all five calls.
         */
        public PhysicalTransferAppliance.Builder encryptionConfigured(Boolean encryptionConfigured) {
            this.encryptionConfigured = encryptionConfigured;
            this.__explicitlySet__.add("encryptionConfigured");
            return this;
        }

        public PhysicalTransferAppliance.Builder lockStatus(LockStatus lockStatus) {
            this.lockStatus = lockStatus;
            this.__explicitlySet__.add("lockStatus");
            return this;
        }

        public PhysicalTransferAppliance.Builder finalizeStatus(FinalizeStatus finalizeStatus) {
            this.finalizeStatus = finalizeStatus;
            this.__explicitlySet__.add("finalizeStatus");
            return this;
        }

        public PhysicalTransferAppliance.Builder totalSpaceInBytes(Long totalSpaceInBytes) {
            this.totalSpaceInBytes = totalSpaceInBytes;
            this.__explicitlySet__.add("totalSpaceInBytes");
            return this;
        }

        public PhysicalTransferAppliance.Builder availableSpaceInBytes(Long availableSpaceInBytes) {
            this.availableSpaceInBytes = availableSpaceInBytes;
            this.__explicitlySet__.add("availableSpaceInBytes");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<>();

        /**
         * Builds the instance from the five stored values, then copies in the marked names.
         * Repeated calls give separate instances, each with its own set.
         */
        public PhysicalTransferAppliance build() {
            PhysicalTransferAppliance __instance__ = new PhysicalTransferAppliance(this.encryptionConfigured, this.lockStatus, this.finalizeStatus, this.totalSpaceInBytes, this.availableSpaceInBytes);
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public PhysicalTransferAppliance.Builder copy(PhysicalTransferAppliance o) {
            PhysicalTransferAppliance.Builder copiedBuilder = this.encryptionConfigured(o.getEncryptionConfigured()).lockStatus(o.getLockStatus()).finalizeStatus(o.getFinalizeStatus()).totalSpaceInBytes(o.getTotalSpaceInBytes()).availableSpaceInBytes(o.getAvailableSpaceInBytes());
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }
    }

    /**
     * Each constant carries the string used on the wire. UnknownEnumValue carries null and is left
     * out of the lookup map, so it is reached only through the fallback in create.
     */
    public static enum FinalizeStatus {
        Finalized("FINALIZED"),
        NotFinalized("NOT_FINALIZED"),
        Na("NA"),
        UnknownEnumValue(null);

        private final String value;
        /**
         * Keyed by the wire string and filled once by the static block below.
         */
        private static Map<String, FinalizeStatus> map = new HashMap<>();
        private static final Logger LOG = LoggerFactory.getLogger(FinalizeStatus.class);

        private FinalizeStatus(String value) {
            this.value = value;
        }

        /**
         * Jackson writes a constant as its wire string, so UnknownEnumValue is written with a null
         * value.
         */
        @JsonValue
        public String getValue() {
            return this.value;
        }

        @JsonCreator
        public static FinalizeStatus create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            } else {
                LOG.warn("Received unknown value '{}' for enum 'FinalizeStatus', returning UnknownEnumValue", key);
                return UnknownEnumValue;
            }
        }

        static {
            // Static initializers run in textual order, so this block runs after the constants,
            // map and LOG already exist. Placing it above the map's declaration would make it
            // write into a null map.
            FinalizeStatus[] allValues = values();
            int count = allValues.length;

            for(int i = 0; i < count; ++i) {
                FinalizeStatus v = allValues[i];
                // Keeping UnknownEnumValue out of the map prevents a null key from being stored,
                // so create(null) still takes the warning path.
                if (v != UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }

        }
    }

    /**
     * Mirrors FinalizeStatus for the lock state, with the wire strings "LOCKED", "NOT_LOCKED" and
     * "NA" and a null-valued UnknownEnumValue fallback.
     */
    public static enum LockStatus {
        Locked("LOCKED"),
        NotLocked("NOT_LOCKED"),
        Na("NA"),
        UnknownEnumValue(null);

        private final String value;
        private static Map<String, LockStatus> map = new HashMap<>();
        private static final Logger LOG = LoggerFactory.getLogger(LockStatus.class);

        private LockStatus(String value) {
            this.value = value;
        }

        /**
         * Jackson writes each constant as this string, and UnknownEnumValue as null.
         */
        @JsonValue
        public String getValue() {
            return this.value;
        }

        @JsonCreator
        public static LockStatus create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            } else {
                LOG.warn("Received unknown value '{}' for enum 'LockStatus', returning UnknownEnumValue", key);
                return UnknownEnumValue;
            }
        }

        static {
            // This block must come after the map initializer, for the same ordering reason as in
            // FinalizeStatus. It registers every constant except the null-valued UnknownEnumValue.
            LockStatus[] allValues = values();
            int count = allValues.length;

            for(int i = 0; i < count; ++i) {
                LockStatus v = allValues[i];
                if (v != UnknownEnumValue) {
                    map.put(v.getValue(), v);
                }
            }

        }
    }
}
