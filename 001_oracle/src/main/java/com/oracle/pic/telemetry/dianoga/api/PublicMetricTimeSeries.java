/*
 * Synchronous contract for sending one PutMetricTimeSeriesRequest and getting its response, with
 * or without response headers. Extending AutoCloseable allows try-with-resources.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesResponse;

public interface PublicMetricTimeSeries extends AutoCloseable {

    PutMetricTimeSeriesResponse put(PutMetricTimeSeriesRequest putMetricTimeSeriesRequest);

    WithHeaders<PutMetricTimeSeriesResponse> putWithHeaders(
            PutMetricTimeSeriesRequest putMetricTimeSeriesRequest);
}
