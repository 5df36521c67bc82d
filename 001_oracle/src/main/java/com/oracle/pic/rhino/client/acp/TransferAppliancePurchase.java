package com.oracle.pic.rhino.client.acp;

import com.oracle.bmc.Region;
import com.oracle.pic.rhino.client.acp.requests.CreateTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.requests.GetTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferAppliancePurchasesRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.responses.CreateTransferAppliancePurchaseResponse;
import com.oracle.pic.rhino.client.acp.responses.GetTransferAppliancePurchaseResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferAppliancePurchasesResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferAppliancePurchaseResponse;

/**
 * Blocking form of the purchase operations. Each call returns its response directly rather than a
 * Future. The setters decide where later calls are sent: setRegion(Region) resolves an endpoint
 * and passes it to setEndpoint, and setRegion(String) tries a known Region before building an
 * endpoint from the raw ID. Because it extends AutoCloseable, an instance fits a
 * try-with-resources block, but its close may throw a checked Exception.
 */
public interface TransferAppliancePurchase extends AutoCloseable {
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
     * createTransferAppliancePurchase operation.
     * @param request request contains parameters of operation
     * @return response of operation
     */
CreateTransferAppliancePurchaseResponse createTransferAppliancePurchase(CreateTransferAppliancePurchaseRequest request);

    /**
     * getTransferAppliancePurchase operation.
     * @param request request contains parameters of operation
     * @return response of operation
     */
GetTransferAppliancePurchaseResponse getTransferAppliancePurchase(GetTransferAppliancePurchaseRequest request);

    /**
     * listTransferAppliancePurchases operation.
     * @param request request contains parameters of operation
     * @return response of operation
     */
ListTransferAppliancePurchasesResponse listTransferAppliancePurchases(ListTransferAppliancePurchasesRequest request);

    /**
     * updateTransferAppliancePurchase operation.
     * @param request request contains parameters of operation
     * @return response of operation
     */
UpdateTransferAppliancePurchaseResponse updateTransferAppliancePurchase(UpdateTransferAppliancePurchaseRequest request);

}
