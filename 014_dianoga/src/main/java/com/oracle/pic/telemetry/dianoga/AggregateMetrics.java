/*
 * Blocking counterpart of AggregateMetricsAsync with the same endpoint and region controls.
 * setEndpoint and the setRegion overloads choose where calls go, refreshClient rebuilds the HTTP
 * client, and aggregateMetrics returns the response directly. Being AutoCloseable, it fits
 * try-with-resources.
 */
package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.pic.telemetry.dianoga.requests.AggregateMetricsRequest;
import com.oracle.pic.telemetry.dianoga.responses.AggregateMetricsResponse;

/**
 * Blocking client of the metric aggregation call.
 */
public interface AggregateMetrics extends AutoCloseable {

    void refreshClient();

    void setEndpoint(String endpoint);

    String getEndpoint();

    void setRegion(Region region);

    void setRegion(String regionId);

    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    AggregateMetricsResponse aggregateMetrics(AggregateMetricsRequest request);
}
