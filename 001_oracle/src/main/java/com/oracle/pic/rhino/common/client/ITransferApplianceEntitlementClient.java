/*
 * Declares create, get and list-summary calls for transfer appliance entitlements, each with one
 * request object and a matching response. No update or delete call is declared here. It extends
 * AutoCloseable so CcpClientHolder can close it through its entitlementClient field.
 */
package com.oracle.pic.rhino.common.client;

import com.oracle.pic.rhino.requests.CreateTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.requests.GetTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.requests.ListTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.responses.CreateTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.responses.GetTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.responses.ListTransferApplianceEntitlementResponse;

public interface ITransferApplianceEntitlementClient extends AutoCloseable {
    CreateTransferApplianceEntitlementResponse createEntitlement(CreateTransferApplianceEntitlementRequest request);

    GetTransferApplianceEntitlementResponse getTransferApplianceEntitlement(
            GetTransferApplianceEntitlementRequest request);

    ListTransferApplianceEntitlementResponse listTransferApplianceEntitlementSummary(
            ListTransferApplianceEntitlementRequest request);
}
