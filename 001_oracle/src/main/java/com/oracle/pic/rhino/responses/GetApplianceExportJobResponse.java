/*
 * Holds one export job with its request id and etag; Lombok supplies builder, getters and
 * toString.
 */
package com.oracle.pic.rhino.responses;
import com.oracle.pic.rhino.model.ApplianceExportJob;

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
