/*
 * Declares the blocking form of the v2 metric client. It has setters for the endpoint and region,
 * which choose where requests go, and a refreshClient hook. It also has three calls, listMetrics,
 * postMetricData and summarizeMetricsData, each of which takes its own request type and returns
 * the matching response. Because it is AutoCloseable, it fits try-with-resources.
 */
package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.Region;
import com.oracle.pic.telemetry.dianoga.v2.requests.ListMetricsRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.PostMetricDataRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.SummarizeMetricsDataRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.ListMetricsResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.PostMetricDataResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.SummarizeMetricsDataResponse;

/**
 * Blocking client of the v2 metric calls: list, post and summarize.
 */
public interface Monitoring extends AutoCloseable {

    void refreshClient();

    void setEndpoint(String endpoint);

    String getEndpoint();

    void setRegion(Region region);

    void setRegion(String regionId);

    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    ListMetricsResponse listMetrics(ListMetricsRequest request);

    PostMetricDataResponse postMetricData(PostMetricDataRequest request);

    SummarizeMetricsDataResponse summarizeMetricsData(SummarizeMetricsDataRequest request);
}
