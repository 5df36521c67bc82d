/*
 * Works like the other endpoint provider, but its no-argument constructor hands EndpointProvider
 * the v2 path /client-config/dianoga-service-v2-endpoints.conf.
 */
package com.oracle.pic.telemetry.dianoga.client;

import com.oracle.pic.telemetry.commons.client.EndpointProvider;

public class DianogaServiceV2EndpointProvider extends EndpointProvider {
    private static final String ENDPOINTS_CONFIG_PATH = "/client-config/dianoga-service-v2-endpoints.conf";

    public DianogaServiceV2EndpointProvider() {
        super(ENDPOINTS_CONFIG_PATH);
    }

}
