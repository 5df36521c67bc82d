/*
 * Builds not-found errors for tag definitions, always HTTP 404 with one shared fault; the private
 * constructor forces creation through the factories, so each message names the tag and its tag
 * namespace.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the tag definition is not found
 */
public class TagDefinitionNotFoundException extends ClientException {
    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.TagDefinitionNotFound);

    public static TagDefinitionNotFoundException from(String idOrName, String tagNamespace) {
        return from(idOrName, tagNamespace, null);
    }

    /**
     * For example, tag "env" in namespace "ops" yields "Tag 'env' not found in tag namespace
     * 'ops'"; the cause may be null.
     */
    public static TagDefinitionNotFoundException from(String idOrName, String tagNamespace, Throwable cause) {
        return new TagDefinitionNotFoundException(
                String.format("Tag '%s' not found in tag namespace '%s'", idOrName, tagNamespace), cause);
    }

    private TagDefinitionNotFoundException(String message, Throwable cause) {
        super(Status.NOT_FOUND, FAULT, message, cause);
    }
}
