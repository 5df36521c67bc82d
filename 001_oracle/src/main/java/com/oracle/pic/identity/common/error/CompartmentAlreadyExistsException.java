/*
 * Signals a compartment conflict as HTTP 409 with one shared CompartmentAlreadyExists fault;
 * without a message, ApiException substitutes the cause's message or the fault's default text.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

/**
 * Exception thrown when a Compartment already exists.
 */
public class CompartmentAlreadyExistsException extends ClientException {
    private static final long serialVersionUID = 1L;

    private static final Fault FAULT = new Fault(
        ErrorCode.CompartmentAlreadyExists
    );

    public CompartmentAlreadyExistsException() {
        super(Response.Status.CONFLICT, FAULT);
    }

    public CompartmentAlreadyExistsException(String message) {
        super(Response.Status.CONFLICT, FAULT, message);
    }

    /**
     * Passes a null message so the cause's message, if it has one, becomes this exception's
     * message.
     */
    public CompartmentAlreadyExistsException(Throwable cause) {
        super(Response.Status.CONFLICT, FAULT, null, cause);
    }
}
