/*
 * Holds the request id, the eTag and the appliance returned after an update, filled through the
 * Lombok builder.
 */
package com.oracle.pic.rhino.client.acp.responses;
import com.oracle.pic.rhino.client.acp.model.TransferAppliance;

/**
 * The changed appliance.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class UpdateTransferApplianceResponse {
    private String opcRequestId;
    private String eTag;
    private TransferAppliance transferAppliance;
}
