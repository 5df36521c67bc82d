/*
 * Signals that a tenant still has contents, always as HTTP 409 with one shared fault; the
 * constructors differ only in whether a message and a cause are passed on.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the tenant is not empty.
 */
public class TenantNotEmptyException extends ClientException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.TenantNotEmpty);

    public TenantNotEmptyException() {
        super(Status.CONFLICT, FAULT);
    }

    public TenantNotEmptyException(String message) {
        super(Status.CONFLICT, FAULT, message);
    }

    public TenantNotEmptyException(String message, Throwable cause) {
        super(Status.CONFLICT, FAULT, message, cause);
    }

}
