/*
 * Base for errors raised by server-side conditions; unlike the exception types beside it, it fixes
 * neither status nor fault, so callers supply both and each constructor hands them unchanged to
 * ApiException.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exceptions that indicates a server-side condition.
 */
public class ServerException extends ApiException {

    private static final long serialVersionUID = 1L;

    public ServerException(Status status, Fault fault) {
        super(status, fault);
    }

    public ServerException(Status status, Fault fault, String message) {
        super(status, fault, message);
    }

    public ServerException(Status status, Fault fault, String message, Throwable cause) {
        super(status, fault, message, cause);
    }

}
