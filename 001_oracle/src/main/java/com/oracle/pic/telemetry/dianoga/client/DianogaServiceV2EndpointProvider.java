/*
 * Does the same as the first provider but passes a separate v2 endpoints config path, so v1 and v2
 * endpoint lists are kept in different files.
 */
package com.oracle.pic.telemetry.dianoga.client;

import com.oracle.pic.telemetry.commons.client.EndpointProvider;

public class DianogaServiceV2EndpointProvider extends EndpointProvider {
    private static final String ENDPOINTS_CONFIG_PATH = "/client-config/dianoga-service-v2-endpoints.conf";
    public DianogaServiceV2EndpointProvider() {
        super(ENDPOINTS_CONFIG_PATH);
    }
}
