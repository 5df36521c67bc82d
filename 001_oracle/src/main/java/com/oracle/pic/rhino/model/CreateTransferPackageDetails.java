/*
 * Carries the shipping details for a new transfer package: tracking numbers for the outbound and
 * return shipments and the delivery vendor. Each is a plain string sent under its own JSON name,
 * and each stays null if the builder never sets it.
 */
package com.oracle.pic.rhino.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

/**
 * Shipping details of a new transfer package.
 * Immutable; Jackson reads it through the builder, so unknown properties from newer services are ignored.
 */
@JsonDeserialize(builder = CreateTransferPackageDetails.Builder.class)
@JsonIgnoreProperties(ignoreUnknown = true)
@lombok.Value
@lombok.AllArgsConstructor
@lombok.Builder(builderClassName = "Builder")
public class CreateTransferPackageDetails {
    @JsonProperty("originalPackageDeliveryTrackingNumber")
    String originalPackageDeliveryTrackingNumber;
    @JsonProperty("returnPackageDeliveryTrackingNumber")
    String returnPackageDeliveryTrackingNumber;
    /**
     * A free string. ShippingVendors lists vendor names, but nothing here checks this value
     * against that list.
     */
    @JsonProperty("packageDeliveryVendor")
    String packageDeliveryVendor;

    @JsonPOJOBuilder(withPrefix = "")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        public Builder() {
        }

        /**
         * Takes every property of o, so single properties can then be replaced.
         */
        public Builder copy(CreateTransferPackageDetails o) {
            // The order of the chained calls does not matter, because each call sets one
            // independent builder field.
            return this
                    .originalPackageDeliveryTrackingNumber(o.getOriginalPackageDeliveryTrackingNumber())
                    .returnPackageDeliveryTrackingNumber(o.getReturnPackageDeliveryTrackingNumber())
                    .packageDeliveryVendor(o.getPackageDeliveryVendor());
        }
    }
}
