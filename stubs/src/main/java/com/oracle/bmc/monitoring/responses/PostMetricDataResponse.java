// Stand-in for the cloud SDK 1.x com.oracle.bmc.monitoring.responses.PostMetricDataResponse.
package com.oracle.bmc.monitoring.responses;

import com.oracle.bmc.monitoring.model.PostMetricDataResponseDetails;

public class PostMetricDataResponse {
    private final String opcRequestId;
    private final PostMetricDataResponseDetails postMetricDataResponseDetails;

    public PostMetricDataResponse(String opcRequestId, PostMetricDataResponseDetails details) {
        this.opcRequestId = opcRequestId;
        this.postMetricDataResponseDetails = details;
    }

    public String getOpcRequestId() { return opcRequestId; }

    public PostMetricDataResponseDetails getPostMetricDataResponseDetails() { return postMetricDataResponseDetails; }
}
