/*
 * Signals conflicting tag rules as HTTP 409 with one shared fault; the constructors only choose
 * whether a message and a cause reach the client-error base.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the tag rule conflict.
 */
public class TagRuleConflictException extends ClientException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.TagRuleConflict);

    public TagRuleConflictException() {
        super(Status.CONFLICT, FAULT);
    }

    /**
     * Calls the four-argument base constructor with an explicit null cause rather than the
     * message-only one.
     */
    public TagRuleConflictException(String message) {
        super(Status.CONFLICT, FAULT, message, null);
    }

    public TagRuleConflictException(String message, Throwable cause) {
        super(Status.CONFLICT, FAULT, message, cause);
    }

}
