package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.pic.telemetry.dianoga.requests.SummarizeMetricsDataRequest;
import com.oracle.pic.telemetry.dianoga.responses.SummarizeMetricsDataResponse;

/**
 * Telemetry Query Service.
 */
public interface Query extends AutoCloseable {

    /**
     * Rebuilds the underlying HTTP client, for example after credentials change; an endpoint set
     * earlier is expected to carry over.
     */
    void refreshClient();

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
     * @return A response object containing details about the completed operation
     */
    SummarizeMetricsDataResponse summarizeMetricsData(SummarizeMetricsDataRequest request);
}
