/*
 * Non-blocking counterpart of GetAggregatedMetrics that takes the same eleven arguments in the
 * same order, followed by the two consumers. Implementations must be closed once no more calls are
 * made.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.GetAggregatedMetricsQueryResponse;

import java.util.function.Consumer;

/**
 * Callback form of GetAggregatedMetrics: the answer arrives through onSuccess, a failure through onError.
 */
public interface GetAggregatedMetricsAsync extends AutoCloseable {
    /**
     * Returns nothing, so the caller sees the outcome only through the two consumers; onError
     * receives any Throwable the call produces.
     */
    void getAggregatedMetricsAsync(String metric, String from, String to, String aggregation, String hostname, String region, String project, String fleet, String availabilityDomain, String faultDomain, Integer granularity, Consumer<GetAggregatedMetricsQueryResponse> onSuccess,
            Consumer<Throwable> onError);

    /**
     * Same query and argument order, but onSuccess receives the body wrapped together with the
     * reply headers.
     */
    void getAggregatedMetricsWithHeadersAsync(String metric, String from, String to, String aggregation, String hostname, String region, String project, String fleet, String availabilityDomain, String faultDomain, Integer granularity,
            Consumer<WithHeaders<GetAggregatedMetricsQueryResponse>> onSuccess, Consumer<Throwable> onError);
}
