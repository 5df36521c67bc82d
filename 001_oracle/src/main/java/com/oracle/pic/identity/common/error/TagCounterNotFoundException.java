/*
 * Builds not-found errors for tag counters, always HTTP 404 with one shared fault; the private
 * constructor leaves the two factories as the only way in, so every message names the counter and
 * the tenant.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the tag counter is not found
 */
public class TagCounterNotFoundException extends ClientException {
    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.TagCounterNotFound);

    public static TagCounterNotFoundException from(String idOrName, String tenantId) {
        return from(idOrName, tenantId, null);
    }

    /**
     * For example, "c1" and "t1" give "Tag counter 'c1' not found in tenant 't1'"; a null argument
     * is printed as "null" by String.format.
     */
    public static TagCounterNotFoundException from(String idOrName, String tenantId, Throwable cause) {
        return new TagCounterNotFoundException(
                String.format("Tag counter '%s' not found in tenant '%s'", idOrName, tenantId), cause);
    }

    private TagCounterNotFoundException(String message, Throwable cause) {
        super(Status.NOT_FOUND, FAULT, message, cause);
    }
}
