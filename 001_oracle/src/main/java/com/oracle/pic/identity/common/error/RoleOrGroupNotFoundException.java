/*
 * Signals that a role or group lookup failed, always as HTTP 404 with one shared fault. Callers
 * may pass their own message, or pass the role and group names and let the constructor prefix the
 * error code's message.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the intended role or group is not found.
 */
public class RoleOrGroupNotFoundException extends ClientException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.RoleOrGroupNotFound);

    public RoleOrGroupNotFoundException() {
        super(Status.NOT_FOUND, FAULT);
    }

    public RoleOrGroupNotFoundException(String message) {
        super(Status.NOT_FOUND, FAULT, message);
    }

    public RoleOrGroupNotFoundException(String message, Throwable cause) {
        super(Status.NOT_FOUND, FAULT, message, cause);
    }

    /**
     * With two String arguments this overload, not the message one, is chosen; role "admin" and
     * group "ops" give "<code message>. Role: admin  group: ops", with two spaces before "group".
     */
    public RoleOrGroupNotFoundException(String role, String group) {
        super(Status.NOT_FOUND, FAULT,
                String.format("%s. Role: %s  group: %s", ErrorCode.RoleOrGroupNotFound.getMessage(), role, group));
    }

    public RoleOrGroupNotFoundException(String role, String group, Throwable cause) {
        super(Status.NOT_FOUND, FAULT,
                String.format("%s. Role: %s  group: %s", ErrorCode.RoleOrGroupNotFound.getMessage(), role, group),
                cause);
    }

}
