/*
 * Holds one page of export job summaries, with the request id and the next page token, filled
 * through the Lombok builder.
 */
package com.oracle.pic.rhino.client.acp.responses;
import com.oracle.pic.rhino.client.acp.model.ApplianceExportJobSummary;
import java.util.List;

/**
 * Export jobs.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class ListApplianceExportJobsResponse {
    private String opcRequestId;
    private String opcNextPage;
    private List<ApplianceExportJobSummary> items;
}
