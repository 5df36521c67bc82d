/*
 * Callback-based counterpart of Query. The details go in, and a list of MetricData, plain or
 * headers-wrapped, goes to onSuccess while failures go to onError. Both methods return void, and
 * implementations must supply close().
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.MetricData;
import com.oracle.pic.telemetry.dianoga.model.SummarizeMetricsDataDetails;

import java.util.List;

public interface QueryAsync extends AutoCloseable {

    void summarizeMetricsDataAsync(SummarizeMetricsDataDetails summarizeMetricsDataDetails,
                                   final java.util.function.Consumer<List<MetricData>> onSuccess,
                                   final java.util.function.Consumer<Throwable> onError);

    /**
     * Works like summarizeMetricsDataAsync, but onSuccess receives the list wrapped with the
     * response headers.
     */
    void summarizeMetricsDataWithHeadersAsync(SummarizeMetricsDataDetails summarizeMetricsDataDetails,
                                              final java.util.function.Consumer<WithHeaders<List<MetricData>>> onSuccess,
                                              final java.util.function.Consumer<Throwable> onError);
}
