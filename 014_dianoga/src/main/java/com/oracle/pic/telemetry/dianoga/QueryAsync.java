package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.pic.telemetry.dianoga.requests.SummarizeMetricsDataRequest;
import com.oracle.pic.telemetry.dianoga.responses.SummarizeMetricsDataResponse;

import java.util.concurrent.Future;

/**
 * Telemetry Query Service.
 */
public interface QueryAsync extends AutoCloseable {

    /**
     * Rebuilds the underlying HTTP client, for example after credentials change; an endpoint set
     * earlier is expected to carry over.
     */
    void refreshClient();

    /**
     * Replaces the endpoint for all later requests, including those started after a refreshClient
     * call.
     */
    void setEndpoint(String endpoint);

    String getEndpoint();

    void setRegion(Region region);

    /**
     * Resolves the region id to a Region when known, otherwise uses the default endpoint format.
     */
    void setRegion(String regionId);

    /**
     * Sets the endpoint from the realm-specific endpoint template for the current region.
     *
     * @param useOfRealmSpecificEndpointTemplateEnabled whether the realm-specific endpoint template is used
     */
    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    /**
     * Summarize service level Metrics Data for multiple metrics.
     *
     * @param request The request object containing the details to send
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no AsyncHandler
     *   was specified.
     *   Note, if you provide an AsyncHandler and use the Future, some types of responses (like java.io.InputStream)
     *   may not be access-able by both.
     */
    Future<SummarizeMetricsDataResponse> summarizeMetricsData(
            SummarizeMetricsDataRequest request,
            com.oracle.bmc.responses.AsyncHandler<SummarizeMetricsDataRequest, SummarizeMetricsDataResponse> handler);
}
