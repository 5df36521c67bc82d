package com.oracle.pic.rhino.client.ims;

import com.oracle.bmc.Region;
import com.oracle.pic.rhino.client.ims.requests.AddApplianceRequest;
import com.oracle.pic.rhino.client.ims.requests.AssignApplianceRequest;
import com.oracle.pic.rhino.client.ims.requests.GetApplianceBySerialRequest;
import com.oracle.pic.rhino.client.ims.requests.ListApplianceRequest;
import com.oracle.pic.rhino.client.ims.requests.RotateBiosPasswordRequest;
import com.oracle.pic.rhino.client.ims.requests.UnassignApplianceRequest;
import com.oracle.pic.rhino.client.ims.requests.UpdateApplianceRequest;
import com.oracle.pic.rhino.client.ims.responses.AddApplianceResponse;
import com.oracle.pic.rhino.client.ims.responses.AssignApplianceResponse;
import com.oracle.pic.rhino.client.ims.responses.GetApplianceBySerialResponse;
import com.oracle.pic.rhino.client.ims.responses.ListApplianceResponse;
import com.oracle.pic.rhino.client.ims.responses.RotateBiosPasswordResponse;
import com.oracle.pic.rhino.client.ims.responses.UnassignApplianceResponse;
import com.oracle.pic.rhino.client.ims.responses.UpdateApplianceResponse;

/**
 * Synchronous client contract for the appliance inventory. ApplianceClient implements it. It
 * extends AutoCloseable, so an instance should be closed when done; ApplianceClient then closes
 * its RestClient. setEndpoint and both setRegion overloads all choose where requests go. In
 * ApplianceClient each of them ends in setEndpoint, so whichever call runs last decides the
 * target. Each operation returns its response directly.
 */
public interface Appliance extends AutoCloseable {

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
     * Add an appliance to the appliance inventory.
     * @param request the request
     * @return Response
     */
    AddApplianceResponse addAppliance(AddApplianceRequest request);

    /**
     * Assign an appliance.
     * @param request the request
     * @return Response
     */
    AssignApplianceResponse assignAppliance(AssignApplianceRequest request);

    /**
     * Get a single appliance.
     * @param request the request
     * @return Response
     */
    GetApplianceBySerialResponse getApplianceBySerial(GetApplianceBySerialRequest request);

    /**
     * Search all appliances.
     * @param request the request
     * @return Response
     */
    ListApplianceResponse listAppliance(ListApplianceRequest request);

    /**
     * Rotate bios password for the appliance.
     * @param request the request
     * @return Response
     */
    RotateBiosPasswordResponse rotateBiosPassword(RotateBiosPasswordRequest request);

    /**
     * Unassign an appliance.
     * @param request the request
     * @return Response
     */
    UnassignApplianceResponse unassignAppliance(UnassignApplianceRequest request);

    /**
     * Update some fields of an appliance.
     * @param request the request
     * @return Response
     */
    UpdateApplianceResponse updateAppliance(UpdateApplianceRequest request);

}
