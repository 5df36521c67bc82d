/*
 * Signals a missing group membership as HTTP 404 with one shared fault; every constructor ends in
 * the message-and-cause form, with absent parts passed as null.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

/**
 * Exception thrown when a group membership is not found.
 */
public class GroupMembershipNotFoundException extends ClientException {
    private static final long serialVersionUID = 1L;

    private static final Fault FAULT = new Fault(
        ErrorCode.GroupMembershipNotFound
    );

    public GroupMembershipNotFoundException(Throwable cause) {
        super(Response.Status.NOT_FOUND, FAULT, null, cause);
    }

    public GroupMembershipNotFoundException(String message) {
        // Delegates with a null cause, so a null or empty message here falls back to the fault's
        // default text.
        this(message, null);
    }

    public GroupMembershipNotFoundException(String message, Throwable cause) {
        super(Response.Status.NOT_FOUND, FAULT, message, cause);
    }
}
