// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.responses.ListObjectsResponse.
package com.oracle.bmc.objectstorage.responses;

@lombok.Builder
@lombok.Getter
public class ListObjectsResponse {
    private final String opcRequestId;
    private final com.oracle.bmc.objectstorage.model.ListObjects listObjects;
}
