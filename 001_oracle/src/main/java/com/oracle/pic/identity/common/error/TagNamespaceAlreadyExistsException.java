/*
 * Builds conflict errors for tag namespaces, always HTTP 409 with one shared fault; only the
 * factories can create instances, and they fix the wording around the namespace and the tenant,
 * given by id or by name.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the tag namespace already exists
 */
public class TagNamespaceAlreadyExistsException extends ClientException {
    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.TagNamespaceAlreadyExists);

    public static TagNamespaceAlreadyExistsException from(String idOrName, String tenantIdOrName) {
        // Passes a null cause so both overloads share one message format.
        return from(idOrName, tenantIdOrName, null);
    }

    /**
     * For example, "ops" in tenant "t1" yields "Tag namespace 'ops' already exists in tenant
     * 't1'".
     */
    public static TagNamespaceAlreadyExistsException from(String idOrName, String tenantIdOrName, Throwable cause) {
        return new TagNamespaceAlreadyExistsException(
                String.format("Tag namespace '%s' already exists in tenant '%s'", idOrName, tenantIdOrName), cause);
    }

    private TagNamespaceAlreadyExistsException(String message, Throwable cause) {
        super(Status.CONFLICT, FAULT, message, cause);
    }
}
