/*
 * Builds not-found errors for tag rules, always HTTP 404 with one shared fault. Instances come
 * only from the factories: one uses the caller's message as given, the others format it from the
 * rule and the tenant.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the tag rule is not found.
 */
public class TagRuleNotFoundException extends ClientException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.TagRuleNotFound);

    /**
     * Unlike the two-argument overload, the text is used verbatim, with no prefix, and there is no
     * cause.
     */
    public static TagRuleNotFoundException from(String message) {
        return new TagRuleNotFoundException(message, null);
    }

    public static TagRuleNotFoundException from(String idOrName, String tenantIdOrName) {
        return from(idOrName, tenantIdOrName, null);
    }

    /**
     * For example, rule "r1" in tenant "t1" yields "Tag rule 'r1' not found in tenant 't1'".
     */
    public static TagRuleNotFoundException from(String idOrName, String tenantIdOrName, Throwable cause) {
        return new TagRuleNotFoundException(
            String.format("Tag rule '%s' not found in tenant '%s'", idOrName, tenantIdOrName), cause
        );
    }

    private TagRuleNotFoundException(String message, Throwable cause) {
        super(Status.NOT_FOUND, FAULT, message, cause);
    }

}
