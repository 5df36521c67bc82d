/*
 * Builds 403 FORBIDDEN errors carrying the UserBlocked fault for ClientException. Callers either
 * pass their own message or use fromId, which writes a standard message naming the user and can
 * keep an underlying cause.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

public class UserBlockedException extends ClientException {
    private static final long serialVersionUID = 1L;
    /**
     * Static, so every blocked-user error reports the same fault instance.
     */
    private static final Fault FAULT = new Fault(ErrorCode.UserBlocked);
    public static final Response.Status STATUS = Response.Status.FORBIDDEN;

    public UserBlockedException() {
        super(Response.Status.FORBIDDEN, FAULT);
    }

    public UserBlockedException(String message) {
        super(Response.Status.FORBIDDEN, FAULT, message);
    }

    public static UserBlockedException fromId(String id) {
        return fromId(id, null);
    }

    /**
     * For id "u1" the message is "User 'u1' is blocked", and the one-argument overload passes a
     * null cause here.
     */
    public static UserBlockedException fromId(String id, Throwable cause) {
        return new UserBlockedException(String.format("User '%s' is blocked", id), cause);
    }

    private UserBlockedException(String message, Throwable cause) {
        super(STATUS, FAULT, message, cause);
    }
}
