/*
 * Contract that AggregateMetricsAsyncClient implements: the endpoint and region controls and
 * refreshClient, plus aggregateMetrics. That method takes an AsyncHandler alongside the request
 * and returns a Future of the response. Being AutoCloseable, an instance can be used in
 * try-with-resources.
 */
package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.telemetry.dianoga.requests.AggregateMetricsRequest;
import com.oracle.pic.telemetry.dianoga.responses.AggregateMetricsResponse;

import java.util.concurrent.Future;

/**
 * Asynchronous client of the metric aggregation call.
 */
public interface AggregateMetricsAsync extends AutoCloseable {

    void refreshClient();

    void setEndpoint(String endpoint);

    String getEndpoint();

    void setRegion(Region region);

    void setRegion(String regionId);

    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    Future<AggregateMetricsResponse> aggregateMetrics(AggregateMetricsRequest request,
            AsyncHandler<AggregateMetricsRequest, AggregateMetricsResponse> handler);
}
