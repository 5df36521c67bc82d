/*
 * Builds 404 NOT_FOUND errors carrying the UserNotFound fault. Every constructor is private, so
 * callers go through fromId, which names the missing user and can keep a cause.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

/**
 * Exception thrown when a user is not found.
 */
public class UserNotFoundException extends ClientException {

    private static final long serialVersionUID = 1L;

    private static final Fault FAULT = new Fault(ErrorCode.UserNotFound);

    private UserNotFoundException(Throwable cause) {
        super(Response.Status.NOT_FOUND, FAULT, null, cause);
    }

    public static UserNotFoundException fromId(String id) {
        return fromId(id, null);
    }

    /**
     * For id "abc" the message reads "User 'abc' not found".
     */
    public static UserNotFoundException fromId(String id, Throwable cause) {
        return new UserNotFoundException(String.format("User '%s' not found", id), cause);
    }

    private UserNotFoundException(String message, Throwable cause) {
        super(Response.Status.NOT_FOUND, FAULT, message, cause);
    }
}
