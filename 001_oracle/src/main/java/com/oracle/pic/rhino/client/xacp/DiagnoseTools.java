package com.oracle.pic.rhino.client.xacp;

import com.oracle.bmc.Region;
import com.oracle.pic.rhino.client.xacp.requests.GetStatsRequest;
import com.oracle.pic.rhino.client.xacp.responses.GetStatsResponse;

/**
 * An API for querying datatransferservice.
 */
public interface DiagnoseTools extends AutoCloseable {

    /**
     * Sets the endpoint to call (ie. https://www.example.com). This should rarely be necessary, but is supported for
     * the cases where a non-standard endpoint is desired (ie. a proxy, or for internal BMC testing).
     */
    void setEndpoint(String endpoint);

    /**
     * The implementations in this package throw IllegalArgumentException when the region has no
     * known endpoint for this service.
     */
    void setRegion(Region region);

    /**
     * Accepts an id in any case. In this package's implementations, an unrecognised id falls back
     * to the default endpoint format instead of failing.
     */
    void setRegion(String region);

    /**
     * Gets protocol server stats including request metrics and protocol config.
     *
     * @param request the request to send
     * @return A response with details about the result of this operation.
     */
    GetStatsResponse getStats(GetStatsRequest request);
}
