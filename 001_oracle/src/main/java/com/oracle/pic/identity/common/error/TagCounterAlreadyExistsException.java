/*
 * Builds conflict errors for tag counters: every instance is HTTP 409 with one shared fault, and
 * it can only be made through the factories, which put the counter and tenant into a fixed
 * message.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the tag counter already exists
 */
public class TagCounterAlreadyExistsException extends ClientException {
    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.TagCounterAlreadyExists);

    public static TagCounterAlreadyExistsException from(String idOrName, String tenantId) {
        // Delegates with a null cause so both factories share one formatting path.
        return from(idOrName, tenantId, null);
    }

    /**
     * For example, "c1" in tenant "t1" gives "Tag counter 'c1' already exists in tenant 't1'".
     */
    public static TagCounterAlreadyExistsException from(String idOrName, String tenantId, Throwable cause) {
        return new TagCounterAlreadyExistsException(
                String.format("Tag counter '%s' already exists in tenant '%s'", idOrName, tenantId), cause);
    }

    private TagCounterAlreadyExistsException(String message, Throwable cause) {
        super(Status.CONFLICT, FAULT, message, cause);
    }
}
