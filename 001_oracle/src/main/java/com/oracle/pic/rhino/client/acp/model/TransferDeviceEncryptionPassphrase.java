/*
 * Immutable Jackson-mapped value holding a transfer device's label, serial number, iSCSI IQN and
 * encryption passphrase, plus the set of property names that were explicitly assigned. Instances
 * are made through the nested Builder, either by hand or by Jackson, which the class-level
 * annotation names as the deserialization builder. Each Builder setter records its property name,
 * and build() hands both the values and those names to the new instance. Serialization goes
 * through the Jackson filter id "explicitlySetFilter", so a filter provider for that id must be
 * registered on the mapper.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * I'm a Pojo that hold transfer device info and the encryption passphrase
 */
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"transferDeviceLabel", "serialNumber", "iscsiIQN", "encryptionPassphrase"})))
@Getter
@ToString
@EqualsAndHashCode
@JsonFilter("explicitlySetFilter")
@JsonDeserialize(builder = TransferDeviceEncryptionPassphrase.Builder.class)
public final class TransferDeviceEncryptionPassphrase {
    @JsonProperty("transferDeviceLabel")
    private final String transferDeviceLabel;

    @JsonProperty("serialNumber")
    private final String serialNumber;

    @JsonProperty("iscsiIQN")
    private final String iscsiIQN;

    @JsonProperty("encryptionPassphrase")
    private final String encryptionPassphrase;

    // Names of properties given through the Builder, filled only by build(). Lombok's equals,
    // hashCode and toString take every non-static field, so two objects with equal values but
    // different sets are not equal.
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    @JsonPOJOBuilder(
            withPrefix = ""
    )
    public static class Builder {
        @JsonProperty("transferDeviceLabel")
        private String transferDeviceLabel;

        /**
         * Each setter stores the value and marks the property as set even when the value is null,
         * so transferDeviceLabel(null) still counts as explicit.
         */
        public TransferDeviceEncryptionPassphrase.Builder transferDeviceLabel(String transferDeviceLabel) {
            this.transferDeviceLabel = transferDeviceLabel;
            this.__explicitlySet__.add("transferDeviceLabel");
            return this;
        }

        @JsonProperty("serialNumber")
        private String serialNumber;

        public TransferDeviceEncryptionPassphrase.Builder serialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            this.__explicitlySet__.add("serialNumber");
            return this;
        }

        @JsonProperty("iscsiIQN")
        private String iscsiIQN;

        public TransferDeviceEncryptionPassphrase.Builder iscsiIQN(String iscsiIQN) {
            this.iscsiIQN = iscsiIQN;
            this.__explicitlySet__.add("iscsiIQN");
            return this;
        }

        @JsonProperty("encryptionPassphrase")
        private String encryptionPassphrase;

        public TransferDeviceEncryptionPassphrase.Builder encryptionPassphrase(String encryptionPassphrase) {
            this.encryptionPassphrase = encryptionPassphrase;
            this.__explicitlySet__.add("encryptionPassphrase");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public TransferDeviceEncryptionPassphrase build() {
            TransferDeviceEncryptionPassphrase __instance__ = new TransferDeviceEncryptionPassphrase(this.transferDeviceLabel, this.serialNumber, this.iscsiIQN, this.encryptionPassphrase);
            // The constructor leaves the set empty, so copying the names afterwards is the only
            // way the instance learns which properties were set.
            __instance__.__explicitlySet__.addAll(this.__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public TransferDeviceEncryptionPassphrase.Builder copy(TransferDeviceEncryptionPassphrase o) {this.transferDeviceLabel(o.getTransferDeviceLabel()).serialNumber(o.getSerialNumber()).iscsiIQN(o.getIscsiIQN()).encryptionPassphrase(o.getEncryptionPassphrase());
            // The setter chain above marks all four properties, and retainAll trims that back to
            // the ones marked on o. A copy of an object built with only serialNumber therefore
            // reports only serialNumber as set, while still taking the other values, possibly
            // null.
            this.__explicitlySet__.retainAll(o.__explicitlySet__);
            return this;
        }
    }

    // Returns a new Builder with no values and an empty explicit set.
    public static TransferDeviceEncryptionPassphrase.Builder builder() {
        return new TransferDeviceEncryptionPassphrase.Builder();
    }
}
