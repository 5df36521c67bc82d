/*
 * Builds not-found errors for tenants, always HTTP 404 with one shared fault. Every constructor is
 * private, so callers outside the class go through fromId, which formats the tenant id into the
 * message.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when a tenant is not found.
 */
public class TenantNotFoundException extends ClientException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.TenantNotFound);

    private TenantNotFoundException(Throwable cause) {
        super(Status.NOT_FOUND, FAULT, null, cause);
    }

    public static TenantNotFoundException fromId(String id) {
        return fromId(id, null);
    }

    public static TenantNotFoundException fromId(String id, Throwable cause) {
        // For example, id "t1" yields "Tenant 't1' not found"; the one-argument fromId passes a
        // null cause here.
        return new TenantNotFoundException(String.format("Tenant '%s' not found", id), cause);
    }

    private TenantNotFoundException(String message) {
        super(Status.NOT_FOUND, FAULT, message);
    }

    private TenantNotFoundException(String message, Throwable cause) {
        super(Status.NOT_FOUND, FAULT, message, cause);
    }

}
