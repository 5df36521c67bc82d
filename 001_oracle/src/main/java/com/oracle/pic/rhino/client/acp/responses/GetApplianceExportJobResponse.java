/*
 * Holds what fetching one export job returns, the request id, etag and job, filled through the
 * Lombok builder.
 */
package com.oracle.pic.rhino.client.acp.responses;
import com.oracle.pic.rhino.client.acp.model.ApplianceExportJob;

/**
 * One export job.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class GetApplianceExportJobResponse {
    private String opcRequestId;
    private String etag;
    private ApplianceExportJob applianceExportJob;
}
