package com.oracle.pic.rhino.client.xacp;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.rhino.client.xacp.requests.GetStatsRequest;
import com.oracle.pic.rhino.client.xacp.responses.GetStatsResponse;

import java.util.concurrent.Future;

/**
 * An API for querying datatransferservice.
 */
public interface DiagnoseToolsAsync extends AutoCloseable {

    /**
     * Sets the endpoint to call (ie. https://www.example.com). This should rarely be necessary, but is supported for
     * the cases where a non-standard endpoint is desired (ie. a proxy, or for internal BMC testing).
     */
    void setEndpoint(String endpoint);

    /**
     * The implementations in this package throw IllegalArgumentException when this service has no
     * endpoint in the given region.
     */
    void setRegion(Region region);

    /**
     * In this package's implementations the id is lower-cased first, and an unrecognised id uses
     * the default endpoint format rather than throwing.
     */
    void setRegion(String region);

    /**
     * Gets protocol server stats including request metrics and protocol config.
     *
     * @param request the request to send
     * @return A response with details about the result of this operation.
     */
    Future<GetStatsResponse> getStats(GetStatsRequest request,
            AsyncHandler<GetStatsRequest, GetStatsResponse> handler);
}
