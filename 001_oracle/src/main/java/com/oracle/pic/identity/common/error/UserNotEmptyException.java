/*
 * Builds 409 CONFLICT errors carrying the UserNotEmpty fault. The fromId factories write a message
 * that names the user and says that group membership prevents deletion, passing any cause through
 * to ClientException.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

/**
 * Exception thrown when client tries to delete a non empty user.
 */
public class UserNotEmptyException extends ClientException {

    private static final long serialVersionUID = 1L;

    private static final Fault FAULT = new Fault(ErrorCode.UserNotEmpty);

    public UserNotEmptyException() {
        super(Response.Status.CONFLICT, FAULT);
    }

    public static UserNotEmptyException fromId(String id) {
        return fromId(id, null);
    }

    /**
     * The one-argument overload delegates here with a null cause, so both factories produce the
     * same message text.
     */
    public static UserNotEmptyException fromId(String id, Throwable cause) {
        return new UserNotEmptyException(
                String.format("User '%s' not empty. A user in at least one group cannot be deleted.", id), cause);
    }

    private UserNotEmptyException(String message, Throwable cause) {
        super(Response.Status.CONFLICT, FAULT, message, cause);
    }
}
