// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.requests.ListObjectsRequest.
package com.oracle.bmc.objectstorage.requests;

import com.oracle.bmc.requests.BmcRequest;

/**
 * Omits delimiter, end and fields options.
 */
@lombok.Builder
@lombok.Getter
@lombok.ToString
public class ListObjectsRequest extends BmcRequest<Void> {
    private final String namespaceName;
    private final String bucketName;
    private final String prefix;
    private final String start;
    private final Integer limit;
}
