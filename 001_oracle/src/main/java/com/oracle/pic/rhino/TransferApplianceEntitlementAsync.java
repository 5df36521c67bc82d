/*
 * Declares the same three entitlement calls as the blocking interface, in non-blocking form. Each
 * call's Future completes with the response type that matches its request. Choose the endpoint or
 * region before the calls it should affect.
 */
package com.oracle.pic.rhino;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.rhino.requests.CreateTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.requests.GetTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.requests.ListTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.responses.CreateTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.responses.GetTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.responses.ListTransferApplianceEntitlementResponse;

import java.util.concurrent.Future;

/**
 * Appliance entitlements of a tenancy, called asynchronously: each call returns at once with a Future and may report to a handler.
 */
public interface TransferApplianceEntitlementAsync extends AutoCloseable {

    /**
     * Gives an explicit base URL, the alternative to choosing one by region.
     */
    void setEndpoint(String endpoint);

    /**
     * Chooses the endpoint from a Region value.
     */
    void setRegion(Region region);

    /**
     * Chooses the endpoint from a region id string instead of a Region.
     */
    void setRegion(String regionId);

    /**
     * The handler's type parameters tie it to this create request and response pair.
     */
    Future<CreateTransferApplianceEntitlementResponse> createTransferApplianceEntitlement(CreateTransferApplianceEntitlementRequest request, AsyncHandler<CreateTransferApplianceEntitlementRequest, CreateTransferApplianceEntitlementResponse> handler);

    /**
     * Same pattern as create, for fetching a single entitlement.
     */
    Future<GetTransferApplianceEntitlementResponse> getTransferApplianceEntitlement(GetTransferApplianceEntitlementRequest request, AsyncHandler<GetTransferApplianceEntitlementRequest, GetTransferApplianceEntitlementResponse> handler);

    /**
     * Same pattern, for the list request and response.
     */
    Future<ListTransferApplianceEntitlementResponse> listTransferApplianceEntitlement(ListTransferApplianceEntitlementRequest request, AsyncHandler<ListTransferApplianceEntitlementRequest, ListTransferApplianceEntitlementResponse> handler);
}
