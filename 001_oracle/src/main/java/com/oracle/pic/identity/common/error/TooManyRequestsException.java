/*
 * Reports request throttling per tenant, always with the status held in STATUS and one shared
 * fault; callers use the bare constructor or fromId, which names the tenant in the message.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when too many requests are being made
 */
public class TooManyRequestsException extends ClientException {
    /**
     * Numeric form of the status, equal to the code of Status.TOO_MANY_REQUESTS, and public so it
     * can be read without the enum.
     */
    public static final int HTTP_STATUS_CODE = 429;
    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.TooManyRequests);
    /**
     * Held once so every constructor passes the same status to the client-error base.
     */
    private static final Status STATUS = Status.TOO_MANY_REQUESTS;

    public TooManyRequestsException() {
        super(STATUS, FAULT);
    }

    public static TooManyRequestsException fromId(String id) {
        return fromId(id, null);
    }

    public static TooManyRequestsException fromId(String id, Throwable cause) {
        // For example, id "t1" yields "Request limit has exceeded for tenant 't1'"; the cause may
        // be null.
        return new TooManyRequestsException(String.format("Request limit has exceeded for tenant '%s'", id), cause);
    }

    private TooManyRequestsException(String message, Throwable cause) {
        super(STATUS, FAULT, message, cause);
    }

}
