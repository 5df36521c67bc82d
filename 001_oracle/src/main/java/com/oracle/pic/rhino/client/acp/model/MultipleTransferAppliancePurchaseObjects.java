/*
 * Wraps a list of TransferAppliancePurchase objects in an immutable JSON model that Jackson reads
 * only through its nested Builder. Each builder setter records its property name in a set, and
 * build() copies that set into the new instance. copy() turns an existing instance back into
 * builder state and keeps only the names that instance had marked. Writing the class out needs a
 * mapper with a filter registered under the id explicitlySetFilter.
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

@JsonDeserialize(builder = MultipleTransferAppliancePurchaseObjects.Builder.class)
@Getter
@ToString
@EqualsAndHashCode
@JsonFilter("explicitlySetFilter")
public final class MultipleTransferAppliancePurchaseObjects {
    @JsonProperty("transferAppliancePurchaseObjects")
    private final List<TransferAppliancePurchase> transferAppliancePurchaseObjects;

    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    /**
     * With an empty prefix, Jackson calls the builder method named exactly like each JSON
     * property, then finishes by calling build().
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("transferAppliancePurchaseObjects")
        private List<TransferAppliancePurchase> transferAppliancePurchaseObjects;

        public MultipleTransferAppliancePurchaseObjects.Builder
        transferAppliancePurchaseObjects(List<TransferAppliancePurchase> transferAppliancePurchaseObjects) {
            this.transferAppliancePurchaseObjects = transferAppliancePurchaseObjects;
            // A JSON body with "transferAppliancePurchaseObjects": null still calls this setter
            // and marks the name, while a body without the key leaves it unmarked.
            __explicitlySet__.add("transferAppliancePurchaseObjects");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public MultipleTransferAppliancePurchaseObjects build() {
            MultipleTransferAppliancePurchaseObjects __instance__ = new MultipleTransferAppliancePurchaseObjects(
                transferAppliancePurchaseObjects
            );
            // The constructor never fills the set, so an instance made by calling the public
            // constructor directly has nothing marked.
            __instance__.__explicitlySet__.addAll(__explicitlySet__);
            return __instance__;
        }

        @JsonIgnore
        public MultipleTransferAppliancePurchaseObjects.Builder copy(
            MultipleTransferAppliancePurchaseObjects model
        ) {
            MultipleTransferAppliancePurchaseObjects.Builder copiedBuilder = transferAppliancePurchaseObjects(
                model.getTransferAppliancePurchaseObjects()
            );
            // The setter call above has just marked the field, so retainAll removes the mark again
            // when the model lacks it, although the list is still copied; a null model throws
            // NullPointerException at the getter.
            copiedBuilder.__explicitlySet__.retainAll(model.__explicitlySet__);
            return copiedBuilder;
        }
    }

    @ConstructorProperties("transferAppliancePurchaseObjects")
    public MultipleTransferAppliancePurchaseObjects(
        List<TransferAppliancePurchase> transferAppliancePurchaseObjects
    ) {
        super();
        this.transferAppliancePurchaseObjects = transferAppliancePurchaseObjects;
    }

    public static MultipleTransferAppliancePurchaseObjects.Builder builder() {
        return new MultipleTransferAppliancePurchaseObjects.Builder();
    }
}
