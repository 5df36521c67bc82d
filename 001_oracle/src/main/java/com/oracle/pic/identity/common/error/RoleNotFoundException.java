/*
 * Signals a missing role as HTTP 404 with one shared fault built from the role-not-found code; the
 * constructors only choose whether a message and a cause go to the client-error base.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the intended role is not found.
 */
public class RoleNotFoundException extends ClientException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.RoleNotFound);

    public RoleNotFoundException() {
        super(Status.NOT_FOUND, FAULT);
    }

    public RoleNotFoundException(String message) {
        super(Status.NOT_FOUND, FAULT, message);
    }

    public RoleNotFoundException(String message, Throwable cause) {
        super(Status.NOT_FOUND, FAULT, message, cause);
    }

}
