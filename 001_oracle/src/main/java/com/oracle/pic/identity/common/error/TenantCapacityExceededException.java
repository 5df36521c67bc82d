/*
 * Signals that a tenant's capacity is exceeded, always as HTTP 409 with one shared fault; neither
 * constructor takes a message, and the second only adds a cause.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the capacity exceeded.
 */
public class TenantCapacityExceededException extends ClientException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.TenantCapacityExceeded);

    public TenantCapacityExceededException() {
        super(Status.CONFLICT, FAULT);
    }

    public TenantCapacityExceededException(Throwable cause) {
        super(Status.CONFLICT, FAULT, null, cause);
    }

}
