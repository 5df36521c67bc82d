/*
 * Base unchecked exception that pairs an HTTP status with a Fault carrying the error code and
 * default message. Both shorter constructors delegate to the four-argument one, and
 * ApiExceptionMapper reads the status, fault and message to build the client response.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * Wraps around a {@link Fault}, which contains a more detailed error code and message.
 */
public abstract class ApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final Response.Status status;
    private final Fault fault;

    public ApiException(Response.Status status, Fault fault) {
        this(status, fault, null, null);
    }

    public ApiException(Response.Status status, Fault fault, String message) {
        this(status, fault, message, null);
    }

    public ApiException(Response.Status status, Fault fault, String message, Throwable cause) {
        // When the message is null or empty and a cause exists, the cause's message is used
        // instead; e.g. (status, fault, null, new IOException("disk")) stores "disk".
        super(StringUtils.isEmpty(message) && cause != null
                ? cause.getMessage()
                : message, cause);
        this.status = status;
        this.fault = fault;
    }

    public Response.Status getStatus() {
        return status;
    }

    public Fault getFault() {
        return fault;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // Falls back to the fault's default text when neither an explicit message nor a cause
        // message was stored, so an empty string is not returned for a non-null fault.
        if (StringUtils.isEmpty(message)) {
            return fault.getErrorMessage();
        } else {
            return message;
        }
    }
}
