package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

/**
 * Exception thrown when a compartment cannot be deleted because it's not empty (e.g. it contains entities).
 */
public class CompartmentNotEmptyException extends ClientException {
    private static final long serialVersionUID = 1L;

    private static final Fault FAULT = new Fault(
        ErrorCode.CompartmentNotEmpty
    );

    /**
     * Responds 409; with no message, getMessage falls back to "A compartment containing entities
     * cannot be deleted".
     */
    public CompartmentNotEmptyException() {
        super(Response.Status.CONFLICT, FAULT);
    }

    public CompartmentNotEmptyException(String message) {
        super(Response.Status.CONFLICT, FAULT, message);
    }

    public CompartmentNotEmptyException(String message, Throwable cause) {
        super(Response.Status.CONFLICT, FAULT, message, cause);
    }
}
