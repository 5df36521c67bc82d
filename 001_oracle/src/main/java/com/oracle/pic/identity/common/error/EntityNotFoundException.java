/*
 * Signals a missing entity as HTTP 404; apart from the no-message constructor, instances come only
 * from fromId, which always names the id.
 */
package com.oracle.pic.identity.common.error;

import javax.ws.rs.core.Response;

/**
 * Exception thrown an entity is not found.
 */
public class EntityNotFoundException extends ClientException {
    private static final long serialVersionUID = 1L;

    private static final Fault FAULT = new Fault(
        ErrorCode.EntityNotFound
    );

    public EntityNotFoundException() {
        super(Response.Status.NOT_FOUND, FAULT);
    }

    public static EntityNotFoundException fromId(String id) {
        return fromId(id, null);
    }

    /**
     * The cause may be null; e.g. fromId("e7") gives "Entity 'e7' not found".
     */
    public static EntityNotFoundException fromId(String id, Throwable cause) {
        return new EntityNotFoundException(String.format("Entity '%s' not found", id), cause);
    }

    private EntityNotFoundException(String message, Throwable cause) {
        super(Response.Status.NOT_FOUND, FAULT, message, cause);
    }
}
