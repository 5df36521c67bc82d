/*
 * Signals a missing credential as HTTP 404 with one shared fault; the public constructors cover no
 * message, a cause, or a message with a cause, while a message-only instance is available solely
 * through fromId.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

/**
 * Exception thrown when a credential is not found.
 */
public class CredentialNotFoundException extends ClientException {
    private static final long serialVersionUID = 1L;

    private static final Fault FAULT = new Fault(
        ErrorCode.CredentialNotFound
    );

    public CredentialNotFoundException() {
        super(Response.Status.NOT_FOUND, FAULT);
    }

    public CredentialNotFoundException(Throwable cause) {
        super(Response.Status.NOT_FOUND, FAULT, null, cause);
    }

    /**
     * Builds an instance with no cause; e.g. fromId("k1") yields "Credential 'k1' not found".
     */
    public static CredentialNotFoundException fromId(String id) {
        return new CredentialNotFoundException(
                String.format("Credential '%s' not found", id));
    }

    private CredentialNotFoundException(String message) {
        super(Response.Status.NOT_FOUND, FAULT, message);
    }

    public CredentialNotFoundException(String message, Throwable cause) {
        super(Response.Status.NOT_FOUND, FAULT, message, cause);
    }
}
