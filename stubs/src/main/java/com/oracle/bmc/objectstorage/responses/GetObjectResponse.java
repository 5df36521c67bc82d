// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.responses.GetObjectResponse.
package com.oracle.bmc.objectstorage.responses;

@lombok.Builder
@lombok.Getter
public class GetObjectResponse {
    private final String opcRequestId;
    private final String eTag;
    private final String contentMd5;
    private final Long contentLength;
    private final String contentType;
    private final java.io.InputStream inputStream;
}
