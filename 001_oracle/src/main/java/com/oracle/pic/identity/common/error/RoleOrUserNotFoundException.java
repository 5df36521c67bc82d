/*
 * Signals that a role or user lookup failed, always as HTTP 404 with one shared fault. Callers may
 * pass their own message, or pass role and user names so the constructor builds the text from the
 * error code's message.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the intended role or user is not found.
 */
public class RoleOrUserNotFoundException extends ClientException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.RoleOrUserNotFound);

    public RoleOrUserNotFoundException() {
        super(Status.NOT_FOUND, FAULT);
    }

    public RoleOrUserNotFoundException(String message) {
        super(Status.NOT_FOUND, FAULT, message);
    }

    public RoleOrUserNotFoundException(String message, Throwable cause) {
        super(Status.NOT_FOUND, FAULT, message, cause);
    }

    /**
     * Two String arguments select this overload over the message one; role "admin" and user "bob"
     * yield "<code message>. Role: admin  user: bob", with two spaces before "user".
     */
    public RoleOrUserNotFoundException(String role, String user) {
        super(Status.NOT_FOUND, FAULT,
                String.format("%s. Role: %s  user: %s", ErrorCode.RoleOrUserNotFound.getMessage(), role, user));
    }

    public RoleOrUserNotFoundException(String role, String user, Throwable cause) {
        super(Status.NOT_FOUND, FAULT,
                String.format("%s. Role: %s  user: %s", ErrorCode.RoleOrUserNotFound.getMessage(), role, user),
                cause);
    }

}
