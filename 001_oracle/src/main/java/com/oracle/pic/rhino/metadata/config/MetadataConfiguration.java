/*
 * Mutable settings for a metadata run: device label, manifest generation start and end, upload
 * bucket, overwrite flag, object name prefix and upload summary object name. Each value is set
 * only through its setter, with no checking or defaults applied. Until a setter runs, each string
 * is null and overwrite is false.
 */
package com.oracle.pic.rhino.metadata.config;

public class MetadataConfiguration {

    private String deviceLabel;
    /**
     * The start and end are stored as raw strings; nothing here parses, validates or orders them,
     * so callers must agree on their format.
     */
    private String manifestGenerationStart;
    private String manifestGenerationEnd;
    private String uploadBucket;
    /**
     * Primitive flag, so an unset value reads as false, never null.
     */
    private boolean overwrite;
    private String objectNamePrefix;
    private String uploadSummaryObjectName;

    public String getDeviceLabel() {
        return deviceLabel;
    }

    public void setDeviceLabel(String deviceLabel) {
        this.deviceLabel = deviceLabel;
    }
    
    public String getManifestGenerationStart() {
        return manifestGenerationStart;
    }

    public void setManifestGenerationStart(String manifestGenerationStart) {
        this.manifestGenerationStart = manifestGenerationStart;
    }

    public String getManifestGenerationEnd() {
        return manifestGenerationEnd;
    }

    public void setManifestGenerationEnd(String manifestGenerationEnd) {
        this.manifestGenerationEnd = manifestGenerationEnd;
    }

    public String getUploadBucket() {
        return uploadBucket;
    }

    public void setUploadBucket(String uploadBucket) {
        this.uploadBucket = uploadBucket;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public String getObjectNamePrefix() {
        return objectNamePrefix;
    }

    /**
     * Stored as given; an empty or null prefix is not rejected here.
     */
    public void setObjectNamePrefix(String objectNamePrefix) {
        this.objectNamePrefix = objectNamePrefix;
    }

    public String getUploadSummaryObjectName() {
        return uploadSummaryObjectName;
    }

    /**
     * Set independently of the bucket; nothing ties the two together.
     */
    public void setUploadSummaryObjectName(String uploadSummaryObjectName) {
        this.uploadSummaryObjectName = uploadSummaryObjectName;
    }
}
