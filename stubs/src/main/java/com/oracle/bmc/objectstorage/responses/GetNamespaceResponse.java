// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.responses.GetNamespaceResponse.
package com.oracle.bmc.objectstorage.responses;

@lombok.Builder
@lombok.Getter
public class GetNamespaceResponse {
    private final String opcRequestId;
    private final String value;
}
