/*
 * Reply to a package update carrying request id, etag and the updated package, all set through the
 * generated builder.
 */
package com.oracle.pic.rhino.responses;
import com.oracle.pic.rhino.model.TransferPackage;

/**
 * The changed package.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class UpdateTransferPackageResponse {
    private String opcRequestId;
    private String etag;
    private TransferPackage transferPackage;
}
