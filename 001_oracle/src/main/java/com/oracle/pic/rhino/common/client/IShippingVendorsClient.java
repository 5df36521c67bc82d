/*
 * Declares a single request/response call that lists shipping vendors, and CcpClientHolder closes
 * it alongside the other CCP clients.
 */
package com.oracle.pic.rhino.common.client;

import com.oracle.pic.rhino.requests.ListShippingVendorsRequest;
import com.oracle.pic.rhino.responses.ListShippingVendorsResponse;

public interface IShippingVendorsClient extends AutoCloseable {
    ListShippingVendorsResponse listShippingVendors(ListShippingVendorsRequest request);
}
