/*
 * Builds conflict errors for tenants, always HTTP 409 with one shared fault; the private
 * constructor leaves the name-based factories as the only way in, so every message quotes the
 * tenant name.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when a tenant already exists
 */
public class TenantAlreadyExistsException extends ClientException {
    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.TenantAlreadyExists);

    public static TenantAlreadyExistsException fromName(String name) {
        return fromName(name, null);
    }

    /**
     * For example, name "acme" yields "Tenant 'acme' already exists"; the cause may be null, as
     * the one-argument form passes.
     */
    public static TenantAlreadyExistsException fromName(String name, Throwable cause) {
        return new TenantAlreadyExistsException(String.format("Tenant '%s' already exists", name), cause);
    }

    private TenantAlreadyExistsException(String message, Throwable cause) {
        super(Status.CONFLICT, FAULT, message, cause);
    }
}
