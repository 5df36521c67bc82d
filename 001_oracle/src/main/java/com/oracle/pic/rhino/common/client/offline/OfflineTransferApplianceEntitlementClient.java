/*
 * Implements the transfer appliance entitlement client interface with no offline data. Creating,
 * getting and listing entitlements each throw a RuntimeException reading "Not implemented", and
 * close does nothing because the client opens nothing.
 */
package com.oracle.pic.rhino.common.client.offline;

import com.oracle.pic.rhino.common.client.ITransferApplianceEntitlementClient;
import com.oracle.pic.rhino.requests.CreateTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.requests.GetTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.requests.ListTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.responses.CreateTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.responses.GetTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.responses.ListTransferApplianceEntitlementResponse;

/**
 * Holds no fields, so every instance behaves the same and requests are never inspected.
 */
public class OfflineTransferApplianceEntitlementClient implements ITransferApplianceEntitlementClient {
    @Override
    public CreateTransferApplianceEntitlementResponse createEntitlement(CreateTransferApplianceEntitlementRequest request) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public GetTransferApplianceEntitlementResponse getTransferApplianceEntitlement(GetTransferApplianceEntitlementRequest request) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public ListTransferApplianceEntitlementResponse listTransferApplianceEntitlementSummary(ListTransferApplianceEntitlementRequest request) {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void close() throws Exception {
    }
}
