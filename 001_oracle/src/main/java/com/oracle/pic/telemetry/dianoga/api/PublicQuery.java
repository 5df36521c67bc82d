/*
 * Synchronous contract for summarizing metrics data within a compartment. A compartment id and a
 * SummarizeMetricsDataDetails go in, and a list of MetricData comes back, with or without response
 * headers. Extending AutoCloseable allows try-with-resources.
 */
package com.oracle.pic.telemetry.dianoga.api;

import com.oracle.pic.commons.client.model.WithHeaders;
import com.oracle.pic.telemetry.dianoga.model.MetricData;
import com.oracle.pic.telemetry.dianoga.model.SummarizeMetricsDataDetails;

import java.util.List;

public interface PublicQuery extends AutoCloseable {

    List<MetricData> publicSummarizeMetricsData(String compartmentId,
                                                SummarizeMetricsDataDetails summarizeMetricsDataDetails);

    WithHeaders<List<MetricData>> publicSummarizeMetricsDataWithHeaders(String compartmentId,
                                                                        SummarizeMetricsDataDetails summarizeMetricsDataDetails);
}
