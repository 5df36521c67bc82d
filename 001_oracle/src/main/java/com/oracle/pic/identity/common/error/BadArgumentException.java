/*
 * Reports an invalid request argument as HTTP 400 with the InvalidParameter fault; all instances
 * share one static Fault, and the constructors differ only in whether a message and a cause are
 * set.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

/**
 * Exception thrown when an argument to an operation is invalid.
 */
public class BadArgumentException extends ClientException {
    private static final long serialVersionUID = 1L;

    private static final Fault FAULT = new Fault(ErrorCode.InvalidParameter);

    public BadArgumentException() {
        super(Response.Status.BAD_REQUEST, FAULT);
    }

    /**
     * Puts the name into the message, e.g. "limit" gives "Invalid parameter 'limit'".
     */
    public static BadArgumentException fromArgumentName(String argName) {
        return new BadArgumentException(String.format("Invalid parameter '%s'", argName));
    }

    public BadArgumentException(String message) {
        super(Response.Status.BAD_REQUEST, FAULT, message);
    }

    public BadArgumentException(String message, Throwable cause) {
        super(Response.Status.BAD_REQUEST, FAULT, message, cause);
    }
}
