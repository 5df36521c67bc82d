/*
 * Callback-based contract for the compartment-scoped metrics summary. Each method takes a
 * compartment id and a SummarizeMetricsDataDetails, then delivers a list of MetricData to
 * onSuccess or a Throwable to onError. Both return void. Extending AutoCloseable means
 * implementations must also supply close().
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.MetricData;
import com.oracle.pic.telemetry.dianoga.model.SummarizeMetricsDataDetails;

import java.util.List;

public interface PublicQueryAsync extends AutoCloseable {

    void publicSummarizeMetricsDataAsync(String compartmentId,
                                         SummarizeMetricsDataDetails summarizeMetricsDataDetails,
                                         final java.util.function.Consumer<List<MetricData>> onSuccess,
                                         final java.util.function.Consumer<Throwable> onError);

    /**
     * Works like publicSummarizeMetricsDataAsync, but onSuccess receives the list wrapped with the
     * response headers.
     */
    void publicSummarizeMetricsDataWithHeadersAsync(String compartmentId,
                                                    SummarizeMetricsDataDetails summarizeMetricsDataDetails,
                                                    final java.util.function.Consumer<WithHeaders<List<MetricData>>> onSuccess,
                                                    final java.util.function.Consumer<Throwable> onError);
}
