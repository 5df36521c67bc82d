/*
 * Signals a failure of the backing store as an HTTP 500 with the InternalServerError fault; both
 * constructors pass the same shared fault and status to ServerException, and the second also keeps
 * the cause.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

/**
 * The backing store failed; the caller sees an internal server error.
 */
public class InternalStoreException extends ServerException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.InternalServerError);

    public InternalStoreException(String message) {
        super(Response.Status.INTERNAL_SERVER_ERROR, FAULT, message);
    }

    public InternalStoreException(String message, Throwable cause) {
        super(Response.Status.INTERNAL_SERVER_ERROR, FAULT, message, cause);
    }
}
