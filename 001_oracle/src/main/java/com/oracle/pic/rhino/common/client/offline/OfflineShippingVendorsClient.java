/*
 * Answers shipping vendor queries offline with a fixed list and never touches the offline store;
 * close has nothing to release.
 */
package com.oracle.pic.rhino.common.client.offline;

import com.google.common.collect.Lists;
import com.oracle.pic.rhino.common.client.IShippingVendorsClient;
import com.oracle.pic.rhino.model.ShippingVendors;
import com.oracle.pic.rhino.requests.ListShippingVendorsRequest;
import com.oracle.pic.rhino.responses.ListShippingVendorsResponse;

public class OfflineShippingVendorsClient implements IShippingVendorsClient {
    @Override
    public ListShippingVendorsResponse listShippingVendors(ListShippingVendorsRequest listShippingVendorsRequest) {
        // Every call returns a fresh response listing UPS as the single vendor, whatever the
        // request holds.
        return ListShippingVendorsResponse.builder()
                .shippingVendors(ShippingVendors.builder()
                        .vendors(Lists.newArrayList("UPS"))
                        .build())
                .build();
    }

    @Override
    public void close() throws Exception {

    }
}
