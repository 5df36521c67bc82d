// Stand-in for the cloud SDK 1.x com.oracle.bmc.internal.EndpointBuilder: fills {parameters} of an endpoint and maps region ids
// to the names used in endpoints.
package com.oracle.bmc.internal;

import com.oracle.bmc.Region;
import com.oracle.bmc.Service;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WrappedWebTarget;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EndpointBuilder {
    private static final Map<String, String> REGION_ID_OVERRIDES = new ConcurrentHashMap<>();

    private EndpointBuilder() {
    }

    /** Uses another name for a region in the endpoints built from then on. */
    public static void overrideRegionId(String regionId, String endpointRegionId) {
        REGION_ID_OVERRIDES.put(regionId, endpointRegionId);
    }

    public static String createEndpoint(Service service, Region region) {
        String id = REGION_ID_OVERRIDES.getOrDefault(region.getRegionId(), region.getRegionId());
        return Region.formatDefaultRegionEndpoint(service, id);
    }

    /** Replaces {name} placeholders of the client's base URI with the given values. */
    public static WrappedWebTarget populateServiceParametersInEndpoint(RestClient client,
            Map<String, Object> requiredParametersMap) {
        WrappedWebTarget base = client.getBaseTarget();
        if (requiredParametersMap == null || requiredParametersMap.isEmpty()) {
            return base;
        }
        String uri = base.getUri().toString();
        for (Map.Entry<String, Object> e : requiredParametersMap.entrySet()) {
            uri = uri.replace("{" + e.getKey() + "}", String.valueOf(e.getValue()));
        }
        return new WrappedWebTarget(client.getClient().target(uri));
    }
}
