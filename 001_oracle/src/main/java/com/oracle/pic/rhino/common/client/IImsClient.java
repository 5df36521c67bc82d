/*
 * Declares the IMS operations: appliance records listed by state, added, fetched, updated,
 * assigned and unassigned, hardware detail and deployment record storage, and BIOS password
 * rotation. It extends AutoCloseable so AdminClientHolder can close it after the ACP client.
 */
package com.oracle.pic.rhino.common.client;

import com.oracle.pic.rhino.client.ims.model.Appliance;
import com.oracle.pic.rhino.client.ims.model.Deployment;
import com.oracle.pic.rhino.client.ims.model.MultipleAppliances;
import com.oracle.pic.rhino.client.ims.model.UpdateApplianceDetails;
import com.oracle.pic.rhino.client.ims.requests.ListApplianceRequest;

import java.util.List;

public interface IImsClient extends AutoCloseable {

    // Appliance related APIs
    List<Appliance> listImsAppliancesByState(Appliance.State state);

    Appliance addImsAppliance(Appliance service);

    Appliance getImsAppliance(String applianceId);

    /**
     * Unlike listImsAppliancesByState, this filters with the request class's State type and
     * returns a MultipleAppliances wrapper instead of a List.
     */
    MultipleAppliances listImsAppliance(ListApplianceRequest.State state);

    void updateImsAppliance(UpdateApplianceDetails details);

    Appliance confirmImsProvisioned(String applianceId, String applianceHostName);

    Appliance assignImsAppliance(String applianceId, String accountId);

    Appliance unAssignImsAppliance(String applianceId);

    String addImsHwDetail(String id, String hwDetail);

    String getImsHwDetail(String id);

    void addImsDeploymentRecord(String applianceId, String deployment);

    String getImsDeploymentRecord(String id);

    List<Deployment> listImsDeploymentRecords();

    Appliance rotateBiosPassword(String biosPassword);
}
