// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.responses.HeadObjectResponse.
package com.oracle.bmc.objectstorage.responses;

@lombok.Builder
@lombok.Getter
public class HeadObjectResponse {
    private final String opcRequestId;
    private final String eTag;
    private final String contentMd5;
    private final Long contentLength;
    private final String contentType;
}
