/*
 * Holds one appliance with its request id and etag; Lombok supplies builder, getters and toString.
 */
package com.oracle.pic.rhino.responses;
import com.oracle.pic.rhino.model.TransferAppliance;

/**
 * One appliance.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class GetTransferApplianceResponse {
    private String opcRequestId;
    private String etag;
    private TransferAppliance transferAppliance;
}
