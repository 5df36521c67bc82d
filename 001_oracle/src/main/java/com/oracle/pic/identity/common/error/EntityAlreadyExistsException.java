/*
 * Signals an entity conflict as HTTP 409 with one shared EntityAlreadyExists fault; a missing
 * message falls back to the cause's message or the fault's default text.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

/**
 * Exception thrown an entity already exists.
 */
public class EntityAlreadyExistsException extends ClientException {
    private static final long serialVersionUID = 1L;

    private static final Fault FAULT = new Fault(
        ErrorCode.EntityAlreadyExists
    );

    public EntityAlreadyExistsException() {
        super(Response.Status.CONFLICT, FAULT);
    }

    public EntityAlreadyExistsException(String message) {
        super(Response.Status.CONFLICT, FAULT, message);
    }

    /**
     * Null message on purpose, so the cause's message is reported when present.
     */
    public EntityAlreadyExistsException(Throwable cause) {
        super(Response.Status.CONFLICT, FAULT, null, cause);
    }
}
