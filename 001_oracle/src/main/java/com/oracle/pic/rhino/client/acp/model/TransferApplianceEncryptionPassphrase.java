/*
 * Jackson model for a transfer appliance's label, serial number and encryption passphrase, all
 * strings, built through its nested builder. Each of the three setters stores its value and adds
 * the matching property name to a set. build calls the constructor with all three values and then
 * copies that set into the new instance. copy seeds a builder from an existing instance while
 * keeping only the names that instance had recorded.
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

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@JsonDeserialize(
    builder = TransferApplianceEncryptionPassphrase.Builder.class
)
@JsonFilter("explicitlySetFilter")
@ToString
@EqualsAndHashCode
@Getter
public final class TransferApplianceEncryptionPassphrase
{
    @JsonProperty("transferApplianceLabel")
    private final String transferApplianceLabel;
    @JsonProperty("serialNumber")
    private final String serialNumber;
    @JsonProperty("encryptionPassphrase")
    private final String encryptionPassphrase;
    /**
     * Holds the property names assigned through the builder. It is ignored in JSON but counted by
     * the Lombok-generated equals and hashCode, and the class-level Getter exposes it.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__;

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder
    {
        @JsonProperty("transferApplianceLabel")
        private String transferApplianceLabel;
        @JsonProperty("serialNumber")
        private String serialNumber;
        @JsonProperty("encryptionPassphrase")
        private String encryptionPassphrase;
        @JsonIgnore
        private final Set<String> __explicitlySet__;

        public Builder()
        {
            __explicitlySet__ = new HashSet<>();
        }

        /**
         * Transfer Appliance label
         * @param transferApplianceLabel transferApplianceLabel value to be set
         * @return Builder instance
         */
        public TransferApplianceEncryptionPassphrase.Builder transferApplianceLabel(
            final String transferApplianceLabel)
        {
            this.transferApplianceLabel = transferApplianceLabel;
            // The name is recorded even when the value is null, so setting null counts as an
            // explicit assignment.
            __explicitlySet__.add("transferApplianceLabel");
            return this;
        }

        /**
         * Transfer Appliance serial number
         * @param serialNumber serialNumber value to be set
         * @return Builder instance
         */
        public TransferApplianceEncryptionPassphrase.Builder serialNumber(final String serialNumber)
        {
            this.serialNumber = serialNumber;
            __explicitlySet__.add("serialNumber");
            return this;
        }

        /**
         * Transfer Appliance encryption passphrase
         * @param encryptionPassphrase encryptionPassphrase value to be set
         * @return Builder instance
         */
        public TransferApplianceEncryptionPassphrase.Builder encryptionPassphrase(
            final String encryptionPassphrase)
        {
            this.encryptionPassphrase = encryptionPassphrase;
            __explicitlySet__.add("encryptionPassphrase");
            return this;
        }

        public TransferApplianceEncryptionPassphrase build()
        {
            // The constructor takes label, serial number and passphrase in that order, matching
            // the ConstructorProperties names below; swapping arguments would silently mix up the
            // three strings.
            final TransferApplianceEncryptionPassphrase __instance__ = new TransferApplianceEncryptionPassphrase(
                    transferApplianceLabel, serialNumber, encryptionPassphrase);
            // This runs after construction because the constructor always creates an empty set.
            // The final field holds a mutable HashSet, so it can still be filled here.
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public TransferApplianceEncryptionPassphrase.Builder copy(
            final TransferApplianceEncryptionPassphrase o)
        {
            TransferApplianceEncryptionPassphrase.Builder copiedBuilder = transferApplianceLabel(
                    o.getTransferApplianceLabel()).serialNumber(o.getSerialNumber()).encryptionPassphrase(
                            o.getEncryptionPassphrase());
            // The three setter calls above added all three names. For example, if o recorded only
            // serialNumber, this leaves just serialNumber, though all three values were still
            // copied.
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }

    }

    public static TransferApplianceEncryptionPassphrase.Builder builder()
    {
        return new TransferApplianceEncryptionPassphrase.Builder();
    }

    /**
     * Lists the parameter names in declaration order for tools that bind constructor arguments by
     * name, so it must stay in step with the parameter list.
     */
    @ConstructorProperties({ "transferApplianceLabel", "serialNumber", "encryptionPassphrase" })
    public TransferApplianceEncryptionPassphrase(final String transferApplianceLabel,
            final String serialNumber, final String encryptionPassphrase)
    {
        this.transferApplianceLabel = transferApplianceLabel;
        this.serialNumber = serialNumber;
        this.encryptionPassphrase = encryptionPassphrase;
        __explicitlySet__ = new HashSet<>();
    }
}
