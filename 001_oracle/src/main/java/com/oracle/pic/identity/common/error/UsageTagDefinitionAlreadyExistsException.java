/*
 * Builds conflict errors for usage tag definitions, always HTTP 409 with one shared fault; the
 * private constructor makes the factories the only entry, and they quote the definition's id or
 * name.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when trying to create the usage tag definition already exists
 */
public class UsageTagDefinitionAlreadyExistsException extends ClientException {
    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.UsageTagDefinitionAlreadyExists);

    public static UsageTagDefinitionAlreadyExistsException from(String idOrName) {
        // Supplies a null cause so both overloads share one message format.
        return from(idOrName, null);
    }

    /**
     * For example, "cost" yields "Usage tag definition 'cost' already exists".
     */
    public static UsageTagDefinitionAlreadyExistsException from(String idOrName, Throwable cause) {
        return new UsageTagDefinitionAlreadyExistsException(
                String.format("Usage tag definition '%s' already exists", idOrName), cause);
    }

    private UsageTagDefinitionAlreadyExistsException(String message, Throwable cause) {
        super(Status.CONFLICT, FAULT, message, cause);
    }
}
