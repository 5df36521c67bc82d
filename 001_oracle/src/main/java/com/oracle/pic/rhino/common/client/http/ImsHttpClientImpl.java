/*
 * Puts three separate clients behind the IImsClient interface. Appliance records and their state
 * changes go through the ApplianceClient, hardware-detail blobs through the
 * ApplianceHWDetailClient, and deployment records linking an appliance label to a serial through
 * the DeploymentClient. Each method builds a request from plain arguments with the request
 * builders, makes one call, and unwraps the nested response down to the model object or string
 * that callers need. Nothing here retries or handles errors, so exceptions from the underlying
 * clients reach the caller directly. A null at any link of an unwrap chain throws a
 * NullPointerException.
 */
package com.oracle.pic.rhino.common.client.http;

import com.oracle.pic.rhino.client.ims.ApplianceClient;
import com.oracle.pic.rhino.client.ims.ApplianceHWDetailClient;
import com.oracle.pic.rhino.client.ims.DeploymentClient;
import com.oracle.pic.rhino.client.ims.model.Appliance;
import com.oracle.pic.rhino.client.ims.model.ApplianceHWDetail;
import com.oracle.pic.rhino.client.ims.model.Deployment;
import com.oracle.pic.rhino.client.ims.model.MultipleAppliances;
import com.oracle.pic.rhino.client.ims.model.UpdateApplianceDetails;
import com.oracle.pic.rhino.client.ims.requests.AddApplianceRequest;
import com.oracle.pic.rhino.client.ims.requests.AssignApplianceRequest;
import com.oracle.pic.rhino.client.ims.requests.CreateApplianceHWDetailRequest;
import com.oracle.pic.rhino.client.ims.requests.CreateDeploymentRecordRequest;
import com.oracle.pic.rhino.client.ims.requests.GetApplianceBySerialRequest;
import com.oracle.pic.rhino.client.ims.requests.GetApplianceHWDetailRequest;
import com.oracle.pic.rhino.client.ims.requests.GetDeploymentRecordRequest;
import com.oracle.pic.rhino.client.ims.requests.ListApplianceRequest;
import com.oracle.pic.rhino.client.ims.requests.ListDeploymentRecordsRequest;
import com.oracle.pic.rhino.client.ims.requests.RotateBiosPasswordRequest;
import com.oracle.pic.rhino.client.ims.requests.UnassignApplianceRequest;
import com.oracle.pic.rhino.client.ims.requests.UpdateApplianceRequest;
import com.oracle.pic.rhino.common.client.IImsClient;

import java.util.List;

public class ImsHttpClientImpl implements IImsClient {
    /**
     * The three clients are independent of one another. The constructor accepts null for any of
     * them, but a method that uses a null client throws when called.
     */
    private ApplianceClient client;
    private ApplianceHWDetailClient hwDetailClient;
    private DeploymentClient deploymentClient;

    public ImsHttpClientImpl(ApplianceClient client, ApplianceHWDetailClient hwDetailClient, DeploymentClient deploymentClient) {
        this.client = client;
        this.hwDetailClient = hwDetailClient;
        this.deploymentClient = deploymentClient;
    }

    @Override
    public List<Appliance> listImsAppliancesByState(Appliance.State state) {
        // A null state is passed through to the builder as a null request state rather than being
        // converted.
        ListApplianceRequest.State requestState = null;
        if (state != null) {
            // Converts between the two enum types by constant name, so a model state's name()
            // string is looked up with ListApplianceRequest.State.create. This works only while
            // both types use the same constant names.
            requestState = ListApplianceRequest.State.create(state.name());
        }
        ListApplianceRequest request = ListApplianceRequest.builder().state(requestState).build();
        // Unlike listImsAppliance, this method unwraps to the bare list. A response without a
        // MultipleAppliances body throws a NullPointerException on the next line.
        MultipleAppliances appliances = client.listAppliance(request).getMultipleAppliances();
        return appliances.getAppliances();
    }

    @Override
    public Appliance addImsAppliance(Appliance appliance) {
        AddApplianceRequest request = AddApplianceRequest.builder().appliance(appliance).build();
        return client.addAppliance(request).getAppliance();
    }

    @Override
    public Appliance getImsAppliance(String serail) {
        GetApplianceBySerialRequest request = GetApplianceBySerialRequest.builder().serial(serail).build();
        // Looks up the appliance by serial and returns only the Appliance from the response.
        return client.getApplianceBySerial(request).getAppliance();
    }

    @Override
    public MultipleAppliances listImsAppliance(ListApplianceRequest.State state) {
        // Takes the request-level state enum directly and returns the wrapper object, leaving the
        // unwrapping to the caller.
        ListApplianceRequest request = ListApplianceRequest.builder().state(state).build();
        return client.listAppliance(request).getMultipleAppliances();
    }

    @Override
    public void updateImsAppliance(UpdateApplianceDetails details) {
        // The serial is read from the details themselves, so the serial sent with the request and
        // the one in the body always agree. The details must not be null.
        UpdateApplianceRequest updateApplianceRequest =
                UpdateApplianceRequest.builder()
                        .serial(details.getSerial())
                        .updateApplianceDetails(details)
                        .build();
        // The response is discarded. confirmImsProvisioned makes the same update call but returns
        // the updated Appliance.
        client.updateAppliance(updateApplianceRequest);
    }

    @Override
    public Appliance assignImsAppliance(String label, String jobIb) {
        // The label becomes the deployment's appliance label and jobIb becomes its job label. No
        // serial is set here, unlike in addImsDeploymentRecord.
        AssignApplianceRequest assignApplianceRequest =
                AssignApplianceRequest.builder()
                        .deployment(Deployment.builder().applianceLabel(label).jobLabel(jobIb).build())
                        .build();
        return client.assignAppliance(assignApplianceRequest).getAppliance();
    }

    @Override
    public Appliance confirmImsProvisioned(String serial, String customerOsVersion) {
        // Builds a fixed transition: the state is always Provisioned, version carries
        // customerOsVersion, and the same serial goes in both the body and the request.
        UpdateApplianceDetails details = UpdateApplianceDetails.builder()
                                            .serial(serial)
                                            .version(customerOsVersion)
                                            .state(UpdateApplianceDetails.State.Provisioned)
                                            .build();
        UpdateApplianceRequest request = UpdateApplianceRequest.builder().serial(serial).updateApplianceDetails(details).build();
        return client.updateAppliance(request).getAppliance();
    }

    @Override
    public Appliance unAssignImsAppliance(String label) {
        // Only the appliance label identifies the appliance to unassign.
        UnassignApplianceRequest unassignApplianceRequest =
                UnassignApplianceRequest.builder()
                        .applianceLabel(label)
                        .build();
        return client.unassignAppliance(unassignApplianceRequest).getAppliance();
    }

    @Override
    public String addImsHwDetail(String serial, String detail) {
        // Stores the detail string as a blob keyed by serial. The method returns the blob echoed
        // in the response, not the input string.
        CreateApplianceHWDetailRequest request = CreateApplianceHWDetailRequest.builder()
                                                    .applianceHWDetail(ApplianceHWDetail.builder().serial(serial).blob(detail).build())
                                                    .build();
        return hwDetailClient.createApplianceHWDetail(request).getApplianceHWDetail().getBlob();
    }

    @Override
    public String getImsHwDetail(String serial) {
        GetApplianceHWDetailRequest request = GetApplianceHWDetailRequest.builder().serial(serial).build();
        // Returns only the blob and drops any other fields of the stored detail.
        return hwDetailClient.getApplianceHWDetail(request).getApplianceHWDetail().getBlob();
    }

    @Override
    public void addImsDeploymentRecord(String serial, String label) {
        // Records the pairing of serial and appliance label. The response is ignored.
        CreateDeploymentRecordRequest request = CreateDeploymentRecordRequest.builder()
                                                .deployment(Deployment.builder().serial(serial).applianceLabel(label).build()).build();
        deploymentClient.createDeploymentRecord(request);
    }

    @Override
    public String getImsDeploymentRecord(String label) {
        GetDeploymentRecordRequest request = GetDeploymentRecordRequest.builder().applianceLabel(label).build();
        // Resolves an appliance label to its serial, which is the reverse of the pairing that
        // addImsDeploymentRecord stores.
        return deploymentClient.getDeploymentRecord(request).getDeployment().getSerial();
    }

    @Override
    public List<Deployment> listImsDeploymentRecords() {
        ListDeploymentRecordsRequest request = ListDeploymentRecordsRequest.builder().build();
        // The doubled getDeployments() first gets the wrapper collection from the response and
        // then the list inside it. Nothing is set on the request.
        return deploymentClient.listDeploymentRecords(request).getDeployments().getDeployments();
    }

    @Override
    public Appliance rotateBiosPassword(String serial) {
        RotateBiosPasswordRequest request = RotateBiosPasswordRequest.builder().serial(serial).build();
        // Returns the Appliance from the response, as the other appliance calls do.
        return client.rotateBiosPassword(request).getAppliance();
    }

    @Override
    public void close() throws Exception {
        // The clients are closed in order: appliance, hardware detail, then deployment. If one
        // close throws, the later ones are not reached.
        if (client != null) {
            client.close();
        }
        if (hwDetailClient != null) {
            hwDetailClient.close();
        }
        if (deploymentClient != null) {
            deploymentClient.close();
        }
    }
}
