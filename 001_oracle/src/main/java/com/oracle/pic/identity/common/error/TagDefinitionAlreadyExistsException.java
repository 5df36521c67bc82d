/*
 * Builds conflict errors for tag definitions, always HTTP 409 with one shared fault; instances
 * come only from the factories, which name the tag and its tag namespace in a fixed message.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the tag definition already exists
 */
public class TagDefinitionAlreadyExistsException extends ClientException {
    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.TagDefinitionAlreadyExists);

    public static TagDefinitionAlreadyExistsException from(String idOrName, String tagNamespace) {
        // Supplies a null cause so the two-argument form reuses the three-argument formatting.
        return from(idOrName, tagNamespace, null);
    }

    /**
     * For example, tag "env" in namespace "ops" yields "Tag 'env' already exists in tag namespace
     * 'ops'".
     */
    public static TagDefinitionAlreadyExistsException from(String idOrName, String tagNamespace, Throwable cause) {
        return new TagDefinitionAlreadyExistsException(
                String.format("Tag '%s' already exists in tag namespace '%s'", idOrName, tagNamespace), cause);
    }

    private TagDefinitionAlreadyExistsException(String message, Throwable cause) {
        super(Status.CONFLICT, FAULT, message, cause);
    }
}
