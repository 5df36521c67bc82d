/*
 * Holds the created entitlement with its request id and etag, filled through the Lombok builder
 * and read through getters.
 */
package com.oracle.pic.rhino.responses;
import com.oracle.pic.rhino.model.TransferApplianceEntitlement;

/**
 * The created entitlement.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class CreateTransferApplianceEntitlementResponse {
    private String opcRequestId;
    private String etag;
    private TransferApplianceEntitlement transferApplianceEntitlement;
}
