package com.oracle.pic.rhino.client.ims;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.rhino.client.ims.requests.CreateApplianceHWDetailRequest;
import com.oracle.pic.rhino.client.ims.requests.GetApplianceHWDetailRequest;
import com.oracle.pic.rhino.client.ims.responses.CreateApplianceHWDetailResponse;
import com.oracle.pic.rhino.client.ims.responses.GetApplianceHWDetailResponse;

import java.util.concurrent.Future;

/**
 * Asynchronous counterpart of ApplianceHWDetail. Each operation takes the request and an
 * AsyncHandler typed on that request and response pair, and returns a Future of the response. It
 * extends AutoCloseable, so an instance should be closed after use.
 */
public interface ApplianceHWDetailAsync extends AutoCloseable {

    /**
     * Where to send the request to
     * @param endpoint The service endpoint
     */
    void setEndpoint(String endpoint);

    /**
     * Set the region for this client.
     * @param region the region to connect to
     */
    void setRegion(Region region);

    /**
     * Set the region for this client.
     * @param regionId the region to connect to
     */
    void setRegion(String regionId);

    /**
     * Create new hw details for an appliance
     * @param request the request
     * @param handler the async handler
     * @return Future
     */
    Future<CreateApplianceHWDetailResponse> createApplianceHWDetail(CreateApplianceHWDetailRequest request,
             AsyncHandler<CreateApplianceHWDetailRequest, CreateApplianceHWDetailResponse> handler
    );

    /**
     * get hw details for an appliance
     * @param request the request
     * @param handler the async handler
     * @return Future
     */
    Future<GetApplianceHWDetailResponse> getApplianceHWDetail(GetApplianceHWDetailRequest request,
             AsyncHandler<GetApplianceHWDetailRequest, GetApplianceHWDetailResponse> handler
    );

}
