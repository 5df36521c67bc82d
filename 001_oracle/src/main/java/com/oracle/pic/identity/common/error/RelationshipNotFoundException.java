/*
 * Reports a missing relationship as HTTP 404, with one fault built from the relationship-not-found
 * error code and shared by every instance. Callers either use the no-argument constructor or go
 * through one of two factories, which put the error code's message in front of the identifying
 * details before handing the text and cause to the client-error base.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response.Status;

/**
 * Exception type generated when the provided relationship is not found.
 */
public class RelationshipNotFoundException extends ClientException {

    private static final long serialVersionUID = 1L;
    private static final Fault FAULT = new Fault(ErrorCode.RelationshipNotFound);

    public RelationshipNotFoundException() {
        super(Status.NOT_FOUND, FAULT);
    }

    private RelationshipNotFoundException(String message, Throwable cause) {
        super(Status.NOT_FOUND, FAULT, message, cause);
    }

    public static RelationshipNotFoundException fromRelationId(String relationshipId, Throwable cause) {
        return new RelationshipNotFoundException(
                String.format("%s. Relationship id: %s", ErrorCode.RelationshipNotFound.getMessage(), relationshipId),
                cause);
    }

    /**
     * For example, container "admins" and member "bob" give "<code message>. Group: admins  user:
     * bob", with two spaces before "user"; the private constructor stays hidden so that this
     * wording is fixed.
     */
    public static RelationshipNotFoundException fromMemberId(String container, String member, Throwable cause) {
        return new RelationshipNotFoundException(
                String.format("%s. Group: %s  user: %s", ErrorCode.RelationshipNotFound.getMessage(),
                        container, member), cause);
    }

}
