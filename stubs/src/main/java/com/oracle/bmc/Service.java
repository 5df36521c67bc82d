// Stand-in for the cloud SDK 1.x com.oracle.bmc.Service: the identity of a service (name, endpoint prefix and template).
package com.oracle.bmc;

public interface Service {
    String getServiceName();

    String getServiceEndpointPrefix();

    String getServiceEndpointTemplate();

    String getEndpointServiceName();
}
