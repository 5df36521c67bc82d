package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesResponse;

import java.util.function.Consumer;

/**
 * Callback form of MetricTimeSeries. A null request is thrown at the call rather than passed to
 * onError. The response arrives through onSuccess, or a Throwable through onError. Extends
 * AutoCloseable, so an instance can be closed with try-with-resources.
 */
public interface MetricTimeSeriesAsync extends AutoCloseable {
    /**
     * Write a batch of metrics into a time series
     *
     * @param putMetricTimeSeriesRequest body (required)
     * @param onSuccess to handle PutMetricTimeSeriesResponse
     * @param onError to handle Throwable
     * @throws NullPointerException if putMetricTimeSeriesRequest is null. Expected to be thrown immediately.
     */
    void putAsync(
          PutMetricTimeSeriesRequest putMetricTimeSeriesRequest
        , Consumer<PutMetricTimeSeriesResponse> onSuccess
        , Consumer<Throwable> onError);

    /**
     * Write a batch of metrics into a time series
     *
     * @param putMetricTimeSeriesRequest body (required)
     * @param onSuccess to handle WithHeaders of PutMetricTimeSeriesResponse
     * @param onError to handle Throwable
     * @throws NullPointerException if putMetricTimeSeriesRequest is null. Expected to be thrown immediately.
     */
    void putWithHeadersAsync(
          PutMetricTimeSeriesRequest putMetricTimeSeriesRequest
        , Consumer<WithHeaders<PutMetricTimeSeriesResponse>> onSuccess
        , Consumer<Throwable> onError);
}
