// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.responses.PutObjectResponse.
package com.oracle.bmc.objectstorage.responses;

@lombok.Builder
@lombok.Getter
public class PutObjectResponse {
    private final String opcRequestId;
    private final String eTag;
    private final String opcContentMd5;
}
