/*
 * Reports that a user has too many API keys, always as HTTP 409 with one fault from the
 * API-key-limit code; callers use the bare constructor or fromId, which names the user in the
 * message.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when too many keys are created for a user.
 */
public class TooManyKeysException extends ClientException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.ApiKeyLimitExceeded);

    public TooManyKeysException() {
        super(Status.CONFLICT, FAULT);
    }

    public static TooManyKeysException fromId(String id) {
        return fromId(id, null);
    }

    public static TooManyKeysException fromId(String id, Throwable cause) {
        // For example, id "u1" yields "Api key limit has exceeded for user 'u1'"; the cause may be
        // null.
        return new TooManyKeysException(String.format("Api key limit has exceeded for user '%s'", id), cause);
    }

    private TooManyKeysException(String message, Throwable cause) {
        super(Status.CONFLICT, FAULT, message, cause);
    }

}
