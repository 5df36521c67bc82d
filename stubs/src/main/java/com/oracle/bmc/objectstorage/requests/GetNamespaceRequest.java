// Stand-in for the cloud SDK 1.x com.oracle.bmc.objectstorage.requests.GetNamespaceRequest.
package com.oracle.bmc.objectstorage.requests;

import com.oracle.bmc.requests.BmcRequest;

@lombok.Builder
@lombok.Getter
@lombok.ToString
public class GetNamespaceRequest extends BmcRequest<Void> {
    private final String compartmentId;
}
