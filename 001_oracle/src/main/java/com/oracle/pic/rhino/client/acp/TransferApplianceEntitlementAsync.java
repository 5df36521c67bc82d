package com.oracle.pic.rhino.client.acp;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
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

import java.util.concurrent.Future;

/**
 * Asynchronous form of the entitlement operations. Each operation returns a Future and also takes
 * an AsyncHandler typed to that operation's own request and response pair. This means a handler
 * written for one operation cannot be passed to another. The setters decide where later calls are
 * sent: setRegion(Region) resolves an endpoint and hands it to setEndpoint, and setRegion(String)
 * first tries a known Region before building an endpoint from the raw ID. Because the interface
 * extends AutoCloseable, an instance can sit in a try-with-resources block. Its close may throw a
 * checked Exception.
 */
public interface TransferApplianceEntitlementAsync extends AutoCloseable {
    /**
     * Set the endpoint to call (ie. https://http.example.com). To use this method, pass a valid URI.
     * @param endpoint endpoint to use
     */
    void setEndpoint(String endpoint);

    /**
     * Sets the region to call (ex, Region.US_PHOENIX_1).
     * <p>
     * Note, this will call {@link #setEndpoint(String)} after
     *  resolving the endpoint via {@link Region#getEndpoint}.
     * @param region region to use
     */
    void setRegion(Region region);

    /**
     * Sets the region to call (ex, 'us-phoenix-1').
     * <p>
     * Note, this will first try to map the region ID to a known Region and call {@link #setRegion}.
     * If no known Region could be determined, it will create an endpoint based on the specified region ID.
     * @param regionId region to use
     */
    void setRegion(String regionId);

    /**
     * deleteTransferApplianceEntitlement operation for TRANSFERAPPLIANCEENTITLEMENT service.
     * @param request request contains parameters of operation
     * @param handler handler
     * @return Future of operation
     */
Future<DeleteTransferApplianceEntitlementResponse> deleteTransferApplianceEntitlement(DeleteTransferApplianceEntitlementRequest request, AsyncHandler<DeleteTransferApplianceEntitlementRequest, DeleteTransferApplianceEntitlementResponse> handler);

    /**
     * getBillingStatus operation for TRANSFERAPPLIANCEENTITLEMENT service.
     * @param request request contains parameters of operation
     * @param handler handler
     * @return Future of operation
     */
Future<GetBillingStatusResponse> getBillingStatus(GetBillingStatusRequest request, AsyncHandler<GetBillingStatusRequest, GetBillingStatusResponse> handler);

    /**
     * getPropertyOverride operation for TRANSFERAPPLIANCEENTITLEMENT service.
     * @param request request contains parameters of operation
     * @param handler handler
     * @return Future of operation
     */
Future<GetPropertyOverrideResponse> getPropertyOverride(GetPropertyOverrideRequest request, AsyncHandler<GetPropertyOverrideRequest, GetPropertyOverrideResponse> handler);

    /**
     * getTransferApplianceEntitlement operation for TRANSFERAPPLIANCEENTITLEMENT service.
     * @param request request contains parameters of operation
     * @param handler handler
     * @return Future of operation
     */
Future<GetTransferApplianceEntitlementResponse> getTransferApplianceEntitlement(GetTransferApplianceEntitlementRequest request, AsyncHandler<GetTransferApplianceEntitlementRequest, GetTransferApplianceEntitlementResponse> handler);

    /**
     * listBillingStatus operation for TRANSFERAPPLIANCEENTITLEMENT service.
     * @param request request contains parameters of operation
     * @param handler handler
     * @return Future of operation
     */
Future<ListBillingStatusResponse> listBillingStatus(ListBillingStatusRequest request, AsyncHandler<ListBillingStatusRequest, ListBillingStatusResponse> handler);

    /**
     * listTransferApplianceEntitlements operation for TRANSFERAPPLIANCEENTITLEMENT service.
     * @param request request contains parameters of operation
     * @param handler handler
     * @return Future of operation
     */
Future<ListTransferApplianceEntitlementsResponse> listTransferApplianceEntitlements(ListTransferApplianceEntitlementsRequest request, AsyncHandler<ListTransferApplianceEntitlementsRequest, ListTransferApplianceEntitlementsResponse> handler);

    /**
     * updateTransferApplianceEntitlement operation for TRANSFERAPPLIANCEENTITLEMENT service.
     * @param request request contains parameters of operation
     * @param handler handler
     * @return Future of operation
     */
Future<UpdateTransferApplianceEntitlementResponse> updateTransferApplianceEntitlement(UpdateTransferApplianceEntitlementRequest request, AsyncHandler<UpdateTransferApplianceEntitlementRequest, UpdateTransferApplianceEntitlementResponse> handler);

}
