/*
 * Declares the blocking contract for fleets: three GET operations that each take a request object
 * and return a response object. Alongside them are lifecycle methods that rebuild the underlying
 * client and choose its endpoint by explicit URL, Region, region id or realm template. Extending
 * AutoCloseable lets implementations be used in try-with-resources.
 */
package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.Region;
import com.oracle.pic.telemetry.dianoga.requests.FleetsFilteredGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.FleetsFleetGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.FleetsGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.FleetsFilteredGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.FleetsFleetGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.FleetsGetResponse;

/**
 * Blocking client of the fleet listings.
 */
public interface Fleets extends AutoCloseable {

    void refreshClient();

    void setEndpoint(String endpoint);

    String getEndpoint();

    void setRegion(Region region);

    void setRegion(String regionId);

    void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled);

    FleetsFilteredGetResponse fleetsFilteredGet(FleetsFilteredGetRequest request);

    FleetsFleetGetResponse fleetsFleetGet(FleetsFleetGetRequest request);

    FleetsGetResponse fleetsGet(FleetsGetRequest request);
}
