/*
 * Reply to a vendor listing; any field the builder leaves unset stays null, and getters expose the
 * rest.
 */
package com.oracle.pic.rhino.responses;
import com.oracle.pic.rhino.model.ShippingVendors;

/**
 * The delivery vendors.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class ListShippingVendorsResponse {
    private String opcRequestId;
    private ShippingVendors shippingVendors;
}
