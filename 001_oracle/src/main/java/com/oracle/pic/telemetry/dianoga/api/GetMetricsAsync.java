/*
 * Non-blocking version of GetMetrics that takes the same twelve arguments in the same order, then
 * a success consumer and an error consumer. Implementations must be closed when no further calls
 * are made.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.GetMetricsQueryResponse;

import java.util.function.Consumer;

/**
 * Callback form of GetMetrics: the answer arrives through onSuccess, a failure through onError.
 */
public interface GetMetricsAsync extends AutoCloseable {
    /**
     * Returns void; the response body reaches the caller only through onSuccess, and any Throwable
     * only through onError.
     */
    void getMetricsAsync(String metric, String from, String to, String aggregation, String hostname, String service, String region, String project, String fleet, String ad, String fd, Integer granularity, Consumer<GetMetricsQueryResponse> onSuccess, Consumer<Throwable> onError);

    /**
     * Identical query, but onSuccess is handed the body together with the reply headers.
     */
    void getMetricsWithHeadersAsync(String metric, String from, String to, String aggregation, String hostname, String service, String region, String project, String fleet, String ad, String fd, Integer granularity, Consumer<WithHeaders<GetMetricsQueryResponse>> onSuccess,
            Consumer<Throwable> onError);
}
