/*
 * Builds not-found errors for usage tag definitions, always HTTP 404 with one shared fault;
 * instances come only from the factories, which put the id or name into a fixed message.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the usage tag definition is not found
 */
public class UsageTagDefinitionNotFoundException extends ClientException {
    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.UsageTagDefinitionNotFound);

    public static UsageTagDefinitionNotFoundException from(String idOrName) {
        return from(idOrName, null);
    }

    /**
     * For example, "cost" yields "Usage tag definition 'cost' not found"; a null argument prints
     * as "null".
     */
    public static UsageTagDefinitionNotFoundException from(String idOrName, Throwable cause) {
        return new UsageTagDefinitionNotFoundException(
                String.format("Usage tag definition '%s' not found", idOrName), cause);
    }

    private UsageTagDefinitionNotFoundException(String message, Throwable cause) {
        super(Status.NOT_FOUND, FAULT, message, cause);
    }
}
