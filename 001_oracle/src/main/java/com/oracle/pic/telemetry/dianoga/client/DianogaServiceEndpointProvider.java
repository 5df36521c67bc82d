/*
 * Points the inherited endpoint lookup at the Dianoga service endpoints config file by passing
 * that fixed path to the superclass constructor.
 */
package com.oracle.pic.telemetry.dianoga.client;

import com.oracle.pic.telemetry.commons.client.EndpointProvider;

public class DianogaServiceEndpointProvider extends EndpointProvider {
    private static final String ENDPOINTS_CONFIG_PATH = "/client-config/dianoga-service-endpoints.conf";
    public DianogaServiceEndpointProvider() {
        super(ENDPOINTS_CONFIG_PATH);
    }
}
