/*
 * Synchronous read of raw metric points, offered as either body only or body with headers. The
 * implementation must be closed through AutoCloseable once it is done.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.GetMetricsQueryResponse;

/**
 * Blocking read of the data points of one metric over a time range; metric and from are required.
 */
public interface GetMetrics extends AutoCloseable {
    /**
     * Twelve positional arguments. Unlike GetAggregatedMetrics this adds service and uses the
     * short names ad and fd for the domains, so argument lists cannot be copied between the two.
     */
    GetMetricsQueryResponse getMetrics(String metric, String from, String to, String aggregation, String hostname, String service, String region, String project, String fleet, String ad, String fd, Integer granularity);

    /**
     * Same twelve arguments in the same order; the result also exposes the reply headers.
     */
    WithHeaders<GetMetricsQueryResponse> getMetricsWithHeaders(String metric, String from, String to, String aggregation, String hostname, String service, String region, String project, String fleet, String ad, String fd, Integer granularity);
}
