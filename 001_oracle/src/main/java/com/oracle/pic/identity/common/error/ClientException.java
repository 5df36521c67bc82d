package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

/**
 * Base class of all exceptions that indicate a problem with the input. Note that internal system failures should be
 * signaled with {@link InternalStoreException}.
 */
public class ClientException extends ApiException {
    /**
     * The mapper sends a ClientException's own message and status to the caller, so its message
     * must not carry internal details.
     */
    private static final long serialVersionUID = 1L;

    public ClientException(Response.Status status, Fault fault) {
        super(status, fault);
    }

    public ClientException(Response.Status status, Fault fault, String message) {
        super(status, fault, message);
    }

    public ClientException(Response.Status status, Fault fault, String message, Throwable cause) {
        super(status, fault, message, cause);
    }

}
