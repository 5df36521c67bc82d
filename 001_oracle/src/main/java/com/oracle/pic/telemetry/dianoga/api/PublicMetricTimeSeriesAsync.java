/*
 * Callback-based contract for the same put operation. Results go to onSuccess and failures to
 * onError, so both methods return void. Extending AutoCloseable means implementations must also
 * supply close().
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesResponse;

public interface PublicMetricTimeSeriesAsync extends AutoCloseable {

    void putAsync(PutMetricTimeSeriesRequest putMetricTimeSeriesRequest,
                  final java.util.function.Consumer<PutMetricTimeSeriesResponse> onSuccess,
                  final java.util.function.Consumer<Throwable> onError);

    /**
     * Works like putAsync, but onSuccess receives the response wrapped with its headers.
     */
    void putWithHeadersAsync(PutMetricTimeSeriesRequest putMetricTimeSeriesRequest,
                             final java.util.function.Consumer<WithHeaders<PutMetricTimeSeriesResponse>> onSuccess,
                             final java.util.function.Consumer<Throwable> onError);
}
