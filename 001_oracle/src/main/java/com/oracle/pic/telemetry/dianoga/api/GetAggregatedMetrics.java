/*
 * Synchronous metric query in two shapes: one returns only the decoded body, the other pairs that
 * body with the reply headers. Implementations hold resources that callers must release through
 * close().
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.GetAggregatedMetricsQueryResponse;

/**
 * Blocking read of aggregated data points of one metric over a time range.
 */
public interface GetAggregatedMetrics extends AutoCloseable {
    /**
     * Eleven positional arguments, ten of them strings, so the compiler cannot catch swapped
     * filters; keep the order metric, from, to, aggregation, hostname, region, project, fleet,
     * availabilityDomain, faultDomain, granularity.
     */
    GetAggregatedMetricsQueryResponse getAggregatedMetrics(String metric, String from, String to, String aggregation, String hostname, String region, String project, String fleet, String availabilityDomain, String faultDomain, Integer granularity);

    /**
     * Same arguments in the same order; use this form when a caller needs reply headers alongside
     * the body.
     */
    WithHeaders<GetAggregatedMetricsQueryResponse> getAggregatedMetricsWithHeaders(String metric, String from, String to, String aggregation, String hostname, String region, String project, String fleet, String availabilityDomain, String faultDomain, Integer granularity);
}
