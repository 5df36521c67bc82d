package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.MetricAggregationRequest;
import com.oracle.pic.telemetry.dianoga.model.MetricAggregationResponse;

/**
 * Blocking aggregation calls. The WithHeaders variant also returns the response headers. Being
 * AutoCloseable, it can be used in try-with-resources.
 */
public interface AggregateMetrics extends AutoCloseable {

    // Operations

    /**
     * Aggregate metrics data.
     *
     * @param metricAggregationRequest MetricAggregationRequest
     * @return OneOf<200: MetricAggregationResponse>
     */
    MetricAggregationResponse aggregateMetrics(MetricAggregationRequest metricAggregationRequest);

    /**
     * Aggregate metrics data.
     *
     * @param metricAggregationRequest MetricAggregationRequest
     * @return OneOf<200: MetricAggregationResponse>
     */
    WithHeaders<MetricAggregationResponse> aggregateMetricsWithHeaders(MetricAggregationRequest metricAggregationRequest);

}
