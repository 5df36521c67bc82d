/*
 * Maps the appliance CLI operations onto three service clients: one for the appliance (encryption,
 * unlock, upload configuration, finalization), one for the NFS dataset lifecycle, and one for
 * diagnostic stats. Each method builds a request with its builder, sends it, and unwraps the model
 * or stream from the response, so callers see neither request nor response wrappers. The
 * constructor points all three clients at the same endpoint before any call is made. Seal progress
 * is followed by polling the seal-status call until it reports completion.
 */
package com.oracle.pic.rhino.common.cli.xa;

import com.google.common.collect.Lists;
import com.oracle.pic.rhino.client.xacp.DiagnoseToolsClient;
import com.oracle.pic.rhino.client.xacp.NfsDatasetClient;
import com.oracle.pic.rhino.client.xacp.PhysicalTransferApplianceClient;
import com.oracle.pic.rhino.client.xacp.model.DatasetSealStatus;
import com.oracle.pic.rhino.client.xacp.model.Details;
import com.oracle.pic.rhino.client.xacp.model.NfsDatasetInfo;
import com.oracle.pic.rhino.client.xacp.model.NfsDatasetSpec;
import com.oracle.pic.rhino.client.xacp.model.NfsExportConfig;
import com.oracle.pic.rhino.client.xacp.model.NfsExportDetails;
import com.oracle.pic.rhino.client.xacp.model.ObjectStorageUploadConfig;
import com.oracle.pic.rhino.client.xacp.model.PassphraseDetails;
import com.oracle.pic.rhino.client.xacp.model.PhysicalTransferAppliance;
import com.oracle.pic.rhino.client.xacp.requests.ActivateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.ConfigureEncryptionRequest;
import com.oracle.pic.rhino.client.xacp.requests.CreateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.DeactivateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.DeleteNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.FinalizeApplianceRequest;
import com.oracle.pic.rhino.client.xacp.requests.GetNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.GetNfsDatasetSealManifestRequest;
import com.oracle.pic.rhino.client.xacp.requests.GetNfsDatasetSealStatusRequest;
import com.oracle.pic.rhino.client.xacp.requests.GetPhysicalTransferApplianceRequest;
import com.oracle.pic.rhino.client.xacp.requests.GetStatsRequest;
import com.oracle.pic.rhino.client.xacp.requests.InitiateSealOnNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.ListNfsDatasetsRequest;
import com.oracle.pic.rhino.client.xacp.requests.ReopenNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.SetObjectStorageUploadConfigRequest;
import com.oracle.pic.rhino.client.xacp.requests.UnlockApplianceRequest;
import com.oracle.pic.rhino.client.xacp.requests.UpdateNfsDatasetRequest;
import com.oracle.pic.rhino.common.device.diagnose.StatsResourceOptions;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * All fields are final and set once in the constructor; the class keeps no other state between
 * calls.
 */
public class XaCpClient implements IXaCpClient {
    private final PhysicalTransferApplianceClient applianceClient;
    private final NfsDatasetClient nfsDatasetClient;
    private final DiagnoseToolsClient diagnoseToolsClient;
    /**
     * Kept only to be handed back through its getter; storeObjectStorageUploadConfig takes its own
     * config path and does not read this field.
     */
    private final Path defaultUploadUserOciCfg;
    private final String endpoint;

    public XaCpClient(PhysicalTransferApplianceClient applianceClient,
                      NfsDatasetClient nfsDatasetClient,
                      DiagnoseToolsClient diagnoseToolsClient,
                      String endpoint,
                      Path defaultUploadUserOciCfg) {
        this.applianceClient = applianceClient;
        this.nfsDatasetClient = nfsDatasetClient;
        this.diagnoseToolsClient = diagnoseToolsClient;
        this.endpoint = endpoint;
        this.defaultUploadUserOciCfg = defaultUploadUserOciCfg;

        // setEndpoint is called on the client objects passed in, so those same instances now
        // target this endpoint for every later request made through them.
        this.applianceClient.setEndpoint(endpoint);
        this.nfsDatasetClient.setEndpoint(endpoint);
        this.diagnoseToolsClient.setEndpoint(endpoint);
    }

    public String getEndpoint() {
        return endpoint;
    }

    public Path getDefaultUploadUserOciCfg() {
        return defaultUploadUserOciCfg;
    }

    @Override
    public void configureEncryption(String passphrase) {
        // The passphrase travels inside PassphraseDetails, the same wrapper unlock sends under
        // details() rather than passphraseDetails().
        applianceClient.configureEncryption(ConfigureEncryptionRequest.builder()
                .passphraseDetails(PassphraseDetails.builder()
                        .passphrase(passphrase)
                        .build())
                .build());
    }

    @Override
    public PhysicalTransferAppliance getApplianceInfo() {
        // The request carries no parameters; only the appliance model is taken from the response.
        return applianceClient
                .getPhysicalTransferAppliance(GetPhysicalTransferApplianceRequest.builder().build())
                .getPhysicalTransferAppliance();
    }

    @Override
    public void unlock(String passphrase) {
        applianceClient.unlockAppliance(UnlockApplianceRequest.builder()
                .details(PassphraseDetails.builder()
                        .passphrase(passphrase)
                        .build())
                .build());
    }

    @Override
    public void storeObjectStorageUploadConfig(Path uploadUserCfgFilePath, Path uploadUserKeyFile,
                                               String uploadBucket, boolean overwrite, String objectNamePrefix,
                                               String uploadSummaryObjName) {
        // Both files are read before any network call, so an unreadable file means no request is
        // sent.
        ObjectStorageUploadConfig uploadCfg;
        try {
            // The file contents, not their paths, are sent; new String(byte[]) decodes them with
            // the platform default charset.
            uploadCfg = ObjectStorageUploadConfig.builder()
                    .uploadBucket(uploadBucket)
                    .overwrite(overwrite)
                    .objectNamePrefix(objectNamePrefix)
                    .uploadSummaryObjectName(uploadSummaryObjName)
                    .uploadUserOciConfig(new String(Files.readAllBytes(uploadUserCfgFilePath)))
                    .uploadUserPrivateKeyPem(new String(Files.readAllBytes(uploadUserKeyFile)))
                    .build();
        } catch (IOException ex) {
            // The IOException is wrapped in an unchecked exception so the method declares no
            // checked exception, and it is kept as the cause.
            throw new RuntimeException("I/O exception when reading upload user config or key file", ex);
        }
        applianceClient.setObjectStorageUploadConfig(SetObjectStorageUploadConfigRequest.builder()
                .uploadConfig(uploadCfg)
                .build());
    }

    @Override
    public void finalizeAppliance() {
        // Finalize, activate, deactivate, seal and reopen all send an empty Details body; the
        // action is carried by the call itself.
        applianceClient.finalizeAppliance(FinalizeApplianceRequest.builder()
                .details(Details.builder().build())
                .build());
    }


    @Override
    public NfsDatasetInfo createNfsDataset(String dsName) {
        return nfsDatasetClient.createNfsDataset(CreateNfsDatasetRequest.builder()
                .details(NfsDatasetSpec.builder()
                        .name(dsName)
                        .build())
                .build())
                .getNfsDatasetInfo();
    }

    @Override
    public NfsDatasetInfo createNfsDatasetWithExports(String dsName, List<NfsExportConfig> nfsCfgs) {
        // Same call as createNfsDataset, with the export list added to the spec so the dataset is
        // created with its exports in one request.
        NfsExportDetails nfsExportCfg = NfsExportDetails.builder()
                .exportConfigs(nfsCfgs)
                .build();
        return nfsDatasetClient.createNfsDataset(CreateNfsDatasetRequest.builder()
                .details(NfsDatasetSpec.builder()
                        .name(dsName)
                        .nfsExportDetails(nfsExportCfg)
                        .build())
                .build())
                .getNfsDatasetInfo();
    }

    @Override
    public NfsDatasetInfo getNfsDatasetInfo(String dsName) {
        return nfsDatasetClient.getNfsDataset(GetNfsDatasetRequest.builder()
                .datasetName(dsName)
                .build())
                .getNfsDatasetInfo();
    }

    @Override
    public List<NfsDatasetInfo> listNfsDatasets() {
        // Returns the item list of the single list response as it comes back.
        return nfsDatasetClient.listNfsDatasets(ListNfsDatasetsRequest.builder().build()).getItems();
    }

    @Override
    public NfsDatasetInfo updateNfsDataset(String dsName, NfsDatasetSpec updateSpec) {
        return nfsDatasetClient.updateNfsDataset(UpdateNfsDatasetRequest.builder()
                .datasetName(dsName)
                .body(updateSpec)
                .build())
                .getNfsDatasetInfo();
    }

    @Override
    public NfsDatasetInfo setMultipleNfsExports(String dsName, List<NfsExportConfig> nfsCfgs) {
        // The update spec holds only the name and the exports; the name is sent both as the path
        // parameter and in the body.
        return updateNfsDataset(dsName, NfsDatasetSpec.builder()
                .name(dsName)
                .nfsExportDetails(NfsExportDetails.builder()
                        .exportConfigs(nfsCfgs)
                        .build())
                .build());
    }

    @Override
    public NfsDatasetInfo setNfsExport(String dsName, NfsExportConfig nfsCfg) {
        // The single config is wrapped in a one-element list, so setNfsExport("ds1", cfg) becomes
        // an update of ds1 whose export list is [cfg].
        return setMultipleNfsExports(dsName, Lists.newArrayList(nfsCfg));
    }

    @Override
    public void activateDataset(String dsName) {
        nfsDatasetClient.activateNfsDataset(ActivateNfsDatasetRequest.builder()
                .datasetName(dsName)
                .details(Details.builder().build())
                .build());
    }

    @Override
    public void deactivateDataset(String dsName) {
        nfsDatasetClient.deactivateNfsDataset(DeactivateNfsDatasetRequest.builder()
                .datasetName(dsName)
                .details(Details.builder().build())
                .build());
    }

    @Override
    public void initiateDatasetSeal(String dsName) {
        nfsDatasetClient.initiateSealOnNfsDataset(InitiateSealOnNfsDatasetRequest.builder()
                .datasetName(dsName)
                .details(Details.builder().build())
                .build());
    }

    @Override
    public DatasetSealStatus getDatasetSealStatus(String dsName) {
        return nfsDatasetClient.getNfsDatasetSealStatus(GetNfsDatasetSealStatusRequest.builder()
                .datasetName(dsName)
                .build())
                .getDatasetSealStatus();
    }

    /**
     * Gets the seal status and returns it only once the seal status has been "completed". Does not check if it
     * succeeded or failed.
     *
     * @return seal status
     */
    public DatasetSealStatus waitForDatasetSealToComplete(String dsName,
                                                          DatasetSealProgressConsumer progressConsumer) {
        // The first status is fetched and reported before the loop, so the consumer sees every
        // status fetched, including the final one.
        DatasetSealStatus sealStatus = getDatasetSealStatus(dsName);
        progressConsumer.accept(sealStatus);
        // completed is a Boolean, and null counts as not done; the loop ends only when it is true.
        // For example, statuses null, false, true give three consumer calls, two 500 ms sleeps,
        // and the third status is returned.
        while (sealStatus.getCompleted() == null || !sealStatus.getCompleted()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                // An interrupt during the sleep ends the wait with an unchecked exception that
                // keeps the InterruptedException as its cause.
                throw new RuntimeException("Thread interrupted", ex);
            }
            sealStatus = getDatasetSealStatus(dsName);
            progressConsumer.accept(sealStatus);
        }
        return sealStatus;
    }

    @Override
    public InputStream getDatasetSealManifest(String dsName) {
        // The manifest is returned as the response's stream without being read here, so the caller
        // consumes and closes it.
        return nfsDatasetClient.getNfsDatasetSealManifest(GetNfsDatasetSealManifestRequest.builder()
                .datasetName(dsName)
                .build())
                .getInputStream();
    }

    @Override
    public void reopenDataset(String dsName) {
        // Reopen, like activate and deactivate, changes the state of an existing dataset by name
        // and returns nothing.
        nfsDatasetClient.reopenNfsDataset(ReopenNfsDatasetRequest.builder()
                .datasetName(dsName)
                .details(Details.builder().build())
                .build());
    }

    @Override
    public void deleteDataset(String dsName) {
        // Delete sends only the dataset name, with no details body, unlike the other
        // state-changing dataset calls.
        nfsDatasetClient.deleteNfsDataset(DeleteNfsDatasetRequest.builder()
                .datasetName(dsName)
                .build());
    }

    @Override
    public InputStream getStats(StatsResourceOptions options, Integer delay, Integer count) {
        // Each of the four resource options is unwrapped with get(), so all of them must be set
        // before calling; delay and count are boxed Integers passed through unchanged.
        return diagnoseToolsClient.getStats(GetStatsRequest.builder()
                .mem(options.getMem().get())
                .cpu(options.getCpu().get())
                .network(options.getNetwork().get())
                .disk(options.getDisk().get())
                .delay(delay)
                .count(count)
                .build())
                .getInputStream();
    }

    /**
     * Callback for waitForDatasetSealToComplete, invoked once for each status fetched, first and
     * last included.
     */
    public interface DatasetSealProgressConsumer {
        void accept(DatasetSealStatus status);
    }
}
