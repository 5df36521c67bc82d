/*
 * Callback form of the Monitoring calls. Each of the six methods takes the same leading arguments
 * as its blocking counterpart, adds an onSuccess consumer for the result and an onError consumer
 * for failures, and returns nothing. Every call has a WithHeaders twin whose success value wraps
 * the result with the response headers.
 */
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
import java.util.function.Consumer;

/**
 * Extends AutoCloseable, so an implementation can be opened in a try-with-resources block.
 */
public interface MonitoringAsync extends AutoCloseable {
    /**
     * The page token and limit sit between compartmentId and compartmentIdInSubtree, the same
     * order as Monitoring.listMetrics; onSuccess receives one Page of T2Metric.
     */
    void listMetricsAsync(String opcRequestId, String compartmentId, String page, Integer limit,
                          Boolean compartmentIdInSubtree, ListMetricsDetails listMetricsDetails,
                          Consumer<Page<T2Metric>> onSuccess, Consumer<Throwable> onError);

    void listMetricsWithHeadersAsync(String opcRequestId, String compartmentId, String page, Integer limit,
                                     Boolean compartmentIdInSubtree, ListMetricsDetails listMetricsDetails,
                                     Consumer<WithHeaders<Page<T2Metric>>> onSuccess, Consumer<Throwable> onError);

    /**
     * Takes no compartment arguments, only the request id and the details object; the reply
     * reaches onSuccess as PostMetricDataResponseDetails.
     */
    void postMetricDataAsync(String opcRequestId, PostMetricDataDetails postMetricDataDetails,
                             Consumer<PostMetricDataResponseDetails> onSuccess, Consumer<Throwable> onError);

    void postMetricDataWithHeadersAsync(String opcRequestId, PostMetricDataDetails postMetricDataDetails,
                                        Consumer<WithHeaders<PostMetricDataResponseDetails>> onSuccess,
                                        Consumer<Throwable> onError);

    /**
     * onSuccess gets the whole List<MetricData> in a single call, unlike listMetricsAsync, which
     * hands back one Page.
     */
    void summarizeMetricsDataAsync(String opcRequestId, String compartmentId, Boolean compartmentIdInSubtree,
                                   T2SummarizeMetricsDataDetails summarizeMetricsDataDetails,
                                   Consumer<List<MetricData>> onSuccess, Consumer<Throwable> onError);

    void summarizeMetricsDataWithHeadersAsync(String opcRequestId, String compartmentId, Boolean compartmentIdInSubtree,
                                              T2SummarizeMetricsDataDetails summarizeMetricsDataDetails,
                                              Consumer<WithHeaders<List<MetricData>>> onSuccess,
                                              Consumer<Throwable> onError);

    }
