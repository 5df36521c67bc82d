// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.transfer.UploadConfiguration.
package com.oracle.bmc.objectstorage.transfer;

@lombok.Builder
@lombok.Getter
public class UploadConfiguration {
    /**
     * A flag left unset on the builder is false here, while the SDK's builder defaults both flags
     * to true.
     */
    private final boolean allowMultipartUploads;
    private final boolean allowParallelUploads;
}
