package com.oracle.pic.rqs.ingestion;

import com.oracle.bmc.Region;
import com.oracle.pic.rqs.ingestion.requests.PostEventRequest;
import com.oracle.pic.rqs.ingestion.responses.PostEventResponse;

/**
 * Synchronous counterpart of RqsIngestionAsync. It is AutoCloseable, so close it after use, e.g.
 * with try-with-resources.
 */
public interface RqsIngestion extends AutoCloseable {
    /**
     * Sets the endpoint to call.
     * <p>
     * Note, this is a low-level mechanism meant to be used only in relatively
     * rare situations. The client will automatically figure out the proper
     * endpoint and route, just given the region.
     *
     * @param endpoint The endpoint
     */
    void setEndpoint(String endpoint);

    /**
     * Sets the region to call (ex, Region.US_PHOENIX_1).
     * <p>
     * Note, this will call {@link #setEndpoint(String)} after resolving the
     * endpoint. If the service is not available in this region, however, an
     * IllegalArgumentException will be raised.
     *
     * @param region The region
     */
    void setRegion(Region region);

    /**
     * Sets the region to call (ex, 'us-phoenix-1').
     * <p>
     * Note, this will first try to map the region ID to a known {@link Region}
     * and call {@link #setRegion(Region)}.
     * <p>
     * Note, calling this method will call {@link #setEndpoint(String)} after
     * resolving the endpoint.
     *
     * @param regionId The public region ID.
     */
    void setRegion(String regionId);

    /**
     * Sends a new post event request for a specific message.
     *
     * @param request the request to send
     * @return the response
     */
    PostEventResponse postEvent(PostEventRequest request);
}
