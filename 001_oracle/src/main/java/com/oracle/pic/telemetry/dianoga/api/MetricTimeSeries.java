package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesResponse;

/**
 * Blocking write of a metric batch. put returns the parsed response body, and putWithHeaders also
 * returns the response headers. Extends AutoCloseable, so it can be used in try-with-resources.
 */
public interface MetricTimeSeries extends AutoCloseable {
    /**
     * Write a batch of metrics into a time series
     *
     * @param putMetricTimeSeriesRequest body (required)
     */
    PutMetricTimeSeriesResponse put(
          PutMetricTimeSeriesRequest putMetricTimeSeriesRequest
    );

    /**
     * Write a batch of metrics into a time series
     *
     * @param putMetricTimeSeriesRequest body (required)
     * @return PutMetricTimeSeriesResponse and return headers
     */
    WithHeaders<PutMetricTimeSeriesResponse> putWithHeaders(
          PutMetricTimeSeriesRequest putMetricTimeSeriesRequest
    );
}
