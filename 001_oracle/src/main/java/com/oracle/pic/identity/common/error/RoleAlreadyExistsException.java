/*
 * Signals that a role already exists, always as HTTP 409 with one fault shared by every instance;
 * the three constructors differ only in whether a message and a cause reach the client-error base.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the role already exists.
 */
public class RoleAlreadyExistsException extends ClientException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.RoleAlreadyExists);

    public RoleAlreadyExistsException() {
        super(Status.CONFLICT, FAULT);
    }

    public RoleAlreadyExistsException(String message) {
        super(Status.CONFLICT, FAULT, message);
    }

    public RoleAlreadyExistsException(String message, Throwable cause) {
        super(Status.CONFLICT, FAULT, message, cause);
    }

}
