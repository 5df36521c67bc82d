/*
 * Declares the contract for a client of transfer appliance entitlement, billing status and
 * property override operations: three ways to set where calls go, then seven request-to-response
 * methods. It extends AutoCloseable, so implementations can be used in try-with-resources. Its
 * close may throw a checked Exception unless an implementation narrows it.
 */
package com.oracle.pic.rhino.client.acp;

import com.oracle.bmc.Region;
import com.oracle.pic.rhino.client.acp.requests.DeleteTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest;
import com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest;
import com.oracle.pic.rhino.client.acp.requests.GetTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.client.acp.requests.ListBillingStatusRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferApplianceEntitlementsRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.client.acp.responses.DeleteTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.client.acp.responses.GetBillingStatusResponse;
import com.oracle.pic.rhino.client.acp.responses.GetPropertyOverrideResponse;
import com.oracle.pic.rhino.client.acp.responses.GetTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.client.acp.responses.ListBillingStatusResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferApplianceEntitlementsResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceEntitlementResponse;

public interface TransferApplianceEntitlement extends AutoCloseable {
    void setEndpoint(String endpoint);

    void setRegion(Region region);

    /**
     * The string form of region selection, alongside the Region overload above.
     */
    void setRegion(String regionId);

    /**
     * Each operation takes its own request type and returns the matching response type; the
     * interface sets no retry or error rules.
     */
    public DeleteTransferApplianceEntitlementResponse deleteTransferApplianceEntitlement(DeleteTransferApplianceEntitlementRequest request);


    public GetBillingStatusResponse getBillingStatus(GetBillingStatusRequest request);


    public GetPropertyOverrideResponse getPropertyOverride(GetPropertyOverrideRequest request);


    public GetTransferApplianceEntitlementResponse getTransferApplianceEntitlement(GetTransferApplianceEntitlementRequest request);


    public ListBillingStatusResponse listBillingStatus(ListBillingStatusRequest request);


    public ListTransferApplianceEntitlementsResponse listTransferApplianceEntitlements(ListTransferApplianceEntitlementsRequest request);


    public UpdateTransferApplianceEntitlementResponse updateTransferApplianceEntitlement(UpdateTransferApplianceEntitlementRequest request);

}
