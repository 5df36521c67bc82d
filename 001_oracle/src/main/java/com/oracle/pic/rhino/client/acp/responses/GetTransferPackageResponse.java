/*
 * Holds the request id, the eTag and one transfer package object, filled through the Lombok
 * builder and read by getters.
 */
package com.oracle.pic.rhino.client.acp.responses;
import com.oracle.pic.rhino.client.acp.model.TransferPackage;

/**
 * The next package received at the site.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class GetTransferPackageResponse {
    private String opcRequestId;
    private String eTag;
    private TransferPackage transferPackage;
}
