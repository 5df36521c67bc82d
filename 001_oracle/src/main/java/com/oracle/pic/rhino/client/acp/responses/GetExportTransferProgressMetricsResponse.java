/*
 * Holds the request id and progress metrics of an export job's upload, filled through the Lombok
 * builder and read by getters.
 */
package com.oracle.pic.rhino.client.acp.responses;
import com.oracle.pic.rhino.client.acp.model.TransferProgressMetrics;

/**
 * Upload progress of an export job.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class GetExportTransferProgressMetricsResponse {
    private String opcRequestId;
    private TransferProgressMetrics transferProgressMetrics;
}
