/*
 * Synchronous contract for summarizing metrics data from a SummarizeMetricsDataDetails alone, with
 * no compartment id. It returns a MetricData list, with or without headers, and is AutoCloseable.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.MetricData;
import com.oracle.pic.telemetry.dianoga.model.SummarizeMetricsDataDetails;

import java.util.List;

public interface Query extends AutoCloseable {

    List<MetricData> summarizeMetricsData(SummarizeMetricsDataDetails summarizeMetricsDataDetails);

    WithHeaders<List<MetricData>> summarizeMetricsDataWithHeaders(SummarizeMetricsDataDetails summarizeMetricsDataDetails);
}
