/*
 * Reply to an appliance update carrying request id, etag and the updated appliance, all set
 * through the builder.
 */
package com.oracle.pic.rhino.responses;
import com.oracle.pic.rhino.model.TransferAppliance;

/**
 * The changed appliance.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class UpdateTransferApplianceResponse {
    private String opcRequestId;
    private String etag;
    private TransferAppliance transferAppliance;
}
