package com.oracle.pic.rqs.ingestion;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.rqs.ingestion.requests.PostEventRequest;
import com.oracle.pic.rqs.ingestion.responses.PostEventResponse;

import java.util.concurrent.Future;

/**
 * Asynchronous counterpart of RqsIngestion. With a handler the result is delivered to it; without
 * one, read the result from the returned Future.
 */
public interface RqsIngestionAsync extends AutoCloseable {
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
     * Sends a new request for a specific message asynchronously.
     *
     * @param request the request to send
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response if no
     * AsyncHandler was given.
     */
    Future<PostEventResponse> postEvent(PostEventRequest request, AsyncHandler<PostEventRequest, PostEventResponse> handler);
}
