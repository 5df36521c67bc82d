/*
 * Holds no code of its own: the empty final class only carries the SdkClients annotation, which
 * lists this package's service client classes, each synchronous client beside its asynchronous
 * counterpart.
 */
package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.SdkClients;

/**
 * The entries run alphabetically, with each pair's Async class first, so a new client class
 * belongs at its sorted place in this list.
 */
@SdkClients({
        AggregateMetricsAsyncClient.class,
        AggregateMetricsClient.class,
        AlarmsAsyncClient.class,
        AlarmsClient.class,
        AlarmsHistoryAsyncClient.class,
        AlarmsHistoryClient.class,
        AlarmsVersionsAsyncClient.class,
        AlarmsVersionsClient.class,
        FleetsAsyncClient.class,
        FleetsClient.class,
        GetAggregatedMetricsAsyncClient.class,
        GetAggregatedMetricsClient.class,
        GetMetricsAsyncClient.class,
        GetMetricsClient.class,
        MetricTimeSeriesAsyncClient.class,
        MetricTimeSeriesClient.class,
        MetricsAsyncClient.class,
        MetricsClient.class,
        ProjectsAsyncClient.class,
        ProjectsClient.class,
        PublicMetricTimeSeriesAsyncClient.class,
        PublicMetricTimeSeriesClient.class,
        PublicQueryAsyncClient.class,
        PublicQueryClient.class,
        QueryAsyncClient.class,
        QueryClient.class
})
final public class SdkClientsMetadata {
}
