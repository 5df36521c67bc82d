// Stand-in for the cloud SDK 1.x com.oracle.bmc.util.RealmSpecificEndpointTemplateUtils: endpoint of a service for a region id.
package com.oracle.bmc.util;

import com.oracle.bmc.Region;
import com.oracle.bmc.Service;

public final class RealmSpecificEndpointTemplateUtils {
    private RealmSpecificEndpointTemplateUtils() {
    }

    /** The services of these clients have no realm-specific template, so both settings give the region's endpoint. */
    public static String getRealmSpecificEndpointTemplate(boolean useRealmSpecificEndpointTemplate, String regionId,
            Service service) {
        return Region.formatDefaultRegionEndpoint(service, regionId);
    }
}
