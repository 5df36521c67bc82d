/*
 * Adapts a ShippingVendorsClient to IShippingVendorsClient, passing list requests and responses
 * through unchanged. One constructor also sets the endpoint on the wrapped client, and the other
 * leaves the client as the caller configured it.
 */
package com.oracle.pic.rhino.common.client.http;

import com.oracle.pic.rhino.ShippingVendorsClient;
import com.oracle.pic.rhino.common.client.IShippingVendorsClient;
import com.oracle.pic.rhino.requests.ListShippingVendorsRequest;
import com.oracle.pic.rhino.responses.ListShippingVendorsResponse;

public class ShippingVendorsHttpClientImpl implements IShippingVendorsClient {
    private ShippingVendorsClient vendorsClient;

    public ShippingVendorsHttpClientImpl(ShippingVendorsClient vendorsClient, String endpoint) {
        this.vendorsClient = vendorsClient;
        this.vendorsClient.setEndpoint(endpoint);
    }

    /**
     * Leaves the wrapped client's endpoint untouched.
     */
    public ShippingVendorsHttpClientImpl(ShippingVendorsClient vendorsClient) {
        this.vendorsClient = vendorsClient;
    }

    @Override
    public ListShippingVendorsResponse listShippingVendors(ListShippingVendorsRequest request) {
        return vendorsClient.listShippingVendors(request);
    }

    @Override
    public void close() throws Exception {
        // Forwards close to the wrapped client, and any exception it throws propagates.
        if (vendorsClient != null) {
            vendorsClient.close();
        }
    }
}
