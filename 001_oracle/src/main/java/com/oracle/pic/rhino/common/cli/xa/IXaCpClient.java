/*
 * Declares the operations a command can run on one appliance. They fall into two groups:
 * appliance-wide calls for encryption, unlocking, upload settings and finalizing, and per-dataset
 * calls keyed by dataset name. Dataset calls that create or change a dataset return its
 * NfsDatasetInfo.
 */
package com.oracle.pic.rhino.common.cli.xa;

import com.oracle.pic.rhino.client.xacp.model.DatasetSealStatus;
import com.oracle.pic.rhino.client.xacp.model.NfsDatasetInfo;
import com.oracle.pic.rhino.client.xacp.model.NfsDatasetSpec;
import com.oracle.pic.rhino.client.xacp.model.NfsExportConfig;
import com.oracle.pic.rhino.client.xacp.model.PhysicalTransferAppliance;
import com.oracle.pic.rhino.common.device.diagnose.StatsResourceOptions;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;

/**
 * Calls a command runs against one transfer appliance: the appliance itself and its NFS datasets.
 */
public interface IXaCpClient {
    /**
     * Appliance-wide calls take the passphrase as a plain String.
     */
    void configureEncryption(String passphrase);

    PhysicalTransferAppliance getApplianceInfo();

    void unlock(String passphrase);

    /**
     * Both paths point at local files, and the remaining arguments are passed through as given.
     */
    void storeObjectStorageUploadConfig(Path uploadUserCfgFilePath, Path uploadUserKeyFile, String uploadBucket,
                                        boolean overwrite, String objectNamePrefix, String uploadSummaryObjName);

    void finalizeAppliance();

    /**
     * Every dataset call from here on names its dataset by the dsName string.
     */
    NfsDatasetInfo createNfsDataset(String dsName);

    NfsDatasetInfo createNfsDatasetWithExports(String dsName, List<NfsExportConfig> nfsCfgs);

    NfsDatasetInfo getNfsDatasetInfo(String dsName);

    List<NfsDatasetInfo> listNfsDatasets();

    NfsDatasetInfo updateNfsDataset(String dsName, NfsDatasetSpec updateSpec);

    NfsDatasetInfo setMultipleNfsExports(String dsName, List<NfsExportConfig> nfsCfgs);

    NfsDatasetInfo setNfsExport(String dsName, NfsExportConfig nfsCfg);

    void activateDataset(String dsName);

    void deactivateDataset(String dsName);

    /**
     * The seal is started by one call, and its status and manifest are read by separate calls with
     * the same name.
     */
    void initiateDatasetSeal(String dsName);

    DatasetSealStatus getDatasetSealStatus(String dsName);

    InputStream getDatasetSealManifest(String dsName);

    void reopenDataset(String dsName);

    void deleteDataset(String dsName);

    /**
     * delay and count are boxed Integers, so the signature also admits null for either.
     */
    InputStream getStats(StatsResourceOptions options, Integer delay, Integer count);
}
