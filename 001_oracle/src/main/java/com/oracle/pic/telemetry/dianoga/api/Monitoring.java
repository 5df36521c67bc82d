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
 * Operations to list metrics, post metric data and summarize metric data, each taking an
 * opcRequestId first. Each call has a WithHeaders variant that also returns the response headers.
 */
public interface Monitoring extends AutoCloseable {
    /**
     * Takes page and limit as separate arguments in addition to a ListMetricsDetails object, which
     * holds the name filter. Results come back one Page at a time, continued with the page token.
     */
    Page<T2Metric> listMetrics(
        String opcRequestId,
        String compartmentId,
        String page,
        Integer limit,
        Boolean compartmentIdInSubtree,
        ListMetricsDetails listMetricsDetails);

    WithHeaders<Page<T2Metric>> listMetricsWithHeaders(
        String opcRequestId,
        String compartmentId,
        String page,
        Integer limit,
        Boolean compartmentIdInSubtree,
        ListMetricsDetails listMetricsDetails);

    /**
     * Sends a PostMetricDataDetails object. The reply is a
     * PostMetricDataResponseDetails object.
     */
    PostMetricDataResponseDetails postMetricData(String opcRequestId, PostMetricDataDetails postMetricDataDetails);

    WithHeaders<PostMetricDataResponseDetails> postMetricDataWithHeaders(String opcRequestId,
        PostMetricDataDetails postMetricDataDetails);

    /**
     * Returns a plain List rather than a Page; no page token is taken.
     */
    List<MetricData> summarizeMetricsData(String opcRequestId, String compartmentId, Boolean compartmentIdInSubtree,
                                          T2SummarizeMetricsDataDetails summarizeMetricsDataDetails);

    WithHeaders<List<MetricData>> summarizeMetricsDataWithHeaders(String opcRequestId, String compartmentId,
                                                                  Boolean compartmentIdInSubtree,
                                                                  T2SummarizeMetricsDataDetails
                                                                      summarizeMetricsDataDetails);

    }
