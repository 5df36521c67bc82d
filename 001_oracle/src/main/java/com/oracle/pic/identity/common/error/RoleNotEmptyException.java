/*
 * Signals that a role still has contents, always as HTTP 409 with a single shared fault; the
 * constructors differ only in whether a message and a cause are passed to the client-error base.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the role is not empty.
 */
public class RoleNotEmptyException extends ClientException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.RoleNotEmpty);

    public RoleNotEmptyException() {
        super(Status.CONFLICT, FAULT);
    }

    public RoleNotEmptyException(String message) {
        super(Status.CONFLICT, FAULT, message);
    }

    public RoleNotEmptyException(String message, Throwable cause) {
        super(Status.CONFLICT, FAULT, message, cause);
    }

}
