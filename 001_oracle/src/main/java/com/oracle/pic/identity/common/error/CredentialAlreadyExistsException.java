/*
 * Signals a credential conflict as HTTP 409 with one shared fault; no constructor takes a message
 * alone, so a custom message must be passed together with a cause, which may be null.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

/**
 * Exception thrown when a credential already exists.
 */
public class CredentialAlreadyExistsException extends ClientException {
    private static final long serialVersionUID = 1L;

    private static final Fault FAULT = new Fault(
        ErrorCode.CredentialAlreadyExists
    );

    public CredentialAlreadyExistsException() {
        super(Response.Status.CONFLICT, FAULT);
    }

    /**
     * A null message lets the cause's message, or else the fault's default text, become the
     * reported message.
     */
    public CredentialAlreadyExistsException(Throwable cause) {
        super(Response.Status.CONFLICT, FAULT, null, cause);
    }

    public CredentialAlreadyExistsException(String message, Throwable cause) {
        super(Response.Status.CONFLICT, FAULT, message, cause);
    }
}
