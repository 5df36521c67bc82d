/*
 * Builds 403 FORBIDDEN errors carrying the UserDisabled fault for ClientException. Callers either
 * pass their own message or use fromId, which writes a standard message naming the user and can
 * keep an underlying cause.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

public class UserDisabledException extends ClientException {
    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.UserDisabled);
    public static final Response.Status STATUS = Response.Status.FORBIDDEN;

    public UserDisabledException() {
        super(Response.Status.FORBIDDEN, FAULT);
    }

    public UserDisabledException(String message) {
        super(Response.Status.FORBIDDEN, FAULT, message);
    }

    public static UserDisabledException fromId(String id) {
        return fromId(id, null);
    }

    /**
     * For id "u1" the message is "User 'u1' is disabled", and the one-argument overload passes a
     * null cause here.
     */
    public static UserDisabledException fromId(String id, Throwable cause) {
        return new UserDisabledException(String.format("User '%s' is disabled", id), cause);
    }

    private UserDisabledException(String message, Throwable cause) {
        super(STATUS, FAULT, message, cause);
    }
}
