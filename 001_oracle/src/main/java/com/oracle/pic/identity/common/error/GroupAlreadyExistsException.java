/*
 * Signals a group conflict as HTTP 409 with one shared GroupAlreadyExists fault; the four
 * constructors cover every mix of an optional message and an optional cause.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

/**
 * Exception thrown when a group already exists.
 */
public class GroupAlreadyExistsException extends ClientException {
    private static final long serialVersionUID = 1L;

    private static final Fault FAULT = new Fault(
        ErrorCode.GroupAlreadyExists
    );

    public GroupAlreadyExistsException() {
        super(Response.Status.CONFLICT, FAULT);
    }

    public GroupAlreadyExistsException(String message) {
        super(Response.Status.CONFLICT, FAULT, message);
    }

    public GroupAlreadyExistsException(Throwable cause) {
        // A null message lets the cause's message, or else the fault's default text, become the
        // reported message.
        super(Response.Status.CONFLICT, FAULT, null, cause);
    }

    public GroupAlreadyExistsException(String message, Throwable cause) {
        super(Response.Status.CONFLICT, FAULT, message, cause);
    }
}
