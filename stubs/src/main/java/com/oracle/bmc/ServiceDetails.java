// Stand-in for the cloud SDK 1.x com.oracle.bmc.ServiceDetails: which service/operation a call belongs to (for error messages).
package com.oracle.bmc;

public class ServiceDetails {
    private final String serviceName;
    private final String operationName;
    private final String requestEndpoint;
    private final String apiReferenceLink;

    public ServiceDetails(String serviceName, String operationName, String requestEndpoint, String apiReferenceLink) {
        this.serviceName = serviceName;
        this.operationName = operationName;
        this.requestEndpoint = requestEndpoint;
        this.apiReferenceLink = apiReferenceLink;
    }

    public String getServiceName() { return serviceName; }

    public String getOperationName() { return operationName; }

    public String getRequestEndpoint() { return requestEndpoint; }

    public String getApiReferenceLink() { return apiReferenceLink; }
}
