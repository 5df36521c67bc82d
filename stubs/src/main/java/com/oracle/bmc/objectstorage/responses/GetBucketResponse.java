// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.responses.GetBucketResponse.
package com.oracle.bmc.objectstorage.responses;

@lombok.Builder
@lombok.Getter
public class GetBucketResponse {
    private final String opcRequestId;
    private final String eTag;
    private final com.oracle.bmc.objectstorage.model.Bucket bucket;
}
