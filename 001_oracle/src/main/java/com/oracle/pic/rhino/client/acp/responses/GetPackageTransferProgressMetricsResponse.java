/*
 * Holds the request id and the upload progress metrics for one package, filled through the Lombok
 * builder and read by getters.
 */
package com.oracle.pic.rhino.client.acp.responses;
import com.oracle.pic.rhino.client.acp.model.TransferProgressMetrics;

/**
 * Upload progress of a package.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class GetPackageTransferProgressMetricsResponse {
    private String opcRequestId;
    private TransferProgressMetrics transferProgressMetrics;
}
