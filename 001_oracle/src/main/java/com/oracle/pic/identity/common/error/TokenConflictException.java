package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception generated when the token conflicts with one that has already been stored.
 */
public class TokenConflictException extends ClientException {

    private static final long serialVersionUID = 1L;
    /**
     * Uses the NoEtagMatch code rather than a token-specific one, and reports 409 Conflict.
     */
    private static final Fault FAULT = new Fault(ErrorCode.NoEtagMatch);

    public TokenConflictException() {
        super(Status.CONFLICT, FAULT);
    }

    /**
     * Passes a null message, so the only detail is the cause.
     */
    public TokenConflictException(Throwable cause) {
        super(Status.CONFLICT, FAULT, null, cause);
    }

    public TokenConflictException(String message, Throwable cause) {
        super(Status.CONFLICT, FAULT, message, cause);
    }

}
