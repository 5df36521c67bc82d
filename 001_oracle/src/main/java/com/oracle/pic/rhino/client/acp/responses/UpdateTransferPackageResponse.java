/*
 * Holds the request id, the eTag and the package returned after an update, filled through the
 * Lombok builder.
 */
package com.oracle.pic.rhino.client.acp.responses;
import com.oracle.pic.rhino.client.acp.model.TransferPackage;

/**
 * The changed package.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class UpdateTransferPackageResponse {
    private String opcRequestId;
    private String eTag;
    private TransferPackage transferPackage;
}
