/*
 * Builds not-found errors for tag namespaces, always HTTP 404 with one shared fault; the factories
 * are the only way to create one, so each message names the namespace and the tenant.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the tag namespace is not found
 */
public class TagNamespaceNotFoundException extends ClientException {
    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.TagNamespaceNotFound);

    public static TagNamespaceNotFoundException from(String idOrName, String tenantIdOrName) {
        return from(idOrName, tenantIdOrName, null);
    }

    /**
     * For example, "ops" in tenant "t1" yields "Tag namespace 'ops' not found in tenant 't1'"; a
     * null argument prints as "null".
     */
    public static TagNamespaceNotFoundException from(String idOrName, String tenantIdOrName, Throwable cause) {
        return new TagNamespaceNotFoundException(
                String.format("Tag namespace '%s' not found in tenant '%s'", idOrName, tenantIdOrName), cause);
    }

    private TagNamespaceNotFoundException(String message, Throwable cause) {
        super(Status.NOT_FOUND, FAULT, message, cause);
    }
}
