/*
 * Declares the asynchronous form of the v2 metric client, with the same endpoint, region and
 * refresh controls as the blocking interface. The three calls differ: listMetrics, postMetricData
 * and summarizeMetricsData each return a Future of their response and also take an AsyncHandler
 * typed to the same request and response pair. Because it is AutoCloseable, it fits
 * try-with-resources.
 */
package com.oracle.pic.telemetry.dianoga.v2;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.telemetry.dianoga.v2.requests.ListMetricsRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.PostMetricDataRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.SummarizeMetricsDataRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.ListMetricsResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.PostMetricDataResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.SummarizeMetricsDataResponse;

import java.util.concurrent.Future;

/**
 * Asynchronous client of the v2 metric calls: list, post and summarize.
 */
public interface MonitoringAsync extends AutoCloseable {

    /**
     * In the implementation shown, an endpoint set before a refresh is carried over to the rebuilt
     * client.
     */
    void refreshClient();

    void setEndpoint(String endpoint);

    String getEndpoint();

    void setRegion(Region region);

    void setRegion(String regionId);

    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    Future<ListMetricsResponse> listMetrics(ListMetricsRequest request,
            AsyncHandler<ListMetricsRequest, ListMetricsResponse> handler);

    Future<PostMetricDataResponse> postMetricData(PostMetricDataRequest request,
            AsyncHandler<PostMetricDataRequest, PostMetricDataResponse> handler);

    Future<SummarizeMetricsDataResponse> summarizeMetricsData(SummarizeMetricsDataRequest request,
            AsyncHandler<SummarizeMetricsDataRequest, SummarizeMetricsDataResponse> handler);
}
