// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.requests.DeleteObjectRequest.
package com.oracle.bmc.objectstorage.requests;

import com.oracle.bmc.requests.BmcRequest;

/**
 * Omits ifMatch and other SDK options.
 */
@lombok.Builder
@lombok.Getter
@lombok.ToString
public class DeleteObjectRequest extends BmcRequest<Void> {
    private final String namespaceName;
    private final String bucketName;
    private final String objectName;
}
