/*
 * Holds the request id, the eTag and a tenancy's entitlement object, filled through the Lombok
 * builder and read by getters.
 */
package com.oracle.pic.rhino.client.acp.responses;
import com.oracle.pic.rhino.client.acp.model.TransferApplianceEntitlement;

/**
 * A tenancy's entitlement.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class GetTransferApplianceEntitlementResponse {
    private String opcRequestId;
    private String eTag;
    private TransferApplianceEntitlement transferApplianceEntitlement;
}
