/*
 * Wraps a list of TransferPackage objects in an immutable JSON model whose only Jackson entry
 * point is the nested Builder. Each setter call records the property name, build() passes the list
 * to the constructor and copies the recorded names in, and copy() reloads a builder from an
 * existing instance. The filter id explicitlySetFilter on the class must be registered with the
 * mapper before the class can be written out.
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

@JsonDeserialize(builder = MultipleTransferPackageObjects.Builder.class)
@Getter
@ToString
@EqualsAndHashCode
@JsonFilter("explicitlySetFilter")
public final class MultipleTransferPackageObjects {
    @JsonProperty("transferPackageObjects")
    private final List<TransferPackage> transferPackageObjects;

    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    /**
     * An empty prefix lets Jackson map the JSON key transferPackageObjects straight onto the
     * builder method of that name.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("transferPackageObjects")
        private List<TransferPackage> transferPackageObjects;

        public MultipleTransferPackageObjects.Builder
        transferPackageObjects(List<TransferPackage> transferPackageObjects) {
            this.transferPackageObjects = transferPackageObjects;
            // Absent JSON keys never reach this setter, so only keys present in the input, null or
            // not, end up marked.
            __explicitlySet__.add("transferPackageObjects");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public MultipleTransferPackageObjects build() {
            MultipleTransferPackageObjects __instance__ = new MultipleTransferPackageObjects(
                transferPackageObjects
            );
            // Without this step the instance would report no marks, as the public constructor
            // never sets any.
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public MultipleTransferPackageObjects.Builder copy(
            MultipleTransferPackageObjects model
        ) {
            MultipleTransferPackageObjects.Builder copiedBuilder = transferPackageObjects(
                model.getTransferPackageObjects()
            );
            // Narrows the marks the setter just added to those the source model had, so copying
            // does not turn an unmarked field into a marked one.
            copiedBuilder.__explicitlySet__.retainAll(model.__explicitlySet__);
            return copiedBuilder;
        }
    }

    @ConstructorProperties("transferPackageObjects")
    public MultipleTransferPackageObjects(
        List<TransferPackage> transferPackageObjects
    ) {
        super();
        this.transferPackageObjects = transferPackageObjects;
    }

    public static MultipleTransferPackageObjects.Builder builder() {
        return new MultipleTransferPackageObjects.Builder();
    }
}
