/*
 * Declares the asynchronous counterpart of Fleets. It has the same three fleet GET operations, but
 * each returns a Future and also takes an AsyncHandler parameterized by that operation's request
 * and response types. The client lifecycle and endpoint-selection methods match the blocking
 * contract, and AutoCloseable allows try-with-resources.
 */
package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.pic.telemetry.dianoga.requests.FleetsFilteredGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.FleetsFleetGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.FleetsGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.FleetsFilteredGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.FleetsFleetGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.FleetsGetResponse;

import java.util.concurrent.Future;

/**
 * Asynchronous client of the fleet listings.
 */
public interface FleetsAsync extends AutoCloseable {

    void refreshClient();

    void setEndpoint(String endpoint);

    String getEndpoint();

    void setRegion(Region region);

    void setRegion(String regionId);

    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    /**
     * The handler type is fixed per operation, so a handler written for one request and response
     * pair cannot be passed to another operation.
     */
    Future<FleetsFilteredGetResponse> fleetsFilteredGet(FleetsFilteredGetRequest request,
            AsyncHandler<FleetsFilteredGetRequest, FleetsFilteredGetResponse> handler);

    Future<FleetsFleetGetResponse> fleetsFleetGet(FleetsFleetGetRequest request,
            AsyncHandler<FleetsFleetGetRequest, FleetsFleetGetResponse> handler);

    Future<FleetsGetResponse> fleetsGet(FleetsGetRequest request,
            AsyncHandler<FleetsGetRequest, FleetsGetResponse> handler);
}
