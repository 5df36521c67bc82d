// Stand-in for the cloud SDK 1.x com.oracle.bmc.monitoring.model.FailedMetricRecord: a metric the service rejected, with why.
package com.oracle.bmc.monitoring.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FailedMetricRecord {
    @JsonProperty("message")
    private String message;
    @JsonProperty("metricData")
    private MetricDataDetails metricData;

    private FailedMetricRecord() {
    }

    public String getMessage() { return message; }

    public MetricDataDetails getMetricData() { return metricData; }
}
