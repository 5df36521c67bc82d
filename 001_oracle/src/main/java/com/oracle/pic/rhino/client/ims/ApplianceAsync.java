package com.oracle.pic.rhino.client.ims;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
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

import java.util.concurrent.Future;

/**
 * Asynchronous counterpart of Appliance, with the same operations and the same endpoint and region
 * setters. Each operation takes the request plus an AsyncHandler typed on that request and
 * response pair. It returns a Future of the response instead of the response itself. It extends
 * AutoCloseable, so an instance should be closed when no longer used. The request and response
 * classes are shared with Appliance, so changing one of them affects both interfaces.
 */
public interface ApplianceAsync extends AutoCloseable {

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
     * @param handler the async handler
     * @return Future
     */
    Future<AddApplianceResponse> addAppliance(AddApplianceRequest request,
             AsyncHandler<AddApplianceRequest, AddApplianceResponse> handler
    );

    /**
     * Assign an appliance.
     * @param request the request
     * @param handler the async handler
     * @return Future
     */
    Future<AssignApplianceResponse> assignAppliance(AssignApplianceRequest request,
             AsyncHandler<AssignApplianceRequest, AssignApplianceResponse> handler
    );

    /**
     * Get a single appliance.
     * @param request the request
     * @param handler the async handler
     * @return Future
     */
    Future<GetApplianceBySerialResponse> getApplianceBySerial(GetApplianceBySerialRequest request,
             AsyncHandler<GetApplianceBySerialRequest, GetApplianceBySerialResponse> handler
    );

    /**
     * Search all appliances.
     * @param request the request
     * @param handler the async handler
     * @return Future
     */
    Future<ListApplianceResponse> listAppliance(ListApplianceRequest request,
             AsyncHandler<ListApplianceRequest, ListApplianceResponse> handler
    );

    /**
     * Rotate bios password for the appliance.
     * @param request the request
     * @param handler the async handler
     * @return Future
     */
    Future<RotateBiosPasswordResponse> rotateBiosPassword(RotateBiosPasswordRequest request,
             AsyncHandler<RotateBiosPasswordRequest, RotateBiosPasswordResponse> handler
    );

    /**
     * Unassign an appliance.
     * @param request the request
     * @param handler the async handler
     * @return Future
     */
    Future<UnassignApplianceResponse> unassignAppliance(UnassignApplianceRequest request,
             AsyncHandler<UnassignApplianceRequest, UnassignApplianceResponse> handler
    );

    /**
     * Update some fields of an appliance.
     * @param request the request
     * @param handler the async handler
     * @return Future
     */
    Future<UpdateApplianceResponse> updateAppliance(UpdateApplianceRequest request,
             AsyncHandler<UpdateApplianceRequest, UpdateApplianceResponse> handler
    );

}
