// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.responses.DeleteObjectResponse.
package com.oracle.bmc.objectstorage.responses;

@lombok.Builder
@lombok.Getter
public class DeleteObjectResponse {
    private final String opcRequestId;
}
