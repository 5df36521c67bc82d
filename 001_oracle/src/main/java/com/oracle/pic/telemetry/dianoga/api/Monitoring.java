package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.Page;
import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.ListMetricsDetails;
import com.oracle.pic.telemetry.dianoga.model.MetricData;
import com.oracle.pic.telemetry.dianoga.model.PostMetricDataDetails;
import com.oracle.pic.telemetry.dianoga.model.PostMetricDataResponseDetails;
import com.oracle.pic.telemetry.dianoga.model.T2Metric;
import com.oracle.pic.telemetry.dianoga.model.T2SummarizeMetricsDataDetails;

import java.util.List;

/**
 * Operations to list metrics, post metric data and summarize metric data, each taking a
 * compartmentId. Each call has a WithHeaders variant that also returns the response headers.
 */
public interface Monitoring extends AutoCloseable {
    /**
     * Takes name and limit as separate arguments in addition to a ListMetricsDetails object.
     * Results come back one Page at a time, continued with the page token.
     */
    Page<T2Metric> listMetrics(
        String compartmentId,
        String page,
        String name,
        Integer limit,
        Boolean compartmentIdInSubtree,
        ListMetricsDetails listMetricsDetails);

    WithHeaders<Page<T2Metric>> listMetricsWithHeaders(
        String compartmentId,
        String page,
        String name,
        Integer limit,
        Boolean compartmentIdInSubtree,
        ListMetricsDetails listMetricsDetails);

    /**
     * Sends a PostMetricDataDetails object for the given compartment. The reply is a
     * PostMetricDataResponseDetails object.
     */
    PostMetricDataResponseDetails postMetricData(String compartmentId, PostMetricDataDetails postMetricDataDetails);

    WithHeaders<PostMetricDataResponseDetails> postMetricDataWithHeaders(String compartmentId,
        PostMetricDataDetails postMetricDataDetails);

    /**
     * Returns a plain List rather than a Page, even though a page token is accepted.
     */
    List<MetricData> summarizeMetricsData(String compartmentId, String page, Boolean compartmentIdInSubtree,
                                          T2SummarizeMetricsDataDetails summarizeMetricsDataDetails);

    WithHeaders<List<MetricData>> summarizeMetricsDataWithHeaders(String compartmentId, String page,
                                                                  Boolean compartmentIdInSubtree,
                                                                  T2SummarizeMetricsDataDetails
                                                                      summarizeMetricsDataDetails);

    }
