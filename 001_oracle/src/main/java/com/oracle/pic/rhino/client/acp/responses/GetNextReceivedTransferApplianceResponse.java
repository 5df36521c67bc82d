/*
 * Holds the request id, the eTag and the appliance returned as next received, filled through the
 * Lombok builder.
 */
package com.oracle.pic.rhino.client.acp.responses;
import com.oracle.pic.rhino.client.acp.model.TransferAppliance;

/**
 * The next appliance received at the site.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class GetNextReceivedTransferApplianceResponse {
    private String opcRequestId;
    private String eTag;
    private TransferAppliance transferAppliance;
}
