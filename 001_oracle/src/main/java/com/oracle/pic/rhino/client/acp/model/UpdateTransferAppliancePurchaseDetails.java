/*
 * Carries an update of a purchase's quantity and expiration time, fixed once built through the
 * nested Builder. Each Builder setter records its property name. build() hands the values to the
 * constructor and then copies the recorded names into the instance, so an explicit null can be
 * told apart from an omitted field. Jackson deserializes through the same Builder, and equals,
 * hashCode and toString include the recorded names as well as the two values.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Deserialization goes through Builder, so each JSON property present is recorded as explicitly
 * set. Serializing requires the ObjectMapper to resolve the filter id explicitlySetFilter.
 */
@JsonDeserialize(builder = UpdateTransferAppliancePurchaseDetails.Builder.class)
@JsonFilter("explicitlySetFilter")
public final class UpdateTransferAppliancePurchaseDetails {
    @JsonProperty("quantity")
    private final Integer quantity;

    @JsonProperty("expirationTime")
    private final Date expirationTime;

    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    public static Builder builder() {
        return new Builder();
    }

    @ConstructorProperties({"quantity", "expirationTime"})
    public UpdateTransferAppliancePurchaseDetails(Integer quantity, Date expirationTime) {
        this.quantity = quantity;
        this.expirationTime = expirationTime;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Date getExpirationTime() {
        return expirationTime;
    }

    /**
     * Returns the live set rather than a copy, so changes made through it alter equals and
     * hashCode.
     */
    public Set<String> get__explicitlySet__() {
        return __explicitlySet__;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof UpdateTransferAppliancePurchaseDetails)) {
            return false;
        }
        UpdateTransferAppliancePurchaseDetails other = (UpdateTransferAppliancePurchaseDetails) o;
        Object thisQuantity = getQuantity();
        Object otherQuantity = other.getQuantity();
        if (thisQuantity == null ? otherQuantity != null : !thisQuantity.equals(otherQuantity)) {
            return false;
        }
        Object thisExpirationTime = getExpirationTime();
        Object otherExpirationTime = other.getExpirationTime();
        if (thisExpirationTime == null ? otherExpirationTime != null
                : !thisExpirationTime.equals(otherExpirationTime)) {
            return false;
        }
        // new UpdateTransferAppliancePurchaseDetails(5, null) and builder().quantity(5).build()
        // hold the same values. They still compare unequal, because their name sets are {} and
        // {quantity}.
        Object thisExplicitlySet = get__explicitlySet__();
        Object otherExplicitlySet = other.get__explicitlySet__();
        if (thisExplicitlySet == null ? otherExplicitlySet != null
                : !thisExplicitlySet.equals(otherExplicitlySet)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // With both fields null and no names recorded, the result is (1*59+43)*59+43 = 6061, then
        // 6061*59 + 0 = 357599.
        final int PRIME = 59;
        int result = 1;
        Object quantity = getQuantity();
        result = result * PRIME + (quantity == null ? 43 : quantity.hashCode());
        Object expirationTime = getExpirationTime();
        result = result * PRIME + (expirationTime == null ? 43 : expirationTime.hashCode());
        Object explicitlySet = get__explicitlySet__();
        result = result * PRIME + (explicitlySet == null ? 43 : explicitlySet.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "UpdateTransferAppliancePurchaseDetails(quantity=" + getQuantity() + ", expirationTime="
                + getExpirationTime() + ", __explicitlySet__=" + get__explicitlySet__() + ")";
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        @JsonProperty("quantity")
        private Integer quantity;

        @JsonProperty("expirationTime")
        private Date expirationTime;

        /**
         * Records the name even for a null argument, marking quantity as deliberately cleared
         * rather than left out.
         */
        public Builder quantity(Integer quantity) {
            this.quantity = quantity;
            __explicitlySet__.add("quantity");
            return this;
        }

        public Builder expirationTime(Date expirationTime) {
            this.expirationTime = expirationTime;
            __explicitlySet__.add("expirationTime");
            return this;
        }

        @JsonIgnore
        private final Set<String> __explicitlySet__ = new HashSet<String>();

        public UpdateTransferAppliancePurchaseDetails build() {
            UpdateTransferAppliancePurchaseDetails instance =
                    new UpdateTransferAppliancePurchaseDetails(quantity, expirationTime);
            // The instance gets its own copy of the names, so reusing this builder afterwards does
            // not change the built object.
            instance.__explicitlySet__.addAll(__explicitlySet__);
            return instance;
        }

        // Copies the values, keeping only the fields that were explicitly set on the source.
        @JsonIgnore
        public Builder copy(UpdateTransferAppliancePurchaseDetails o) {
            Builder copiedBuilder = quantity(o.getQuantity()).expirationTime(o.getExpirationTime());
            // Both setters above marked their names, and retainAll keeps only those the source
            // had. With a source built from quantity(3) alone, the builder holds quantity 3 and
            // the source's expirationTime value but marks only quantity, so build() reproduces the
            // source's name set.
            copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
            return copiedBuilder;
        }
    }
}
