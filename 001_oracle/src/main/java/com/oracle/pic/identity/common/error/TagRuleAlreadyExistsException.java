/*
 * Builds conflict errors for tag rules, always HTTP 409 with one shared fault; the factories are
 * the only way to create one, and they word the message around the rule and the tenant, given by
 * id or by name.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

/**
 * Exception type generated when the tag rule already exists.
 */
public class TagRuleAlreadyExistsException extends ClientException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.TagRuleAlreadyExists);

    public static TagRuleAlreadyExistsException from(String idOrName, String tenantIdOrName) {
        // Passes a null cause so that formatting happens in one place.
        return from(idOrName, tenantIdOrName, null);
    }

    /**
     * For example, rule "r1" in tenant "t1" yields "Tag rule 'r1' already exists in tenant 't1'".
     */
    public static TagRuleAlreadyExistsException from(String idOrName, String tenantIdOrName, Throwable cause) {
        return new TagRuleAlreadyExistsException(
            String.format("Tag rule '%s' already exists in tenant '%s'", idOrName, tenantIdOrName), cause
        );
    }

    private TagRuleAlreadyExistsException(String message, Throwable cause) {
        super(Response.Status.CONFLICT, FAULT, message, cause);
    }

}
