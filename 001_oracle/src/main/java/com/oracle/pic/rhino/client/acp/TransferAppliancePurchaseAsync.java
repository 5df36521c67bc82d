package com.oracle.pic.rhino.client.acp;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.rhino.client.acp.requests.CreateTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.requests.GetTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferAppliancePurchasesRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.responses.CreateTransferAppliancePurchaseResponse;
import com.oracle.pic.rhino.client.acp.responses.GetTransferAppliancePurchaseResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferAppliancePurchasesResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferAppliancePurchaseResponse;

import java.util.concurrent.Future;

/**
 * Asynchronous form of the purchase operations. Each operation returns a Future and also takes an
 * AsyncHandler typed to its own request and response pair, so a handler cannot be shared across
 * operations. The setters decide where later calls are sent: setRegion(Region) goes through
 * setEndpoint, and setRegion(String) falls back to an endpoint built from the raw ID when no known
 * Region matches. Because it extends AutoCloseable, an instance fits a try-with-resources block.
 * Its close may throw a checked Exception.
 */
public interface TransferAppliancePurchaseAsync extends AutoCloseable {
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
     * @param handler handler
     * @return Future of operation
     */
Future<CreateTransferAppliancePurchaseResponse> createTransferAppliancePurchase(CreateTransferAppliancePurchaseRequest request, AsyncHandler<CreateTransferAppliancePurchaseRequest, CreateTransferAppliancePurchaseResponse> handler);

    /**
     * getTransferAppliancePurchase operation.
     * @param request request contains parameters of operation
     * @param handler handler
     * @return Future of operation
     */
Future<GetTransferAppliancePurchaseResponse> getTransferAppliancePurchase(GetTransferAppliancePurchaseRequest request, AsyncHandler<GetTransferAppliancePurchaseRequest, GetTransferAppliancePurchaseResponse> handler);

    /**
     * listTransferAppliancePurchases operation.
     * @param request request contains parameters of operation
     * @param handler handler
     * @return Future of operation
     */
Future<ListTransferAppliancePurchasesResponse> listTransferAppliancePurchases(ListTransferAppliancePurchasesRequest request, AsyncHandler<ListTransferAppliancePurchasesRequest, ListTransferAppliancePurchasesResponse> handler);

    /**
     * updateTransferAppliancePurchase operation.
     * @param request request contains parameters of operation
     * @param handler handler
     * @return Future of operation
     */
Future<UpdateTransferAppliancePurchaseResponse> updateTransferAppliancePurchase(UpdateTransferAppliancePurchaseRequest request, AsyncHandler<UpdateTransferAppliancePurchaseRequest, UpdateTransferAppliancePurchaseResponse> handler);

}
