/*
 * Reports that a user already exists, always as HTTP 409 with one shared fault; callers use the
 * bare constructor or a factory that quotes the user name, and the message-taking constructor
 * stays private.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when a user already exists.
 */
public class UserAlreadyExistsException extends ClientException {
    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.UserAlreadyExists);

    public UserAlreadyExistsException() {
        super(Status.CONFLICT, FAULT);
    }

    public static UserAlreadyExistsException fromUserName(String name) {
        return fromUserName(name, null);
    }

    /**
     * For example, name "bob" yields "User 'bob' already exists"; the one-argument form passes a
     * null cause.
     */
    public static UserAlreadyExistsException fromUserName(String name, Throwable cause) {
        return new UserAlreadyExistsException(String.format("User '%s' already exists", name), cause);
    }

    private UserAlreadyExistsException(String message, Throwable cause) {
        super(Status.CONFLICT, FAULT, message, cause);
    }
}
