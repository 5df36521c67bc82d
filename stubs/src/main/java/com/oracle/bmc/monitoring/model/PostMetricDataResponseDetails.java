// Stand-in for the cloud SDK 1.x com.oracle.bmc.monitoring.model.PostMetricDataResponseDetails: count and list of rejected metrics.
package com.oracle.bmc.monitoring.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PostMetricDataResponseDetails {
    @JsonProperty("failedMetricsCount")
    private Integer failedMetricsCount;
    @JsonProperty("failedMetrics")
    private List<FailedMetricRecord> failedMetrics;

    private PostMetricDataResponseDetails() {
    }

    public Integer getFailedMetricsCount() { return failedMetricsCount; }

    public List<FailedMetricRecord> getFailedMetrics() { return failedMetrics; }
}
