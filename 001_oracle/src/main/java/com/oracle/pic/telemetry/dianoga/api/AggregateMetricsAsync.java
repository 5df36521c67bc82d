package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.MetricAggregationRequest;
import com.oracle.pic.telemetry.dianoga.model.MetricAggregationResponse;

import java.util.function.Consumer;

/**
 * Callback form of AggregateMetrics. Results go to onSuccess and failures to onError instead of
 * being returned, so each method returns void.
 */
public interface AggregateMetricsAsync extends AutoCloseable {

    // Operations

    /**
     * Aggregate metrics data.
     *
     * @param metricAggregationRequest MetricAggregationRequest
     * @param onSuccess 200: MetricAggregationResponse
     * @param onError onFailure
     */
    void aggregateMetricsAsync(MetricAggregationRequest metricAggregationRequest, Consumer<MetricAggregationResponse> onSuccess, Consumer<Throwable> onError);

    /**
     * Aggregate metrics data.
     *
     * @param metricAggregationRequest MetricAggregationRequest
     * @param onSuccess 200: MetricAggregationResponse
     * @param onError onFailure
     */
    void aggregateMetricsWithHeadersAsync(MetricAggregationRequest metricAggregationRequest, Consumer<WithHeaders<MetricAggregationResponse>> onSuccess, Consumer<Throwable> onError);

}
