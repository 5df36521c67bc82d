package com.oracle.pic.rhino.client.ims;

import com.oracle.bmc.Region;
import com.oracle.pic.rhino.client.ims.requests.CreateApplianceHWDetailRequest;
import com.oracle.pic.rhino.client.ims.requests.GetApplianceHWDetailRequest;
import com.oracle.pic.rhino.client.ims.responses.CreateApplianceHWDetailResponse;
import com.oracle.pic.rhino.client.ims.responses.GetApplianceHWDetailResponse;

/**
 * Synchronous client contract for creating and reading the hardware details of an appliance. Like
 * Appliance, it extends AutoCloseable and has the same endpoint and region setters.
 */
public interface ApplianceHWDetail extends AutoCloseable {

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
     * @return Response
     */
    CreateApplianceHWDetailResponse createApplianceHWDetail(CreateApplianceHWDetailRequest request);

    /**
     * get hw details for an appliance
     * @param request the request
     * @return Response
     */
    GetApplianceHWDetailResponse getApplianceHWDetail(GetApplianceHWDetailRequest request);

}
