/*
 * Signals a missing compartment as HTTP 404; the constructor is private, so instances come only
 * from fromId, which always puts the id into the message.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

/**
 * Exception thrown when a compartment is not found.
 */
public class CompartmentNotFoundException extends ClientException {
    private static final long serialVersionUID = 1L;

    private static final Fault FAULT = new Fault(
        ErrorCode.CompartmentNotFound
    );

    public static CompartmentNotFoundException fromId(String id) {
        return fromId(id, null);
    }

    /**
     * A null cause is allowed; e.g. fromId("abc") gives "Compartment 'abc' not found", and a null
     * id is formatted as the text "null".
     */
    public static CompartmentNotFoundException fromId(String id, Throwable cause) {
        return new CompartmentNotFoundException(
                String.format("Compartment '%s' not found", id), cause);
    }

    private CompartmentNotFoundException(String message, Throwable cause) {
        super(Response.Status.NOT_FOUND, FAULT, message, cause);
    }
}
