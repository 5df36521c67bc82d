/*
 * Wraps a list of TransferDeviceEncryptionPassphrase objects in an immutable JSON model built only
 * through its nested Builder, which is also how Jackson reads it. Setters store a value and record
 * the property name. build() passes the values to the constructor and then hands over the recorded
 * names. copy() loads another instance's list into the builder and trims the recorded names to
 * those the source had. The class is tagged with the filter id explicitlySetFilter, so serialising
 * it needs a mapper that registers that filter.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonDeserialize(builder = MultipleTransferDeviceEncryptionPassphraseObjects.Builder.class)
@Getter
@ToString
@EqualsAndHashCode
@JsonFilter("explicitlySetFilter")
public final class MultipleTransferDeviceEncryptionPassphraseObjects {
    @JsonProperty("transferDeviceEncryptionPassphraseObjects")
    private final List<TransferDeviceEncryptionPassphrase> transferDeviceEncryptionPassphraseObjects;

    /**
     * This set is an ordinary instance field, so the Lombok equals, hashCode and toString include
     * it; two instances holding the same list but with different marks compare unequal.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("transferDeviceEncryptionPassphraseObjects")
        private List<TransferDeviceEncryptionPassphrase> transferDeviceEncryptionPassphraseObjects;

        public MultipleTransferDeviceEncryptionPassphraseObjects.Builder
        transferDeviceEncryptionPassphraseObjects(List<TransferDeviceEncryptionPassphrase> transferDeviceEncryptionPassphraseObjects) {
            this.transferDeviceEncryptionPassphraseObjects = transferDeviceEncryptionPassphraseObjects;
            // Marking happens even for a null argument, so an explicit null can be told apart from
            // a property that was never given.
            __explicitlySet__.add("transferDeviceEncryptionPassphraseObjects");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public MultipleTransferDeviceEncryptionPassphraseObjects build() {
            MultipleTransferDeviceEncryptionPassphraseObjects __instance__ = new MultipleTransferDeviceEncryptionPassphraseObjects(
                transferDeviceEncryptionPassphraseObjects
            );
            // Hands the recorded names to the instance, because the constructor alone leaves its
            // set empty.
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public MultipleTransferDeviceEncryptionPassphraseObjects.Builder copy(
            MultipleTransferDeviceEncryptionPassphraseObjects model
        ) {
            MultipleTransferDeviceEncryptionPassphraseObjects.Builder copiedBuilder = transferDeviceEncryptionPassphraseObjects(
                model.getTransferDeviceEncryptionPassphraseObjects()
            );
            // Marks this builder had before copy() are also dropped when the model lacks them. For
            // example, a model built without calling the setter has an empty set, so the copied
            // builder ends with no marks while still holding that model's list.
            copiedBuilder.__explicitlySet__.retainAll(model.__explicitlySet__);
            return copiedBuilder;
        }
    }

    @ConstructorProperties("transferDeviceEncryptionPassphraseObjects")
    public MultipleTransferDeviceEncryptionPassphraseObjects(
        List<TransferDeviceEncryptionPassphrase> transferDeviceEncryptionPassphraseObjects
    ) {
        super();
        // Keeps the caller's list reference itself, so later changes to that list show through
        // this instance.
        this.transferDeviceEncryptionPassphraseObjects = transferDeviceEncryptionPassphraseObjects;
    }

    public static MultipleTransferDeviceEncryptionPassphraseObjects.Builder builder() {
        return new MultipleTransferDeviceEncryptionPassphraseObjects.Builder();
    }
}
