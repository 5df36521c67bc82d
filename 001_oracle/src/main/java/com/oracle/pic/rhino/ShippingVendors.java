/*
 * Declares the single listShippingVendors call plus setEndpoint and close; ShippingVendorsClient
 * implements it with a GET.
 */
package com.oracle.pic.rhino;

import com.oracle.pic.rhino.internal.http.ListShippingVendorsConverter;
import com.oracle.pic.rhino.requests.ListShippingVendorsRequest;
import com.oracle.pic.rhino.responses.ListShippingVendorsResponse;

/**
 * The delivery vendors the service accepts.
 */
public interface ShippingVendors extends AutoCloseable {

    /**
     * Sets the base URL every later call goes to, e.g. https://host:port.
     */
    void setEndpoint(String endpoint);

    /**
     * No body is sent; the request's fields reach the call through ListShippingVendorsConverter.
     */
    ListShippingVendorsResponse listShippingVendors(ListShippingVendorsRequest request);
}
