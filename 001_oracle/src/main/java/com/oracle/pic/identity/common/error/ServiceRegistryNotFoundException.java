/*
 * Reports a missing service registry as HTTP 404 with one shared fault from the service-not-found
 * code; there is no no-argument form, so every instance carries a message, a cause or both.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the service registry is not found.
 */
public class ServiceRegistryNotFoundException extends ClientException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.ServiceNotFound);

    /**
     * The message is null here, so the detail comes only from the cause.
     */
    public ServiceRegistryNotFoundException(Throwable cause) {
        super(Status.NOT_FOUND, FAULT, null, cause);
    }

    public ServiceRegistryNotFoundException(String message) {
        super(Status.NOT_FOUND, FAULT, message);
    }

    public ServiceRegistryNotFoundException(String message, Throwable cause) {
        super(Status.NOT_FOUND, FAULT, message, cause);
    }

}
